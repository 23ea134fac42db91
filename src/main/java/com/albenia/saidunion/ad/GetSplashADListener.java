/*
 * Callbacks FetchSplashAD passes on from the SAID splash view; onNoAD also names the failing
 * platform.
 */
package com.albenia.saidunion.ad;

/**
 * 聚合开屏广告监听.
 */
public interface GetSplashADListener {

    /**
     * @param platform 广告来源(SAID、API)
     */
    void onNoAD(String platform, int code, String msg);

    void onAdLoad();

    void onAdShow();

    void onAdClicked();

    void onAdSkip();

    void onAdTimeOver();

    void onTimeout();
}
