// Stand-in for the CSJ ad SDK: a reward video ad, the plain view over the activity for the video's time;
// watched to its end, the reward is verified.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    private final String codeId;
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onRewardVerify(boolean rewardVerify);

        void onAdClose();
    }

    TTRewardVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        PlainAd.play(activity, codeId, 0xFF8A3FC8, () -> listener.onAdShow(), () -> listener.onAdVideoBarClick(), () -> {
            listener.onRewardVerify(true);
            listener.onAdClose();
        });
    }
}
