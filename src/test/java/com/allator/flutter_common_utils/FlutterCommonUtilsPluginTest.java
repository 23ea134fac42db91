/*
 * Calls the flutter_common_utils channel through EngineHost and checks the results in
 * Robolectric's state. updatePhoto hands the path to the media scanner, setNavigationBarColor sets
 * the window's navigation bar color, and screenKeepOn sets or clears FLAG_KEEP_SCREEN_ON. The last
 * test repeats these calls after registering through the v1 registrar from FakeIconPluginTest.
 */
package com.allator.flutter_common_utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;
import com.allator.fake_icon.FakeIconPluginTest;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import testing.EngineHost;

@RunWith(RobolectricTestRunner.class)
public class FlutterCommonUtilsPluginTest {
    /**
     * True while the keep-screen-on bit is set in the window's attribute flags.
     */
    private static boolean keptOn(EngineHost host) {
        return (host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void updatePhotoHandsTheFileToTheMediaScanner() {
        EngineHost host = new EngineHost(new FlutterCommonUtilsPlugin());
        host.call("flutter_common_utils", "updatePhoto", Map.of("path", "/sdcard/DCIM/a.jpg"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/DCIM/a.jpg"));
    }

    @Test
    public void windowCallsSetTheNavigationBarColorAndKeepTheScreenOn() {
        EngineHost host = new EngineHost(new FlutterCommonUtilsPlugin());
        // Dart's int 0xFF2196F3 arrives as a Long
        EngineHost.Reply reply = host.call("flutter_common_utils", "setNavigationBarColor", Map.of("color", 0xFF2196F3L));
        // The int literal 0xFF2196F3 is negative in Java, so a match shows the Long 4280391411 was
        // narrowed to the same 32 bits.
        assertEquals(0xFF2196F3, host.activity.getWindow().getNavigationBarColor());
        assertEquals(List.of("success"), reply.answers);
        // screenKeepOn takes a bare boolean argument, not a map.
        assertEquals(List.of("success"), host.call("flutter_common_utils", "screenKeepOn", true).answers);
        assertTrue(keptOn(host));
        host.call("flutter_common_utils", "screenKeepOn", false);
        // Passing false clears the flag again.
        assertEquals(false, keptOn(host));
    }

    @Test
    public void registerWithServesTheSameChannel() {
        EngineHost host = new EngineHost();
        FlutterCommonUtilsPlugin.registerWith(FakeIconPluginTest.registrar(host));
        host.call("flutter_common_utils", "updatePhoto", Map.of("path", "/sdcard/b.jpg"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/b.jpg"));
        host.call("flutter_common_utils", "screenKeepOn", true);
        assertTrue(keptOn(host));
    }
}
