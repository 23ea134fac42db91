package com.example.flutter_csj

import android.app.Activity

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

import io.flutter.plugin.common.MethodChannel.Result

/**
 * Loads and shows one reward video ad per show call, for userID with extra. Its events go to Dart
 * on the plugin's channel; result is answered once: success when the ad has shown, an error when
 * it fails to load.
 */
class RewardVideoAd {
    fun show(slotID: String, userID: String, extra: String, result: Result, activity: Activity) {
        val adSlot = AdSlot.Builder().setCodeId(slotID).setUserID(userID).setMediaExtra(extra).build()
        TTAdSdk.getAdManager().createAdNative(activity).loadRewardVideoAd(adSlot, object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, message: String?) {
                log("rewardVideoAd onError $code $message")
                result.error(code.toString(), message, null)
            }

            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
                ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                    override fun onAdShow() {
                        FlutterCsjPlugin.invokeMethod("onRewardVideoAdShow", null)
                        result.success(true)
                    }

                    override fun onAdVideoBarClick() {
                        FlutterCsjPlugin.invokeMethod("onRewardVideoAdClick", null)
                    }

                    override fun onRewardVerify(rewardVerify: Boolean) {
                        FlutterCsjPlugin.invokeMethod("onRewardVerify", rewardVerify)
                    }

                    override fun onAdClose() {
                        FlutterCsjPlugin.invokeMethod("onRewardVideoAdClose", null)
                    }
                })
                ad.showRewardVideoAd(activity)
            }
        })
    }
}
