package com.example.flutter_csj

import android.app.Activity

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

import io.flutter.plugin.common.MethodChannel.Result

/**
 * Loads and shows one full-screen video ad per show call. Its events go to Dart on the plugin's
 * channel; result is answered once: success when the ad has shown, an error when it fails to load.
 */
class FullScreenVideoAd {
    fun show(slotID: String, result: Result, activity: Activity) {
        val adSlot = AdSlot.Builder().setCodeId(slotID).build()
        TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(adSlot, object : TTAdNative.FullScreenVideoAdListener {
            override fun onError(code: Int, message: String?) {
                log("fullScreenVideoAd onError $code $message")
                result.error(code.toString(), message, null)
            }

            override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
                ad.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                    override fun onAdShow() {
                        FlutterCsjPlugin.invokeMethod("onFullScreenVideoAdShow", null)
                        result.success(true)
                    }

                    override fun onAdVideoBarClick() {
                        FlutterCsjPlugin.invokeMethod("onFullScreenVideoAdClick", null)
                    }

                    override fun onAdClose() {
                        FlutterCsjPlugin.invokeMethod("onFullScreenVideoAdClose", null)
                    }
                })
                ad.showFullScreenVideoAd(activity)
            }
        })
    }
}
