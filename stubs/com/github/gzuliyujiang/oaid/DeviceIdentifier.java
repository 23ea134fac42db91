// Stand-in for the OAID library's DeviceIdentifier (com.github.gzuliyujiang.oaid), which no registry
// here serves: plays the device's advertising-id service, a random id made once for the device and
// kept in its preferences.
package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import java.util.UUID;

public final class DeviceIdentifier {
    private static String oaid;

    /** Reads the device's id, made on the first registration. */
    public static void register(Application application) {
        SharedPreferences preferences = application.getSharedPreferences("oaid", Context.MODE_PRIVATE);
        oaid = preferences.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            preferences.edit().putString("oaid", oaid).apply();
        }
    }

    /** The device's id; "" until the application registered. */
    public static String getOAID(Context context) {
        return oaid == null ? "" : oaid;
    }
}
