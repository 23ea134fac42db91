/*
 * Holds the union SDK's application context and channel id for the whole process;
 * SaidUnionSdk.init sets them, and the strategy fetch and ReportUtils read them.
 */
package com.albenia.saidunion.ad;

import android.content.Context;

/**
 * 聚合广告管理器.
 */
public class SaidUnionAdManager {

    public static SaidUnionAdManager instance;

    public Context context;
    public String cid;

    public static synchronized SaidUnionAdManager getInstance() {
        if (instance == null) {
            instance = new SaidUnionAdManager();
        }
        return instance;
    }

    public void setup(Context context, String cid) {
        this.context = context;
        this.cid = cid;
    }

    /**
     * Readiness depends on cid alone, so calling setup with a null cid leaves the manager
     * uninitialised.
     */
    public boolean isInitialized() {
        return cid != null;
    }

    public String getCid() {
        return cid;
    }
}
