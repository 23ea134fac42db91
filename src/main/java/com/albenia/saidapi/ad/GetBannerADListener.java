/*
 * Callbacks a banner ad view fires to its host across an ad's life: receipt, display, render
 * result, no-fill, click, leaving the app and close.
 */
package com.albenia.saidapi.ad;

public interface GetBannerADListener {

    //打开页面
    public void onAdClicked();

    //离开当前页面
    public void onAdLeftApplication();

    //渲染错误
    public void onRenderFail();

    //渲染成功
    public void onRenderSuccess();

    //关闭广告
    public void onadclosed();

    /**
     * 广告无填充
     */
    public void onNoAD(int code, String msg);

    //收到广告
    public void onAdReceive();

    //广告曝光
    public void onAdShow();

}
