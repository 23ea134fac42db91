/*
 * Drives the allator_device_information plugin through EngineHost as Dart would, calling each
 * method with no arguments and reading only the reply's value. Each test sets state on the
 * Robolectric shadows or on Build's static fields, then checks that the plugin answers from that
 * state. The cases covered are the boot instant, the build time, the IMEI of slot 0, the operator
 * map and the OAID.
 */
package com.example.allator_device_information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import java.math.BigDecimal;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;
import testing.EngineHost;

@RunWith(RobolectricTestRunner.class)
public class AllatorDeviceInformationPluginTest {
    /**
     * Each test instance builds its own engine, with the plugin added and attached to a fresh
     * activity.
     */
    private final EngineHost host = new EngineHost(new AllatorDeviceInformationPlugin());
    /**
     * Shadow of the application's telephony service; tests set the IMEI, the operators and the
     * phone-state permission on it before calling the plugin.
     */
    private final ShadowTelephonyManager telephony =
            shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));

    private Object call(String method) {
        return host.call("allator_device_information", method, null).value;
    }

    @Test
    public void systemStartTimeIsTheBootInstant() {
        // The plugin answers a decimal string in seconds, and a scale of 6 means exactly six
        // digits after the point.
        BigDecimal start = new BigDecimal((String) call("getSystemStartTime"));
        assertEquals(6, start.scale());
        // The boot instant computed the same way, as wall clock minus time since boot, in seconds;
        // the two readings differ slightly, hence the 5-second tolerance.
        double boot = (System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000.0;
        assertTrue(start + " vs " + boot, Math.abs(start.doubleValue() - boot) < 5);
    }

    @Test
    public void systemLastUpdateTimeIsTheBuildTime() {
        // Build.TIME is in milliseconds, so 1700000000123 ms becomes 1700000000.123 s, padded to
        // six decimals.
        ReflectionHelpers.setStaticField(Build.class, "TIME", 1700000000123L);
        assertEquals("1700000000.123000", call("getSystemLastUpdateTime"));
    }

    @Test
    public void imeiOfSlotZeroOrNothing() {
        // With no IMEI set for slot 0, the answer is the empty string rather than null.
        assertEquals("", call("getImei"));
        telephony.setImei(0, "864000000000017");
        assertEquals("864000000000017", call("getImei"));
        // refused without READ_PHONE_STATE
        telephony.setReadPhoneStatePermission(false);
        assertEquals("", call("getImei"));
    }

    @Test
    public void telephonyInfoTellsTheOperators() {
        telephony.setNetworkOperator("46000");
        telephony.setNetworkOperatorName("China Mobile");
        telephony.setSimOperator("46001");
        telephony.setSimOperatorName("China Unicom");
        telephony.setSimCountryIso("cn");
        // Each key is the TelephonyManager getter's name without "get", and each value is what the
        // shadow was given above.
        Map<?, ?> info = (Map<?, ?>) call("getTelephonyInfo");
        assertEquals("46000", info.get("networkOperator"));
        assertEquals("China Mobile", info.get("networkOperatorName"));
        assertEquals("46001", info.get("simOperator"));
        assertEquals("China Unicom", info.get("simOperatorName"));
        assertEquals("cn", info.get("simCountryIso"));
    }

    @Test
    public void oaidIsKeptAfterRegistration() {
        // registerViewFactory runs first, with the engine's view registry, executor and activity;
        // the two getOaid calls must then give the same nonempty string.
        AllatorDeviceInformationPlugin.registerViewFactory(host.engine.getPlatformViewRegistry(), host.engine.getDartExecutor(), host.activity);
        String oaid = (String) call("getOaid");
        assertNotEquals("", oaid);
        assertEquals(oaid, call("getOaid"));
    }
}
