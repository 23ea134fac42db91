/*
 * Tests the flutter_said_sdk plugin against a local SaidAdServer; before each test, the SDK's
 * static API and union URLs are pointed at that server. Each init builds a fresh engine and clears
 * the ad manager singleton, so the app id picks the server's setup for that run. Views are made
 * through EngineHost, and their events are read per view channel. Ads arrive asynchronously, so
 * the tests wait with until, which polls the events or the server's tracked URLs and fails listing
 * both.
 */
package com.welmevo.plugins.flutter_said_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import com.albenia.saidapi.R;
import com.albenia.saidapi.ad.SaidHost;
import com.albenia.saidapi.util.SdkConfig;
import com.albenia.saidunion.ad.SaidUnionAdManager;
import com.albenia.saidunion.network.UnionNetClient;
import com.qq.e.ads.banner2.UnifiedBannerView;
import io.flutter.plugin.platform.PlatformView;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import saidserver.SaidAdServer;
import testing.EngineHost;

@RunWith(RobolectricTestRunner.class)
public class FlutterSaidSdkPluginTest {
    /**
     * Each view type's channel is this name plus "/type_view" and, for its events, "_id".
     */
    private static final String CHANNEL = "ti-ding.com/flutter_said_sdk";
    private SaidAdServer server;
    private EngineHost host;

    @Before
    public void start() throws Exception {
        // The URLs are static fields, so each test must point them at its own new server.
        server = new SaidAdServer();
        SdkConfig.apiUrl = server.apiUrl();
        UnionNetClient.baseUrl = server.base;
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A new engine with the plugin, inited with appId. */
    private void init(String appId) throws InterruptedException {
        // Clears the singleton so the next init does not find an earlier engine's state.
        SaidUnionAdManager.instance = null;
        host = new EngineHost(new FlutterSaidSdkPlugin());
        if (appId != null) {
            EngineHost.Reply reply = host.call(CHANNEL, "init", Map.of("appId", appId, "debug", true));
            // init may answer after the call returns, so the reply is polled until it holds a
            // value.
            until("init", () -> reply.value != null);
            assertEquals("success", reply.value);
        }
    }

    private PlatformView view(String type, int id, Object args) {
        return host.view(CHANNEL + "/" + type + "_view", id, args);
    }

    /** The events on the channel of view type_id, as "method arguments". */
    private List<String> events(String type, int id) {
        String prefix = CHANNEL + "/" + type + "_view_" + id + " ";
        // For banner 1 the prefix ends in "banner_view_1 ", and the trailing space keeps view 10's
        // events out; "onAdShow null" is what remains.
        return host.events.stream().filter(e -> e.startsWith(prefix)).map(e -> e.substring(prefix.length())).collect(Collectors.toList());
    }

    private void until(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 checks 10 ms apart, about 10 seconds, moving the looper and timers each time.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            host.waitMs(10);
        }
        if (!condition.getAsBoolean()) {
            fail("no " + what + "; events " + host.events + ", tracked " + server.tracked);
        }
    }

    private void event(String type, int id, String event) throws InterruptedException {
        until(event, () -> events(type, id).contains(event));
    }

    /** Waits for each tracker of the union's strategy entry. */
    private void tracked(String query, String... events) throws InterruptedException {
        for (String event : events) {
            // For example, query "cid=demo&adtype=2&net=saidad" and event getreport give
            // "/t/union?ev=getreport&cid=demo&adtype=2&net=saidad", which the server must have
            // recorded.
            String url = "/t/union?ev=" + event + "&" + query;
            until(url, () -> server.tracked.contains(url));
        }
    }

    private static View find(PlatformView view, int id) {
        return view.getView().findViewById(id);
    }

    @Test
    public void init() throws Exception {
        init(null);
        // Without init, a banner reports onNoAD SAID.
        view("banner", 1, null);
        assertEquals(List.of("onNoAD SAID"), events("banner", 1));
        assertEquals("success", host.call(CHANNEL, "init", Map.of("appId", "demo")).value);
        // A second init with another id still answers success but keeps the first cid.
        EngineHost.Reply again = host.call(CHANNEL, "init", Map.of("appId", "other"));
        assertEquals(List.of("success"), again.answers);
        assertEquals("demo", SaidUnionAdManager.getInstance().getCid());
        init(null);
        // On a fresh engine, an empty app id answers "fail" and leaves the manager uninitialised.
        assertEquals("fail", host.call(CHANNEL, "init", Map.of("appId", "")).value);
        assertFalse(SaidUnionAdManager.getInstance().isInitialized());
    }

    @Test
    public void viewsAfterARotationGetTheNewActivity() {
        FlutterSaidSdkPlugin plugin = new FlutterSaidSdkPlugin();
        host = new EngineHost(plugin);
        Activity rotated = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onDetachedFromActivityForConfigChanges();
        plugin.onReattachedToActivityForConfigChanges(() -> rotated);
        assertSame(rotated, view("banner", 1, null).getView().getContext());
    }

