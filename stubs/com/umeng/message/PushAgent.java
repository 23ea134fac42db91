// Stand-in for the UMeng push service (com.umeng.message): registers the device for push and hands
// back its device token, made from the app key UMeng was started with and the device's id.
package com.umeng.message;

import android.content.Context;
import android.provider.Settings;
import com.umeng.commonsdk.UMConfigure;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushAgent {
    private final Context context;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context.getApplicationContext());
    }

    public void register(UPushRegisterCallback callback) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String key = UMConfigure.sAppkey + "/" + device;
        callback.onSuccess(UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
    }
}
