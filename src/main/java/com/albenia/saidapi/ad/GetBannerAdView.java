/*
 * Shows one image banner ad inside a host container and reports each stage to a
 * GetBannerADListener. The constructor inflates the layout into this view. loadAD asks
 * SaidApiAdManager for an ad through a main-looper Handler, rejects incomplete native ads and
 * starts the Glide image load. It then calls showAd, which attaches this view to the container and
 * reports impression tracking. setRefresh can reload on a Timer once an ad has been shown; close,
 * no-fill and failures stop that timer. Touches on the image record coordinates, and the touch-up
 * triggers onClick, which reports click tracking and opens the ad according to its action type.
 */
package com.albenia.saidapi.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.albenia.saidapi.R;
import com.albenia.saidapi.utils.AdActionHelper;
import com.albenia.saidapi.util.EmptyChecks;
import com.albenia.saidapi.net.AdvertisementBean;
import com.albenia.saidapi.view.SdCommonWbActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener for the image and close button, and as the touch listener for the
 * image.
 */
public class GetBannerAdView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * Receives every callback and is never checked for null, so it must be supplied.
     */
    public final GetBannerADListener listener;
    public final Activity activity;
    /**
     * Host of the ad; initViews, clicks and refresh clear all of its children, not only this ad.
     */
    public ViewGroup container;

    public final String slotId;

    /**
     * The ad from the latest loadAD response, replaced on each response, even by null; click
     * handling reads it.
     */
    public AdvertisementBean ad;
    public View adRootView;  //广告根view
    public FrameLayout adWindow;  //广告区域显示区域
    public ImageView adImage;  //广告图片
    public ImageView closeButton; //关闭按钮

    public Timer refreshTimer;
    public TimerTask refreshTask;

    /**
     * Set by showAd and never reset in this class, so after the first display every refresh tick
     * reloads.
     */
    public boolean adShown = false;

    /**
     * Latest touch-down and touch-up coordinates on the image, keyed by the names handed to click
     * tracking; each touch overwrites the previous values.
     */
    public Map<String, Integer> clickPositions = new HashMap<>();


    /**
     * Builds the views at once; no ad is requested until loadAD is called.
     */
    public GetBannerAdView(Activity activity, ViewGroup container, String slotId,
                           GetBannerADListener getBannerADListener) {
        super(activity);
        this.listener = getBannerADListener;
        this.activity = activity;
        this.container = container;
        this.slotId = slotId;
        initViews(activity);
    }


    /**
     * Clears the container and this view first so a reload never stacks a second ad. The layout
     * must contain ad_window, ad_img and ad_close.
     */
    private void initViews(Context context) {
        container.removeAllViews();
        removeAllViews();
        // With a non-null root, inflate attaches the layout to that root and returns it, so
        // adRootView is this view itself and showAd adds this view to the container.
        adRootView = FrameLayout.inflate(context, R.layout.sbview_layout,
                this);
        adWindow = adRootView.findViewById(R.id.ad_window);
        adImage = adRootView.findViewById(R.id.ad_img);
        closeButton = adRootView.findViewById(R.id.ad_close);
        // The image gets both listeners: onTouch consumes its events and calls performClick on
        // touch-up, which is how onClick is reached for the image.
        closeButton.setOnClickListener(this);
        adImage.setOnClickListener(this);
        adImage.setOnTouchListener(this);
    }

    /**
     * 展示广告
     */
    private void showAd() {
        adShown = true;
        // Impression tracking is reported once per showAd call, before the view is attached.
        AdActionHelper.reportTracking(ad.getImgtracking());
        container.addView(adRootView);
        adImage.setVisibility(VISIBLE);
        adWindow.setVisibility(VISIBLE);
        closeButton.setVisibility(VISIBLE);
        listener.onAdShow();
    }

    /**
     * 刷新广告
     */
    public void setRefresh(int time) {
        // A time of zero or less leaves any running refresh untouched. Values up to 30 are raised
        // to 30 seconds: 10 becomes 30, while 45 stays 45.
        if (time > 0) {
            if (time <= 30) {
                time = 30;
            }
            // A cancelled Timer cannot be rescheduled, so each call stops the last one and builds a
            // fresh Timer and task.
            stopRefresh();
            refreshTimer = new Timer();
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer thread, so the view work is posted to the UI thread.
                    // Once the activity is destroyed, refresh stops.
                    if (activity.isDestroyed()) {
                        stopRefresh();
                    } else if (adShown) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The whole load path runs again from an empty host, including
                                // validation, the onAdReceive and onAdShow callbacks, and a new
                                // impression report.
                                container.removeAllViews();
                                initViews(activity);
                                loadAD();
                            }
                        });
                    }
                }
            };
            // Seconds become milliseconds, and the first tick waits one full period: time 45 gives
            // a first reload after 45000 ms, then one every 45000 ms.
            refreshTimer.schedule(refreshTask, time * 1000, time * 1000);
        }
    }


    /**
     * 加载横幅广告
     */
    public void loadAD() {
        // The Handler is bound to the main looper, so handleMessage, the view changes and all
        // listener callbacks run on the UI thread.
        SaidApiAdManager.getInstance().loadAd(activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    // The message object is cast directly; an object of another type throws and
                    // ends in the catch below.
                    ad = (AdvertisementBean) msg.obj;
                    // A null ad stops refresh, so a no-fill ends the refresh cycle.
                    if (ad == null) {
                        listener.onNoAD(204, "noAd");
                        stopRefresh();
                        return;
                    }

                    // Only showtype "0" is displayed; any other value is reported as unsupported,
                    // and refresh keeps running.
                    if ("0".equals(ad.getShowtype())) {
                        // A native ad needs an image URL, non-empty impression and click tracking
                        // lists, and a click URL or a deeplink. For example, an ad with an image
                        // and both tracking lists but neither link is rejected.
                        if (EmptyChecks.isEmptyString(ad.getNative_ads().getImgurl())
                                || EmptyChecks.isEmptyList(ad.getImgtracking())
                                || EmptyChecks.isEmptyList(ad.getThclkurl())
                                || (
                                EmptyChecks.isEmptyString(ad.getNative_ads().getClickurl())
                                        && EmptyChecks.isEmptyString(ad.getNative_ads().getDeeplink()))
                        ) {
                            stopRefresh();
                            listener.onNoAD(204, "noAd");
                            return;
                        }
                        // Fires once validation passes, before the image has loaded.
                        listener.onAdReceive();
                        // Glide loads asynchronously while showAd below runs at once, so the view
                        // is attached and onAdShow fires before the image arrives. Returning false
                        // in both callbacks lets Glide still apply its default result to the
                        // image.
                        Glide.with(activity)
                                .load(ad.getNative_ads().getImgurl())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e,
                                                                Object model,
                                                                Target<Drawable> target,
                                                                boolean firstResource) {
                                        // A failed image hides the ad window and reports no-fill,
                                        // possibly after onAdShow has already fired; refresh is
                                        // not stopped on this path.
                                        adWindow.setVisibility(GONE);
                                        listener.onNoAD(204, "noAd");
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource,
                                                                   Object model,
                                                                   Target<Drawable> target,
                                                                   DataSource dataSource,
                                                                   boolean firstResource) {
                                        return false;
                                    }
                                })
                                .into(adImage);
                        showAd();
                    } else {
                        listener.onNoAD(204, "noAd,不支持的广告类型");
                    }
                } catch (Exception e) {
                    // Any runtime failure, such as a null from getNative_ads, stops refresh and is
                    // reported as no-fill.
                    stopRefresh();
                    listener.onNoAD(204, "noAd");
                }

            }
        }, "2");
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // An image click removes the ad but leaves refresh running, so the next tick loads a new
        // ad into the emptied container; close stops refresh as well.
        if (id == R.id.ad_img) {
            handleAdClick();
            listener.onAdClicked();
            container.removeAllViews();

        } else if (id == R.id.ad_close) {
            listener.onadclosed();
            container.removeAllViews();
            stopRefresh();

        }
    }

    /**
     * Cancels and drops both the task and the timer; the null checks make later calls no-ops, and
     * purge clears cancelled tasks from the timer queue.
     */
    private void stopRefresh() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
    }

    /**
     * 处理广告点击
     */
    private void handleAdClick() {
        //对打点
        List<String> thclkurls = AdActionHelper.fillClickPositions(ad.getThclkurl(), clickPositions);
        // The returned list replaces the ad's click tracking, so the reported URLs are those built
        // from the recorded touches, and a later click on the same ad starts from this list.
        ad.setThclkurl(thclkurls);
        AdActionHelper.reportTracking(ad.getThclkurl());

        //跳转
        if ("0".equals(ad.getActiontype())) {
            // Action type "0" opens the ad here, trying the deeplink before the URL. Types "1" and
            // "2" go to AdActionHelper, and any other type opens the click URL in a browser.
            openAd(activity, ad);
        } else if ("1".equals(ad.getActiontype())) {
            AdActionHelper.openDeeplinkAd(activity, ad);
        } else if ("2".equals(ad.getActiontype())) {
            AdActionHelper.downloadAd(activity, ad);
        } else {
            // Unknown action types also notify leaving the app before the browser opens; video
            // type "2" opens nothing.
            listener.onAdLeftApplication();
            if ("0".equals(ad.getShowtype())) {
                AdActionHelper.openBrowser(activity, ad.getNative_ads().getClickurl());
            } else if ("1".equals(ad.getShowtype())) {
                AdvertisementBean.VideoAdsBean videoAds = ad.getVideo_ads();
                if ("1".equals(videoAds.getVideotype())) {
                    AdActionHelper.openBrowser(activity, videoAds.getElement().getClickurl());
                } else if ("2".equals(videoAds.getVideotype())) {
                    //视频类型2暂不处理
                }
            }
        }
    }


    /**
     * 跳转广告
     */
    private void openAd(Context context, final AdvertisementBean ad) {
        // Fires before any target is chosen, so it is reported even when the URL opens in the
        // in-app SdCommonWbActivity or nothing opens at all.
        listener.onAdLeftApplication();
        if ("0".equals(ad.getShowtype())) {
            // A non-empty deeplink is used only if AdActionHelper.isIntentAvailable accepts the
            // intent; otherwise control falls through to openUrl with the click URL.
            if (ad.getNative_ads().getDeeplink() != null && !"".equals(ad.getNative_ads().getDeeplink())) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getNative_ads().getDeeplink()));
                if (AdActionHelper.isIntentAvailable(context, intent)) {
                    List<String> deeptracking = ad.getNative_ads().getDeeptracking();
                    // Deeplink tracking is reported only on this path, just before the deeplink is
                    // started.
                    AdActionHelper.reportTracking(deeptracking);
                    // NEW_TASK allows starting from a Context that is not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                }
            }
            openUrl(ad.getNative_ads().getClickurl());
        } else if ("1".equals(ad.getShowtype())) {
            // Video ads follow the same deeplink-then-URL order using the element of video type
            // "1".
            AdvertisementBean.VideoAdsBean videoAds = ad.getVideo_ads();
            if ("1".equals(videoAds.getVideotype())) {
                if (videoAds.getElement().getDeeplink() != null && !"".equals(videoAds.getElement().getDeeplink())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoAds.getElement().getDeeplink()));
                    if (AdActionHelper.isIntentAvailable(context, intent)) {
                        List<String> deeptracking = videoAds.getElement().getDeeptracking();
                        AdActionHelper.reportTracking(deeptracking);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return;
                    }
                }
                openUrl(videoAds.getElement().getClickurl());
            } else if ("2".equals(videoAds.getVideotype())) {
                //视频类型2暂不处理
            }
        }
    }

    /**
     * An empty clickurl opens nothing. Only a case-sensitive ".apk" ending goes to download;
     * anything else opens SdCommonWbActivity with the title and URL extras.
     */
    private void openUrl(String clickurl) {
        if (EmptyChecks.isEmptyString(clickurl)) {
            return;
        }
        if (clickurl.endsWith(".apk")) {
            AdActionHelper.downloadApk(activity, clickurl, ad);
        } else {
            Intent intent = new Intent();
            intent.putExtra("webtitletext", "精彩推荐");
            intent.putExtra("weburlpath", clickurl);
            intent.setClass(activity, SdCommonWbActivity.class);
            // SINGLE_TOP reuses SdCommonWbActivity if it is already on top instead of stacking a
            // second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Raw values are screen coordinates and plain values are relative to the image, both
        // truncated to int; A__ keys hold the former and R__ keys the latter.
        if (view.getId() == R.id.ad_img) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    clickPositions.put("A__CLICK__DOWN__X", (int) motionEvent.getRawX());
                    clickPositions.put("A__CLICK__DOWN__Y", (int) motionEvent.getRawY());
                    clickPositions.put("R__CLICK__DOWN__X", (int) motionEvent.getX());
                    clickPositions.put("R__CLICK__DOWN__Y", (int) motionEvent.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    clickPositions.put("A__CLICK__UP__X", (int) motionEvent.getRawX());
                    clickPositions.put("A__CLICK__UP__Y", (int) motionEvent.getRawY());
                    clickPositions.put("R__CLICK__UP__X", (int) motionEvent.getX());
                    clickPositions.put("R__CLICK__UP__Y", (int) motionEvent.getY());
                    // The click is triggered only here; a gesture that ends without ACTION_UP,
                    // such as a cancel, records a down but produces no click.
                    view.performClick();
                    break;
            }
        }
        // Returning true consumes every touch, so the image's OnClickListener never fires on its
        // own.
        return true;
    }

}
