package com.albenia.saidapi.ad;

/**
 * Callbacks from GetSplashAdView. onTimeout comes from its timer thread; the others on the main
 * thread. Every onNoAD call there passes code 204.
 */
public interface GetSplashADListener {

    //广告无填充
    public void onNoAD(int code, String msg);

    //请求超时
    public void onTimeout();

    //收到广告
    public void onAdLoad();

    //广告曝光
    public void onAdShow();

    //点击广告
    public void onAdClicked();

    //跳过广告
    public void onAdSkip();

    //倒计时结束
    public void onAdTimeOver();
}
