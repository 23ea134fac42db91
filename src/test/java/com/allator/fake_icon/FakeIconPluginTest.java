/*
 * Drives the fake_icon method channel through EngineHost and reads component enabled states back
 * from the package manager. "fake" enables the target and disables the other entries of "all", a
 * missing argument answers error 001, and any other method is not implemented. It also builds a v1
 * registrar around an EngineHost, which the other plugin tests reuse to check registerWith.
 */
package com.allator.fake_icon;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testing.EngineHost;

@RunWith(RobolectricTestRunner.class)
public class FakeIconPluginTest {
    /**
     * Component names that the test looks up through the package manager.
     */
    private static final String A = "com.albenia.saidapi.IconA";
    private static final String B = "com.albenia.saidapi.IconB";

    /**
     * Reads the enabled setting of the named component in the context's own package.
     */
    private int state(Context context, String name) {
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, name));
    }

    @Test
    public void fakeEnablesTheTargetAndDisablesTheOthers() {
        EngineHost host = new EngineHost(new FakeIconPlugin());
        EngineHost.Reply reply = host.call("fake_icon", "fake", Map.of("target", B, "all", List.of(A, B)));
        assertEquals(List.of("success"), reply.answers);
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, state(host.activity, B));
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, state(host.activity, A));
    }

    @Test
    public void fakeWithoutTargetOrAllAnswersError001() {
        EngineHost host = new EngineHost(new FakeIconPlugin());
        // A missing "target" and a missing "all" give the same "error 001", and an unknown method
        // answers notImplemented.
        assertEquals(List.of("error 001"), host.call("fake_icon", "fake", Map.of("all", List.of(A))).answers);
        assertEquals(List.of("error 001"), host.call("fake_icon", "fake", Map.of("target", A)).answers);
        assertEquals(List.of("notImplemented"), host.call("fake_icon", "other", null).answers);
    }

    /** The v1 embedding's registrar, as the three plugins with registerWith get it. */
    public static PluginRegistry.Registrar registrar(EngineHost host) {
        // Each member maps to the host: its activity, the engine's Dart executor as messenger, and
        // the application context.
        return new PluginRegistry.Registrar() {
            @Override
            public Activity activity() {
                return host.activity;
            }

            @Override
            public BinaryMessenger messenger() {
                return host.engine.getDartExecutor();
            }

            @Override
            public Context context() {
                return host.activity.getApplicationContext();
            }
        };
    }

    @Test
    public void registerWithServesTheSameChannel() {
        EngineHost host = new EngineHost();
        // EngineHost gets no plugin here, so the channel must be set up by registerWith alone.
        FakeIconPlugin.registerWith(registrar(host));
        host.call("fake_icon", "fake", Map.of("target", A, "all", List.of(B)));
        // A is enabled as the target even though it is not listed in "all".
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, state(host.activity, A));
    }
}
