/*
 * Callbacks FetchFloatAD passes on from the SAID floating view; onNoAD also names the platform
 * whose error ended the attempt.
 */
package com.albenia.saidunion.ad;

/**
 * 聚合悬浮广告监听.
 */
public interface GetFloatADListener {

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
