// Stand-in for the CSJ ad SDK: loads ads; a slot with a code id fills, one without is an error.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    /**
     * Unlike the real SDK, which requests ads from its servers, this stub makes slot.adCount local
     * ads on the main looper, with no network call.
     */
    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        PlainAd.HANDLER.post(() -> {
            if (PlainAd.empty(slot)) {
                listener.onError(PlainAd.NO_CODE_ID, PlainAd.NO_CODE_ID_MSG);
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.adCount; i++) {
                ads.add(new TTNativeExpressAd(context, slot));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    /** Loads at once here, well within the timeout. */
    public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeoutMs) {
        PlainAd.HANDLER.post(() -> {
            if (PlainAd.empty(slot)) {
                listener.onSplashLoadFail(new CSJAdError(PlainAd.NO_CODE_ID, PlainAd.NO_CODE_ID_MSG));
                return;
            }
            CSJSplashAd ad = new CSJSplashAd(context, slot.codeId);
            listener.onSplashLoadSuccess(ad);
            listener.onSplashRenderSuccess(ad);
        });
    }

    /**
     * No video is fetched here; the ad is made at once from the code id.
     */
    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        PlainAd.HANDLER.post(() -> {
            if (PlainAd.empty(slot)) {
                listener.onError(PlainAd.NO_CODE_ID, PlainAd.NO_CODE_ID_MSG);
            } else {
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(slot.codeId));
            }
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        PlainAd.HANDLER.post(() -> {
            if (PlainAd.empty(slot)) {
                listener.onError(PlainAd.NO_CODE_ID, PlainAd.NO_CODE_ID_MSG);
            } else {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot.codeId));
            }
        });
    }
}
