/*
 * Entry points for SDK setup: init prepares AppUtils and then stores the context and channel id in
 * the shared ad manager, and setDebug sets the global debug flag.
 */
package com.albenia.saidapi.ad;

import android.content.Context;

import com.albenia.saidapi.util.AppUtils;
import com.albenia.saidapi.util.SdkConfig;

/**
 * SDK初始化.
 *
 */
public class SaidApiInit {

    /**
     *
     * @param context 全局上下文
     * @param channelId 渠道号
     */
    public static void init(Context context, String channelId) {
        AppUtils.init(context);
        SaidApiAdManager.getInstance().setupChannel(context, channelId);
    }

    public static void setDebug(boolean debug) {
        SdkConfig.debug = debug;
    }
}
