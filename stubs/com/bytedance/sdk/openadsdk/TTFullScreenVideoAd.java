// Stand-in for the CSJ ad SDK: a full-screen video ad, the plain view over the activity for the video's time.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {
    private final String codeId;
    private FullScreenVideoAdInteractionListener listener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();
    }

    TTFullScreenVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        PlainAd.play(activity, codeId, 0xFF2E9E4F, () -> listener.onAdShow(), () -> listener.onAdVideoBarClick(), () -> listener.onAdClose());
    }
}
