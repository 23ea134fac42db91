/*
 * Banner ad waterfall over a server-supplied list of sources. The constructor checks that
 * SaidUnionAdManager is initialized, creates a main-looper handler and requests a strategy list; a
 * 200 reply stores the "data" array in adList and posts the first load message. Each message 289
 * takes adList[retryIndex], picks the "chuanshanjia", "guangdiantong" or "saidad" loader by
 * ggz_name, reports the entry's getreport trackers and advances retryIndex. A source that yields
 * no ad posts another 289 while entries remain; otherwise the listener gets onNoAD tagged with the
 * source. Receive, show and click events also fire the matching tracker URLs from the entry's
 * "trackers" object.
 */
package com.albenia.saidunion.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.albenia.saidapi.ad.GetBannerAdView;
import com.albenia.saidunion.network.UnionNetClient;
import com.albenia.saidunion.util.ReportUtils;
import com.albenia.saidunion.util.UnionLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 横幅广告.
 *
 */
public class FetchBannerAD {
    /**
     * Index of the entry the next 289 message will try; it starts at 0 and is only advanced by
     * incrementRetryIndex.
     */
    public int retryIndex;//广告请求尝试索引数
    /**
     * Replaced by the server's "data" array, which is null when that key is missing; the retry
     * checks below test for null.
     */
    public JSONArray adList;//待尝试广告集合
    /**
     * Only created after the initialization check passes; when that check fails, no message is
     * ever sent.
     */
    public Handler handler;

