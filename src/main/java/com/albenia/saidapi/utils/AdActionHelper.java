/*
 * Carries out what an ad click leads to: sending tracking URLs through SaidApiAdManager, filling
 * click coordinates into them, opening a deeplink or a browser page, and queuing an APK download
 * with the system DownloadManager. Each ad field is read from the video part when showtype is "1"
 * and from the native part otherwise, so every action and its fallback read the same part of the
 * ad.
 */
package com.albenia.saidapi.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.albenia.saidapi.ad.SaidApiAdManager;
import com.albenia.saidapi.net.AdvertisementBean;
import com.albenia.saidapi.util.EmptyChecks;
import com.albenia.saidapi.view.SdCommonWbActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 广告的上报与跳转.
 */
public class AdActionHelper {

    // 上报监测地址
    public static void reportTracking(List<String> urls) {
        // Each URL is sent as its own request; an empty list sends nothing.
        for (String url : urls) {
            SaidApiAdManager.getInstance().upLoadAdShowAndClickEvent(url);
        }
    }

    // 替换点击坐标宏
    public static List<String> fillClickPositions(List<String> urls, Map<String, Integer> positions) {
        // The input list is left as it is; the rewritten URLs go into a new list in the same
        // order.
        List<String> filled = new ArrayList<>();
        for (String url : urls) {
            // Every key of positions is replaced wherever it occurs, in the map's iteration order;
            // e.g. positions {"DX": 5} turns "a?x=DX" into "a?x=5".
            for (Map.Entry<String, Integer> position : positions.entrySet()) {
                url = url.replace(position.getKey(), String.valueOf(position.getValue()));
            }
            filled.add(url);
        }
        return filled;
    }

    /**
     * Showtype "1" marks a video ad; any other value, null included, counts as native.
     */
    private static boolean isVideo(AdvertisementBean ad) {
        return "1".equals(ad.getShowtype());
    }

    private static String clickUrl(AdvertisementBean ad) {
        return isVideo(ad) ? ad.getVideo_ads().getElement().getClickurl() : ad.getNative_ads().getClickurl();
    }

    // 唤醒: 打开deeplink并上报, 没有能打开它的应用时用浏览器打开点击地址
    public static void openDeeplinkAd(Activity activity, AdvertisementBean ad) {
        // The deeplink comes from the same part of the ad that clickUrl reads.
        String deeplink = isVideo(ad) ? ad.getVideo_ads().getElement().getDeeplink() : ad.getNative_ads().getDeeplink();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
        // Deep tracking is sent only when some app can handle the deeplink; otherwise nothing is
        // reported and the click URL opens in the browser, which does nothing if that URL is
        // empty.
        if (isIntentAvailable(activity, intent)) {
            reportTracking(isVideo(ad) ? ad.getVideo_ads().getElement().getDeeptracking() : ad.getNative_ads().getDeeptracking());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            openBrowser(activity, clickUrl(ad));
        }
    }

    // 下载
    public static void downloadAd(Activity activity, AdvertisementBean ad) {
        downloadApk(activity, clickUrl(ad), ad);
    }

    public static void downloadApk(Activity activity, String url, AdvertisementBean ad) {
        // A null or empty URL queues nothing, and the ad argument is never read.
        if (EmptyChecks.isEmptyString(url)) {
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file takes the URL's last path segment as its name in the public Downloads folder;
        // e.g. ".../download/app.apk" is saved as app.apk, and a notification stays up after
        // completion.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    public static void openBrowser(Context context, String url) {
        if (EmptyChecks.isEmptyString(url)) {
            return;
        }
        // The context may not be an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to start
        // an activity from such a context.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Delegates to SdCommonWbActivity.canHandleIntent; its answer decides between the deeplink and
     * the browser in openDeeplinkAd.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return SdCommonWbActivity.canHandleIntent(context, intent);
    }
}
