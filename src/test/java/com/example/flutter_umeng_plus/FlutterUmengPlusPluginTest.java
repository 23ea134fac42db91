/*
 * Tests flutter_umeng_plus by calling its channel methods as Dart would and requiring a single
 * success for each. The effect is then read from the UMeng SDK's static state or from its debug
 * log. init clears the kept device token, runs preInit, then runs init with debug on, and the
 * tracking and login tests depend on that order. Log checks poll, because the SDK writes its
 * entries some time after the call.
 */
package com.example.flutter_umeng_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.umeng.commonsdk.UMConfigure;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import testing.EngineHost;

@RunWith(RobolectricTestRunner.class)
public class FlutterUmengPlusPluginTest {
    private static final String CHANNEL = "flutter_umeng_plus";
    private final EngineHost host = new EngineHost(new FlutterUmengPlusPlugin());

    private Object call(String method, Object arguments) {
        EngineHost.Reply reply = host.call(CHANNEL, method, arguments);
        // Any answer other than exactly one success fails the test with the method name as the
        // message; only the value is returned.
        assertEquals(method, List.of("success"), reply.answers);
        return reply.value;
    }

    private void init() {
        // Clears the kept token, so the first deviceToken answers null and any later token comes
        // from this init.
        UMengHelper.INSTANCE.setDeviceToken(null); // as in a fresh process
        assertNull(call("deviceToken", null));
        call("preInit", null);
        assertEquals(0, call("init", Map.of("appKey", "key", "channel", "test", "pushSecret", "secret", "isDebug", true)));
    }

    /** UMeng's own log (it logs while debug is on), once it holds text. */
    private String umengLog(String text) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart (about 10 seconds), rebuilding the whole log each
        // round so text from earlier entries is found too.
        for (int i = 0; i < 100; i++) {
            StringBuilder log = new StringBuilder();
            ShadowLog.getLogsForTag("MobclickAgent").forEach(item -> log.append(item.msg).append('\n'));
            if (log.indexOf(text) >= 0) {
                return log.toString();
            }
            host.waitMs(100);
        }
        // fail throws, so the null return is never reached.
        fail("UMeng logged no " + text);
        return null;
    }

    @Test
    public void preInitReadsTheManifestAndOaid() throws Exception {
        assertEquals(0, call("preInit", null));
        // preInit takes the app key and channel from the manifest, which the test expects to hold
        // these two values.
        assertEquals("6578a0b1c2d3e4f5a6b7c8d9 example", UMConfigure.sAppkey + " " + UMConfigure.sChannel);
        host.waitMs(500);
        // A one-element array lets the callback write the OAID; "none" marks that the callback has
        // not run yet, and it is polled for up to 5 seconds.
        Object[] given = {"none"};
        UMConfigure.getOaid(host.activity, oaid -> given[0] = oaid);
        for (int i = 0; i < 50 && "none".equals(given[0]); i++) {
            host.waitMs(100);
        }
        assertEquals(given[0], call("_getOaid", null));
    }

    @Test
    public void initStartsUMengAndPushThenTracks() throws Exception {
        init();
        assertTrue(UMConfigure.getInitStatus());
        assertTrue(((String) call("deviceToken", null)).matches("[0-9a-f]{32}"));

        assertEquals(0, call("onPageStart", "Page"));
        assertEquals(0, call("onPageEnd", "Page"));
        assertEquals(0, call("reportError", "text"));
        // onEvent answers an empty list. The event name becomes the logged id, and the other
        // entries are kept as attributes, such as "price":3, while the "event" key itself never
        // reaches the log.
        assertEquals(List.of(), call("onEvent", Map.of("event", "open")));
        assertEquals(List.of(), call("onEvent", Map.of("event", "buy", "price", 3)));
        assertEquals(0, call("onProfileSignIn", Map.of("userID", "u1", "provider", "WB")));
        String events = umengLog("\"ekv\"");
        assertTrue(events, events.matches("(?s).*\\{\"id\":\"open\",\"ts\":\\d+,\"ds\".*"));
        assertTrue(events, events.matches("(?s).*\\{\"id\":\"buy\",\"ts\":\\d+,\"price\":3,\"ds\".*"));
        assertFalse(events, events.contains("\"event\""));
        // A sign-in with a provider logs it with the user id; the next one, without a provider,
        // logs "_adhoc" instead.
        assertTrue(umengLog("active_user").contains("{\"provider\":\"WB\",\"puid\":\"u1\"}"));
        assertEquals(0, call("onProfileSignIn", Map.of("userID", "u2")));
        assertTrue(umengLog("\"puid\":\"u2\"").contains("{\"provider\":\"_adhoc\",\"puid\":\"u2\"}"));
        assertEquals(0, call("onProfileSignOff", null));
    }

    @Test
    public void loginTokenNeedsTheSecret() {
        // Before init, getLoginToken still answers 0 but sends no onTokenResult event.
        assertEquals(0, call("getLoginToken", Map.of("timeout", 3000)));
        assertEquals(List.of(), host.events); // no UVerify before init
        init();
        assertEquals(0, call("getLoginToken", Map.of("timeout", 3000)));
        assertEquals(0, call("setAuthSDKInfo", Map.of("secret", "secret")));
        assertEquals(0, call("getLoginToken", Map.of("timeout", 3000)));
        // Only the two calls after init send events: the one before setAuthSDKInfo gives code 1
        // and no token, and the one after gives code 0 with a 36-character token of hex digits and
        // dashes.
        assertEquals(2, host.events.size());
        assertEquals(CHANNEL + " onTokenResult {code=1, msg=no secret set, token=null}", host.events.get(0));
        assertTrue(host.events.get(1), host.events.get(1).matches(CHANNEL + " onTokenResult \\{code=0, msg=ok, token=[0-9a-f-]{36}\\}"));
    }
}