    @Test
    public void saidBanner() throws Exception {
        init("demo");
        PlatformView banner = view("banner", 1, null);
        event("banner", 1, "onAdShow null");
        int width = host.activity.getResources().getDisplayMetrics().widthPixels;
        // The received size is the screen width by half that width, using integer division; a
        // width of 1080 gives 540.
        assertEquals(List.of("onAdReceive {width=" + width + ", height=" + width / 2 + "}", "onAdShow null"), events("banner", 1));
        SaidHost.tap(find(banner, R.id.ad_img), 5, 5);
        host.idle();
        // Tapping the image reports leaving the application before the click.
        assertEquals(List.of("onAdLeftApplication null", "onAdClicked null"), events("banner", 1).subList(2, 4));
        tracked("cid=demo&adtype=2&net=saidad", "getreport", "xiafareport", "showreport", "clickreport");

        PlatformView closed = view("banner", 2, null);
        event("banner", 2, "onAdShow null");
        find(closed, R.id.ad_close).performClick();
        event("banner", 2, "onadclosed null");
        // Closing empties the view's container.
        assertEquals(0, ((ViewGroup) closed.getView()).getChildCount());
    }

    @Test
    public void otherNetworksAndNoAd() throws Exception {
        // the CSJ entry without a code id does not fill: the GDT one next does
        init("mixed");
        ViewGroup gdt = (ViewGroup) view("banner", 1, null).getView();
        event("banner", 1, "onAdShow null");
        assertTrue(gdt.getChildAt(0) instanceof UnifiedBannerView);
        ((ViewGroup) gdt.getChildAt(0)).getChildAt(0).performClick();
        event("banner", 1, "onAdClicked null");
        // The CSJ entry that did not fill gets only getreport, while the GDT entry that showed
        // gets all four trackers.
        tracked("cid=mixed&adtype=2&net=chuanshanjia", "getreport");
        tracked("cid=mixed&adtype=2&net=guangdiantong", "getreport", "xiafareport", "showreport", "clickreport");

        init("csj");
        ViewGroup csj = (ViewGroup) view("banner", 2, null).getView();
        event("banner", 2, "onAdShow null");
        // The CSJ banner's ad shows its code id as text.
        assertEquals("csj-banner1", ((android.widget.TextView) ((ViewGroup) csj.getChildAt(0)).getChildAt(0)).getText().toString());
        tracked("cid=csj&adtype=2&net=chuanshanjia", "xiafareport", "showreport");

        // none left; an unknown cid; no server
        init("none");
        view("banner", 3, null);
        event("banner", 3, "onNoAD CSJ");
        init("nobody");
        view("banner", 4, null);
        event("banner", 4, "onNoAD SAID");
        // With the server stopped, the banner fails the same way as with an unknown cid.
        server.stop();
        view("banner", 5, null);
        event("banner", 5, "onNoAD SAID");
    }

    @Test
    public void splash() throws Exception {
        // frames only as the clock moves, so the splash's endless animations take no time
        ShadowChoreographer.setPaused(true);
        init("demo");
        PlatformView splash = view("splash", 1, Map.of("adSlotID", "splash1"));
        event("splash", 1, "onAdShow null");
        assertEquals(List.of("onAdLoad null", "onAdShow null"), events("splash", 1));
        assertEquals(View.VISIBLE, find(splash, R.id.ad_trips).getVisibility());
        tracked("cid=demo&adtype=4&net=saidad", "getreport", "xiafareport", "showreport");
        // Skipping gives onAdSkip; a second splash left alone ends with onAdTimeOver.
        find(splash, R.id.jump_end_admob).performClick();
        event("splash", 1, "onAdSkip null");
        view("splash", 2, Map.of("adSlotID", "splash1"));
        event("splash", 2, "onAdTimeOver null");

        // the CSJ entry is passed on; the SAID one shows in its mode, shake
        init("mixed");
        splash = view("splash", 3, Map.of("adSlotID", "splash1"));
        event("splash", 3, "onAdShow null");
        assertEquals(View.VISIBLE, find(splash, R.id.ad_shake).getVisibility());
        tracked("cid=mixed&adtype=4&net=saidad", "getreport");
        // The CSJ splash entry is passed on without its getreport being tracked.
        assertFalse(server.tracked.contains("/t/union?ev=getreport&cid=mixed&adtype=4&net=chuanshanjia"));

        // an ad server that does not answer
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            SdkConfig.apiUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/api/ad";
            view("splash", 4, Map.of("adSlotID", "splash1"));
            event("splash", 4, "onTimeout null");
        }
    }

    @Test
    public void floatAd() throws Exception {
        init("demo");
        PlatformView ad = view("float", 1, Map.of("width", 300.0, "height", 250.0));
        event("float", 1, "onAdShow null");
        // The size given as doubles comes back as whole numbers.
        assertEquals(List.of("onAdReceive {width=300, height=250}", "onAdShow null"), events("float", 1));
        SaidHost.tap(find(ad, R.id.ad_img), 5, 5);
        host.idle();
        assertEquals(List.of("onAdLeftApplication null", "onAdClicked null"), events("float", 1).subList(2, 4));
        tracked("cid=demo&adtype=5&net=saidad", "getreport", "xiafareport", "showreport", "clickreport");
        ad = view("float", 2, Map.of("width", 300.0, "height", 250.0));
        event("float", 2, "onAdShow null");
        find(ad, R.id.ad_close).performClick();
        event("float", 2, "onadclosed null");

        // the GDT entry is passed on; a SAID entry without an ad, and none left
        init("mixed");
        view("float", 3, Map.of("width", 300.0, "height", 250.0));
        event("float", 3, "onAdShow null");
        init("none");
        view("float", 4, Map.of("width", 300.0, "height", 250.0));
        // With no entry left, the float view reports onNoAD API.
        event("float", 4, "onNoAD API");
    }
}
