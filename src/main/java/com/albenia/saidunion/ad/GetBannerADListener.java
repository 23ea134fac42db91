/*
 * Callbacks for the union banner ad; onNoAD also names the platform whose error ended the attempt.
 */
package com.albenia.saidunion.ad;

/**
 * 聚合横幅广告监听.
 */
public interface GetBannerADListener {

    /**
     * @param platform 广告来源(SAID、API、CSJ、GDT)
     */
    void onNoAD(String platform, int code, String msg);

    void onAdReceive();

    void onAdShow();

    void onAdClicked();

    void onAdLeftApplication();

    void onRenderSuccess();

    void onRenderFail();

    void onadclosed();
}
