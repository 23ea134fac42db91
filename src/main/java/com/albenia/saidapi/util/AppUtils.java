/*
 * Keeps the application context given to init for getUserAgent, so init must run first, or
 * getUserAgent passes a null context.
 */
package com.albenia.saidapi.util;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * 应用信息.
 */
public class AppUtils {
    public static Context context;

    public static void init(Context context) {
        AppUtils.context = context.getApplicationContext();
    }

    // 浏览器的User-Agent
    public static String getUserAgent() {
        return WebSettings.getDefaultUserAgent(context);
    }
}
