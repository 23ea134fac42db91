/*
 * Shows one floating image ad inside a host container and reports each stage to a
 * GetFloatADListener. The constructor inflates the layout into this view. loadAD requests an ad
 * from SaidApiAdManager for the placement code and slot id through a main-looper Handler, rejects
 * incomplete native ads and starts the Glide image load. It then calls showAd, which attaches this
 * view and reports impression tracking. Nothing here reloads the ad on a timer. Touches on the
 * image record coordinates for click tracking, and the touch-up triggers onClick, which opens the
 * ad according to its action type and removes it from the container.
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

public class GetFloatAdView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * Receives every callback and is never checked for null, so it must be supplied.
     */
    public final GetFloatADListener listener;
    public final Activity activity;
    /**
     * Host of the ad; it is cleared on construction and again after any image or close click.
     */
    public ViewGroup container;

    /**
     * slotId and placementCode are both passed to SaidApiAdManager.loadAd on every request.
     */
    public final String slotId;
    public final String placementCode;

    /**
     * The ad from the latest loadAD response, replaced on each response; click handling reads it.
     */
    public AdvertisementBean ad;
    public View adRootView;//广告根view
    public FrameLayout adWindow;//广告区域显示区域
    public ImageView adImage;//广告图片
    public ImageView closeButton;//关闭按钮
    public boolean adShown = false;

    /**
     * Latest touch-down and touch-up coordinates on the image, overwritten by each touch.
     */
    public Map<String, Integer> clickPositions = new HashMap<>();


    public GetFloatAdView(Activity activity, ViewGroup container, String slotId,String placementCode,
                          GetFloatADListener getFloatADListener) {
        super(activity);
        this.listener = getFloatADListener;
        this.activity = activity;
        this.container = container;
        this.slotId = slotId;
        this.placementCode = placementCode;
        initViews(activity);
    }


    /**
     * Clears only the container. Passing this view as the inflate root attaches the layout here
     * and returns this view, so adRootView is this view itself.
     */
    private void initViews(Context context) {

        // 获得自定义布局的视图
        container.removeAllViews();
        adRootView = FrameLayout.inflate(context, R.layout.flview_layout,
                this);
        adWindow = adRootView.findViewById(R.id.ad_window);
        adImage = adRootView.findViewById(R.id.ad_img);
        closeButton = adRootView.findViewById(R.id.ad_close);
        closeButton.setOnClickListener(this);
        // The image gets both listeners; onTouch consumes its events and calls performClick on
        // touch-up.
        adImage.setOnClickListener(this);
        adImage.setOnTouchListener(this);

    }

    /**
     * 展示广告
     */
    private void showAd() {
        adShown = true;
        // Impression tracking is reported once per showAd call, before the view is added to the
        // container.
        AdActionHelper.reportTracking(ad.getImgtracking());
        container.addView(adRootView);
        adImage.setVisibility(VISIBLE);
        adWindow.setVisibility(VISIBLE);
        closeButton.setVisibility(VISIBLE);
        listener.onAdShow();
    }


    /**
     * 加载悬浮广告
     */
    public void loadAD() {
        // The main-looper Handler makes handleMessage, view changes and callbacks run on the UI
        // thread.
        SaidApiAdManager.getInstance().loadAd(activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    // The message object is cast directly; another type throws and is reported as
                    // no-fill by the catch.
                    ad = (AdvertisementBean) msg.obj;

                    if (ad != null) {
                        // Only showtype "0" is displayed; other values are reported as
                        // unsupported.
                        if ("0".equals(ad.getShowtype())) {
                            // A native ad needs an image URL, non-empty impression and click
                            // tracking, and a click URL or a deeplink. An ad with only a deeplink
                            // still passes, while one with neither link fails.
                            if (EmptyChecks.isEmptyString(ad.getNative_ads().getImgurl())
                                    || EmptyChecks.isEmptyList(ad.getImgtracking())
                                    || EmptyChecks.isEmptyList(ad.getThclkurl())
                                    || (EmptyChecks.isEmptyString(ad.getNative_ads().getClickurl())
                                    && EmptyChecks.isEmptyString(ad.getNative_ads().getDeeplink()))) {
                                listener.onNoAD(204, "noAd");
                                return;
                            }
                            // Fires once validation passes, before the image has loaded.
                            listener.onAdReceive();
                            // Glide loads asynchronously and showAd runs at once, so onAdShow
                            // fires before the image arrives. Returning false lets Glide still
                            // apply its default result.
                            Glide.with(activity)
                                    .load(ad.getNative_ads().getImgurl())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e,
                                                                    Object model,
                                                                    Target<Drawable> target,
                                                                    boolean firstResource) {
                                            // A failed image hides the ad window and reports
                                            // no-fill, possibly after onAdShow has already fired.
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
                    } else {
                        listener.onNoAD(204, "noAd");
                    }
                } catch (Exception e) {
                    // Any runtime failure, such as a null from getNative_ads, is reported as
                    // no-fill.
                    listener.onNoAD(204, "noAd");
                }
            }
        }, placementCode, slotId);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ad_img) {
            handleAdClick();
            listener.onAdClicked();
        } else {
            // Views other than the image and close button return early and leave the container as
            // it is.
            if (id != R.id.ad_close) {
                return;
            }
            listener.onadclosed();
        }
        // After either an image click or a close, the ad is removed from the container.
        container.removeAllViews();
    }

    /**
     * 处理广告点击
     */
    private void handleAdClick() {

        //对打点
        List<String> thclkurls = AdActionHelper.fillClickPositions(ad.getThclkurl(), clickPositions);
        // The returned list replaces the ad's click tracking, so a later click on the same ad
        // starts from the list produced by this one.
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
            // Unknown action types also notify leaving the app first; video type "2" opens
            // nothing.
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
        // Fires before any target is chosen, even when the URL opens in the in-app
        // SdCommonWbActivity or nothing opens.
        listener.onAdLeftApplication();
        if ("0".equals(ad.getShowtype())) {
            // A non-empty deeplink is used only if AdActionHelper.isIntentAvailable accepts the
            // intent; otherwise the click URL goes to openUrl.
            if (ad.getNative_ads().getDeeplink() != null && !"".equals(ad.getNative_ads().getDeeplink())) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getNative_ads().getDeeplink()));
                if (AdActionHelper.isIntentAvailable(context, intent)) {
                    List<String> deeptracking = ad.getNative_ads().getDeeptracking();
                    // Deeplink tracking is reported only on this path, just before the deeplink is
                    // started.
                    AdActionHelper.reportTracking(deeptracking);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                }
            }
            openUrl(ad.getNative_ads().getClickurl());
        } else if ("1".equals(ad.getShowtype())) {
            // Video ads use the element of video type "1" with the same deeplink-then-URL order.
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
     * anything else opens SdCommonWbActivity.
     */
    private void openUrl(String clickurl) {
        if (EmptyChecks.isEmptyString(clickurl)) {
            return;
        }
        // For example, a URL ending in ".APK" fails this check and opens in the web page activity.
        if (clickurl.endsWith(".apk")) {
            AdActionHelper.downloadApk(activity, clickurl, ad);
        } else {
            Intent intent = new Intent();
            intent.putExtra("webtitletext", "精彩推荐");
            intent.putExtra("weburlpath", clickurl);
            intent.setClass(activity, SdCommonWbActivity.class);
            // SINGLE_TOP reuses SdCommonWbActivity if it is already on top; NEW_TASK is added
            // alongside it.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Raw values are screen coordinates and plain values are relative to the image, both
        // truncated to int.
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
                    // The click is triggered only here; a gesture that ends without ACTION_UP
                    // produces no click.
                    view.performClick();
                    break;
            }
        }
        // Returning true consumes every touch, so the image's OnClickListener never fires on its
        // own.
        return true;
    }

}
