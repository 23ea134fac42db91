/*
 * Writes to the log under the tag SaidUnion only while debug, which SaidUnionSdk.setDebug sets, is
 * true.
 */
package com.albenia.saidunion.util;

import android.util.Log;

/**
 * 聚合SDK日志, 调试模式下输出.
 */
public class UnionLogger {
    public static boolean debug;

    public static void log(String msg) {
        if (debug) {
            Log.d("SaidUnion", msg);
        }
    }
}
