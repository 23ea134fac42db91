/*
 * Initialises the union SDK and the SAID API SDK with one app id, and turns logging on or off for
 * both together.
 */
package com.albenia.saidunion.ad;

import android.app.Activity;

import com.albenia.saidapi.ad.SaidApiInit;
import com.albenia.saidunion.util.UnionLogger;

/**
 * 聚合SDK初始化.
 */
public class SaidUnionSdk {

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    /**
     * @param activity 当前Activity
     * @param appId    应用ID(即渠道号)
     */
    public static void init(Activity activity, String appId, InitCallback callback) {
        // A null or empty appId fails with code 30000 and stores nothing, so later fetches report
        // 30001.
        if (appId == null || "".equals(appId)) {
            callback.fail(30000, "appId为空");
            return;
        }
        // The manager keeps the application context rather than the activity.
        SaidUnionAdManager.getInstance().setup(activity.getApplicationContext(), appId);
        SaidApiInit.init(activity, appId);
        callback.success();
    }

    public static void setDebug(boolean debug) {
        UnionLogger.debug = debug;
        SaidApiInit.setDebug(debug);
    }
}
