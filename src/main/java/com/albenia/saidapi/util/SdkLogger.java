/*
 * Writes debug messages under the tag SAID, but only while SdkConfig.debug is true.
 */
package com.albenia.saidapi.util;

import android.util.Log;

/**
 * 日志, 只在调试模式下输出.
 */
public class SdkLogger {

    public static void log(String msg) {
        if (SdkConfig.debug) {
            Log.d("SAID", msg);
        }
    }
}
