/*
 * Checks that network_type answers the active network's type name, as ConnectivityManager names
 * it, or an empty string when there is no active network. It does this both with the plugin added
 * to the engine and through registerWith.
 */
package com.example.network_type;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.allator.fake_icon.FakeIconPluginTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import testing.EngineHost;

@RunWith(RobolectricTestRunner.class)
public class NetworkTypePluginTest {
    /**
     * Makes a connected network of the given type active on the host's application context; a
     * negative type leaves no active network at all.
     */
    private static void setNetwork(EngineHost host, int type) {
        ConnectivityManager cm = (ConnectivityManager) host.activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        // named as Android names it, which ShadowNetworkInfo.newInstance leaves out
        ReflectionHelpers.setField(info, "mTypeName", ConnectivityManager.getNetworkTypeName(type));
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : info);
    }

    @Test
    public void networkTypeAnswersTheActiveNetworksTypeOrNothing() {
        EngineHost host = new EngineHost(new NetworkTypePlugin());
        setNetwork(host, ConnectivityManager.TYPE_WIFI);
        assertEquals("WIFI", host.call("network_type", "networkType", null).value);
        setNetwork(host, ConnectivityManager.TYPE_MOBILE);
        assertEquals("MOBILE", host.call("network_type", "networkType", null).value);
        setNetwork(host, -1);
        assertEquals("", host.call("network_type", "networkType", null).value);
    }

    @Test
    public void registerWithServesTheSameChannel() {
        EngineHost host = new EngineHost();
        // The registrar comes from a helper in another test class, built on a host with no
        // plugins; the channel must answer as it does when the plugin is added.
        NetworkTypePlugin.registerWith(FakeIconPluginTest.registrar(host));
        setNetwork(host, ConnectivityManager.TYPE_WIFI);
        assertEquals("WIFI", host.call("network_type", "networkType", null).value);
    }
}
