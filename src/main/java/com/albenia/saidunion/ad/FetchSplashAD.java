/*
 * Runs the union strategy for splash ads: the constructor fetches type "4", and StrategyFetch
 * hands each SAID entry to showSaid, which builds a GetSplashAdView with the caller's timeout and
 * shows it in the container. Load, show and click each send the entry's matching tracking list,
 * while skip, time-over and timeout only notify the caller. A failed load asks loadNext for the
 * next entry.
 */
package com.albenia.saidunion.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.albenia.saidapi.ad.GetSplashAdView;

import org.json.JSONObject;

/**
 * 开屏广告.
 */
public class FetchSplashAD extends StrategyFetch {
    public final Activity activity;
    public final ViewGroup container;
    public final GetSplashADListener listener;
    public final int timeout;

    public FetchSplashAD(Activity activity, ViewGroup container, GetSplashADListener listener, int timeout) {
        this.activity = activity;
        this.container = container;
        this.listener = listener;
        this.timeout = timeout;
        fetch("4");
    }

    @Override
    void noAD(String platform, int code, String msg) {
        listener.onNoAD(platform, code, msg);
    }

    @Override
    void showSaid(JSONObject ad, String codeId) {
        // The display mode comes from the entry's "mode" field; optInt falls back to
        // GetSplashAdView.MODE_IMAGE when the field is absent or not a number.
        new GetSplashAdView(activity, codeId, new com.albenia.saidapi.ad.GetSplashADListener() {
            @Override
            public void onNoAD(int code, String msg) {
                // When no strategy entry is left, the caller gets onNoAD with platform "API" and
                // this code and message.
                loadNext("API", code, msg);
            }

            @Override
            public void onTimeout() {
                listener.onTimeout();
            }

            @Override
            public void onAdLoad() {
                report("xiafareport");
                listener.onAdLoad();
            }

            @Override
            public void onAdShow() {
                listener.onAdShow();
                report("showreport");
            }

            @Override
            public void onAdClicked() {
                listener.onAdClicked();
                report("clickreport");
            }

            @Override
            public void onAdSkip() {
                listener.onAdSkip();
            }

            @Override
            public void onAdTimeOver() {
                listener.onAdTimeOver();
            }
        }, timeout).fetchAndShowIn(container, ad.optInt("mode", GetSplashAdView.MODE_IMAGE));
    }
}
