package com.albenia.saidapi.ad;

/**
 * Callbacks from GetFloatAdView, made on the main thread.
 */
public interface GetFloatADListener {

    //打开页面
    public void onAdClicked();

    //离开当前页面
    public void onAdLeftApplication();

    //关闭广告
    public void onadclosed();

    //广告无填充
    public void onNoAD(int code, String msg);

    //收到广告
    public void onAdReceive();

    //广告曝光
    public void onAdShow();
}
