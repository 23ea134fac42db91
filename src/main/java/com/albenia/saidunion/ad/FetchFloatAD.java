/*
 * Runs the union strategy for floating ads: the constructor starts StrategyFetch.fetch with type
 * "5", and each SAID entry it picks is shown through GetFloatAdView. That view's callbacks are
 * passed on to the caller's listener and paired with the entry's tracking reports, and a failed
 * SAID load makes loadNext move on to the next entry.
 */
package com.albenia.saidunion.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.albenia.saidapi.ad.GetFloatAdView;

import org.json.JSONObject;

/**
 * 悬浮广告.
 */
public class FetchFloatAD extends StrategyFetch {
    //悬浮广告类型, 聚合策略与SAID广告请求共用
    public static final String AD_TYPE = "5";

    public final Activity activity;
    public final ViewGroup container;
    public final GetFloatADListener listener;

    public FetchFloatAD(Activity activity, ViewGroup container, GetFloatADListener listener) {
        this.activity = activity;
        this.container = container;
        this.listener = listener;
        // The fetch starts inside the constructor, so the fields above must be assigned before
        // this call.
        fetch(AD_TYPE);
    }

    @Override
    void noAD(String platform, int code, String msg) {
        listener.onNoAD(platform, code, msg);
    }

    @Override
    void showSaid(JSONObject ad, String codeId) {
        new GetFloatAdView(activity, container, codeId, AD_TYPE, new com.albenia.saidapi.ad.GetFloatADListener() {
            @Override
            public void onAdClicked() {
                listener.onAdClicked();
                report("clickreport");
            }

            @Override
            public void onAdLeftApplication() {
                listener.onAdLeftApplication();
            }

            @Override
            public void onadclosed() {
                listener.onadclosed();
            }

            @Override
            public void onNoAD(int code, String msg) {
                // Tagged as platform "API"; if no entry is left, the caller receives this code and
                // message.
                loadNext("API", code, msg);
            }

            @Override
            public void onAdReceive() {
                // Receipt is reported before the listener is told, while show and click are
                // reported after it.
                report("xiafareport");
                listener.onAdReceive();
            }

            @Override
            public void onAdShow() {
                listener.onAdShow();
                report("showreport");
            }
        }).loadAD();
    }
}