    public FetchBannerAD(final Activity activity, final ViewGroup container, final GetBannerADListener listener, final int refresh) {

        retryIndex = 0;
        adList = new JSONArray();

        // When not initialized, the listener gets 30001 at once and no request is made.
        if (!SaidUnionAdManager.getInstance().isInitialized()) {
            listener.onNoAD("SAID", 30001, "请检查是否初始化,请在初始化成功后调用广告");
            return;
        }

        //广告请求处理器
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 289) {
                    final JSONObject ad;
                    try {
                        // An index past the end of the list gives null, and the exception from
                        // using it is reported as 30002.
                        ad = getAdList().optJSONObject(getRetryIndex());
                        String ggzName = ad.optString("ggz_name"); //获取媒体
                        final String codeId = ad.optString("adspaceid"); //获取代码位ID
                        final JSONObject trackerJo = ad.optJSONObject("trackers");//获取监测地址
                        if ("chuanshanjia".equals(ggzName)) { //穿山甲
                            loadChuanshanjiaBanner(activity, container, codeId, listener, refresh, trackerJo);
                        } else if ("guangdiantong".equals(ggzName)) { //广点通
                            loadGuangdiantongBanner(activity, container, codeId, listener, refresh, trackerJo);
                        } else if ("saidad".equals(ggzName)) { //SAID
                            loadSaidBanner(activity, container, codeId, listener, refresh, trackerJo);
                        } else if (getRetryIndex() + 1 < getAdList().length()) { //未知媒体, 尝试下一个
                            loadNextAd();
                        } else {
                            listener.onNoAD("SAID", 30005, "无可用广告");
                        }
                        List<String> list = ReportUtils.toStringList(trackerJo.optJSONArray("getreport"));
                        UnionNetClient.report(list);
                        // The increment comes after dispatch, and the loaders finish
                        // asynchronously, so their failure callbacks see the advanced index. For
                        // example, with 3 entries, a failure of entry 0 sees 1<3 and tries entry
                        // 1, while a failure of entry 2 sees 3, which is not less than 3, so the
                        // listener gets onNoAD.
                        incrementRetryIndex();
                    } catch (Exception e) {
                        UnionLogger.log(e.toString());
                        listener.onNoAD("SAID", 30002, "未知错误:" + e);
                    }
                }
            }
        };

        //开始获取广告数据
        Map<String, Object> map = new HashMap<>();
        map.put("cid", SaidUnionAdManager.getInstance().getCid());
        // The ad type is fixed to "2" for every request made by this class.
        map.put("adtype", "2");
        map.put("uuid", ReportUtils.getUuid());
        String url = UnionNetClient.buildQuery(map);

        UnionNetClient.getInstance().request(UnionNetClient.baseUrl + "/union/integrate/fusionstrategy?" + url, "", null, new UnionNetClient.Callback() {
            @Override
            public void onFailure(int i, Boolean isCache, String res) {
                // Network failure ends the attempt with 30004; nothing is retried.
                listener.onNoAD("SAID", 30004, "获取广告时网络错误:错误码=" + i + ",msg=" + res);
            }

            @Override
            public void onResponse(int i, Boolean isCache, String res) {
                try {
                    UnionLogger.log("FetchBannerAD请求结果--->" + res);
                    JSONObject jo = new JSONObject(res);
                    if (jo.optInt("returncode") == 200) {
                        setAdList(jo.optJSONArray("data"));
                        // A missing or empty data array ends with 30005 before any source is
                        // tried.
                        if (getAdList() != null && getAdList().length() > 0) {
                            loadNextAd(); //加载广告
                        } else {
                            listener.onNoAD("SAID", 30005, "无可用广告");
                        }
                    } else {
                        String msg = jo.optString("msg");
                        // A non-200 returncode reports 30003 with the callback's code and the
                        // server's msg.
                        listener.onNoAD("SAID", 30003, "获取广告失败:错误码=" + i + ",msg=" + msg);
                    }
                } catch (Exception e) {
                    UnionLogger.log(e.toString());
                    listener.onNoAD("SAID", 30002, "未知错误:" + e);
                }
            }
        });


    }

    //创建SAID横幅广告
    private void createSaidBanner(final Activity activity, final ViewGroup container, String codeId, final GetBannerADListener listener, int refresh, final JSONObject trackerJo) {
        // Adapts the SAID API banner callbacks to this listener, adding tracker reports and the
        // shared retry rule.
        final GetBannerAdView getBannerAdView = new GetBannerAdView(activity, container, codeId, new com.albenia.saidapi.ad.GetBannerADListener() {
            @Override
            public void onAdClicked() {
                listener.onAdClicked();
                List<String> list = ReportUtils.toStringList(trackerJo.optJSONArray("clickreport"));
                UnionNetClient.report(list);
            }

            @Override
            public void onAdLeftApplication() {
                listener.onAdLeftApplication();
            }

            @Override
            public void onAdReceive() {
                List<String> list = ReportUtils.toStringList(trackerJo.optJSONArray("xiafareport"));
                UnionNetClient.report(list);
                listener.onAdReceive();
            }

            @Override
            public void onAdShow() {
                listener.onAdShow();
                List<String> list = ReportUtils.toStringList(trackerJo.optJSONArray("showreport"));
                UnionNetClient.report(list);
            }

            @Override
            public void onNoAD(int errCode, String error) {
                // Same retry rule as the other sources: post the next entry while retryIndex is
                // still inside the list.
                if(getAdList() != null && getRetryIndex() < getAdList().length()) {
                    loadNextAd();
                } else {
                    listener.onNoAD("API", errCode, error);
                }
            }

            @Override
            public void onRenderFail() {
                listener.onRenderFail();
            }

            @Override
            public void onRenderSuccess() {
                listener.onRenderSuccess();
            }

            @Override
            public void onadclosed() {
                // Closing clears the container before telling the listener.
                container.removeAllViews();//清除View
                listener.onadclosed();
            }
        });

        getBannerAdView.loadAD();
        // A refresh of 0 leaves auto-refresh off; any other value is passed on unchanged.
        if (refresh != 0) {
            getBannerAdView.setRefresh(refresh);
        }
    }

    public void loadNextAd() {
        sendLoadMessage();//后续广告加载消息
    }

    public void loadSaidBanner(Activity activity, ViewGroup container, String codeId, GetBannerADListener listener, int refresh, JSONObject trackerJo) {
        createSaidBanner(activity, container, codeId, listener, refresh, trackerJo);
    }

    public void loadChuanshanjiaBanner(Activity activity, ViewGroup container, String codeId, GetBannerADListener listener, int refresh, JSONObject trackerJo) {
        createChuanshanjiaBanner(activity, container, codeId, listener, refresh, trackerJo);
    }

    /**
     * 创建横幅广告
     *
     * @param activity  广告的展示界面
     * @param container 广告容器
     * @param listener  广告监听
     * @param codeId    代码位ID
     * @param refresh   刷新时间
     */
    public void createChuanshanjiaBanner(final Activity activity, final ViewGroup container, String codeId,
                                          final GetBannerADListener listener, int refresh, final JSONObject trackerJo) {
        //创建TTAdNative对象,用于调用广告请求接口
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        // A new TTAdNative is created for each attempt, bound to the given activity.
        TTAdNative mTTAdNative = ttAdManager.createAdNative(activity);

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(3)//一次拉取数
                .build();

        //请求广告，设置广告加载与交互监听
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (getAdList() != null && getRetryIndex() < getAdList().length()) {
                    loadNextAd();//重新发送消息加载广告
                } else {
                    listener.onNoAD("CSJ", code, message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {

                if (ads == null || ads.size() == 0) {
                    // An empty result goes through onError with 30005, so it follows the same
                    // retry or no-ad path as a load error.
                    onError(30005, "无可用广告");
                    return;
                }

                listener.onAdReceive();
                List<String> list = ReportUtils.toStringList(trackerJo.optJSONArray("xiafareport"));
                UnionNetClient.report(list);

                // Up to 3 ads are requested, but only the first is used.
                TTNativeExpressAd mTTAd = ads.get(0);
                if (refresh != 0) {
                    // refresh is in seconds and the setter takes milliseconds, so for example 30
                    // becomes 30000.
                    mTTAd.setSlideIntervalTime(refresh * 1000);//单位ms
                }
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        listener.onAdClicked();
                        List<String> list = ReportUtils.toStringList(trackerJo.optJSONArray("clickreport"));
                        UnionNetClient.report(list);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        listener.onAdShow();
                        List<String> list = ReportUtils.toStringList(trackerJo.optJSONArray("showreport"));
                        UnionNetClient.report(list);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        listener.onRenderFail();
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        listener.onRenderSuccess();
                        //渲染成功后添加到容器
                        container.removeAllViews();
                        ViewGroup.LayoutParams lp = container.getLayoutParams();
                        container.setLayoutParams(lp);
                        container.addView(view);
                    }
                });
                // Called after the interaction listener is set, so render results reach the
                // callbacks above.
                mTTAd.render();

                mTTAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        // Choosing a dislike reason is handled as a close: the view is removed and
                        // onadclosed is sent.
                        container.removeAllViews();//清除View
                        listener.onadclosed();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onShow() {

                    }
                });
            }
        });
    }

    /**
     * Posting instead of calling directly defers the dispatch until the current handler call,
     * including its retryIndex increment, has finished.
     */
    public void sendLoadMessage() {
        //发送消息，尝试加载广告
        Message msg = Message.obtain();
        msg.what = 289;
        handler.sendMessage(msg);
    }

    //创建广点通横幅广告
    public void createGuangdiantongBanner(final Activity activity, final ViewGroup container, String codeId,
                                           final GetBannerADListener listener, int refresh, final JSONObject trackerJo) {
        UnifiedBannerView banner = new UnifiedBannerView(activity, codeId, new UnifiedBannerADListener() {
            public void onNoAD(AdError adError) {
                // Same retry rule as the other sources; only when the list is used up does the
                // listener get the GDT error.
                if (getAdList() != null && getRetryIndex() < getAdList().length()) {
                    loadNextAd();//重新发送消息加载广告
                } else {
                    listener.onNoAD("GDT", adError.getErrorCode(), adError.getErrorMsg());
                }
            }

            public void onADReceive() {
                List<String> list = ReportUtils.toStringList(trackerJo.optJSONArray("xiafareport"));
                UnionNetClient.report(list);
                listener.onAdReceive();
            }

            public void onADExposure() {
                listener.onAdShow();
                List<String> list = ReportUtils.toStringList(trackerJo.optJSONArray("showreport"));
                UnionNetClient.report(list);
            }

            public void onADClosed() {
                listener.onadclosed();
            }

            public void onADClicked() {
                listener.onAdClicked();
                List<String> list = ReportUtils.toStringList(trackerJo.optJSONArray("clickreport"));
                UnionNetClient.report(list);
            }

            public void onADLeftApplication() {
                listener.onAdLeftApplication();
            }

            public void onADOpenOverlay() {

            }

            public void onADCloseOverlay() {

            }
        });

        //添加到容器
        container.removeAllViews();
        // The banner is placed in the container before loading, replacing any earlier view.
        container.addView(banner);
        //发起广告请求，收到广告数据后会展示数据
        banner.loadAD();

        if (refresh != 0) { //不等于0，则支持刷新
            banner.setRefresh(refresh);
        }
    }

    public void loadGuangdiantongBanner(Activity activity, ViewGroup container, String codeId,
                                         GetBannerADListener listener, int refresh, JSONObject trackerJo) {
        createGuangdiantongBanner(activity, container, codeId, listener, refresh, trackerJo);
    }

    public int getRetryIndex() {
        return retryIndex;
    }

    /**
     * Post-increment: it returns the old value, so with retryIndex 0 it returns 0 and leaves the
     * field at 1.
     */
    public int incrementRetryIndex() {
        return retryIndex++;
    }

    public JSONArray getAdList() {
        return adList;
    }

    /**
     * Returns the array it was given, which may be null.
     */
    public JSONArray setAdList(JSONArray adList) {
        this.adList = adList;
        return adList;
    }
}
