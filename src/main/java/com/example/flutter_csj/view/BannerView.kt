/*
 * Hosts one TTAdSdk express banner as a Flutter platform view. The constructor inflates an empty
 * container, reads the creation params, opens a channel named after the view id and requests a
 * banner. The SDK answers through onNativeExpressAdLoad or onError. The first ad gets its
 * listeners and is rendered, and each SDK event is posted to the main thread and forwarded to Dart
 * on that channel. The rendered ad view goes into the container only after Dart answers
 * onRenderSuccess, and dispose destroys the loaded ad.
 */
package com.example.flutter_csj.view

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.example.flutter_csj.R
import com.example.flutter_csj.log

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

internal class BannerView(
    private val activity: Activity,
    private val messenger: BinaryMessenger,
    private val id: Int,
    params: Map<String, Any>?

) : PlatformView, TTAdNative.NativeExpressAdListener {
    /**
     * Root view handed to Flutter by getView; it stays empty until a render succeeds and Dart
     * acknowledges it.
     */
    var bannerContainer: ViewGroup
    private var bannerAd: TTNativeExpressAd? = null
    private var channel: MethodChannel? = null
    /**
     * Zero, the default, means setSlideIntervalTime is never called and the SDK keeps its own
     * interval.
     */
    private var slideIntervalTime = 0
    /**
     * SDK callbacks may arrive on any thread, so every channel call is posted to the main looper.
     */
    private val handler = Handler(Looper.getMainLooper())


    init {
        // Inflated with no parent, so Flutter attaches it when the platform view is shown.
        bannerContainer = LayoutInflater.from(activity).inflate(R.layout.banner_container, null) as ViewGroup
        init(params)
    }




    private fun init(params: Map<String, Any>?) {
        // With null params the channel stays null and no ad is requested, so every later
        // channel?.invokeMethod does nothing and the view stays empty.
        if (params == null) {
            println("^^^^ BannerView init params == null")
            return
        }

        // Each view gets its own channel; for example, view id 3 uses "flutter_csj/banner_view_3".
        channel = MethodChannel(messenger, "flutter_csj/banner_view_$id")

        val adSlotID = params["adSlotID"] as? String
        val width = params["width"] as? Int
        val height = params["height"] as? Int
        // Hard cast: a missing or non-Int value throws here; width and height are soft casts but
        // throw at the !! below when absent.
        slideIntervalTime = params["slideIntervalTime"] as Int


        val adNativeLoader = TTAdSdk.getAdManager().createAdNative(activity)
        //创建广告请求参数AdSlot,具体参数含义参考文档
        val adSlot = AdSlot.Builder()
            .setCodeId(adSlotID)
            .setSupportDeepLink(true)
            .setExpressViewAcceptedSize(width!!.toFloat(), height!!.toFloat())
            .setImageAcceptedSize(600, 300)
            .setNativeAdType(1)
            .build()

        adNativeLoader.loadBannerExpressAd(adSlot, this)
    }

    override fun getView(): View {
        return bannerContainer
    }

    override fun dispose() {
        if (bannerAd != null) {
            bannerAd!!.destroy()
        }
    }

    override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {
        // An empty or null list is reported to Dart as onError, the same event the SDK failure
        // path uses.
        if (ads == null || ads.size == 0) {
            handler.post {
                channel?.invokeMethod("onError", "无广告")

            }
            return
        }

        // Only the first ad in the list is used; the rest are ignored.
        bannerAd = ads[0]
        if (bannerAd != null) {
            handler.post {
                // onAdLoad is sent before rendering, so Dart learns of the ad before any render
                // result.
                channel?.invokeMethod("onAdLoad", null)
            }

            if (slideIntervalTime > 0) {
                bannerAd!!.setSlideIntervalTime(slideIntervalTime)
            }
            // Listeners are bound before render() so that the render outcome has a listener to
            // report to.
            bindAdListener(bannerAd!!)
            bannerAd!!.render()
        }

    }

    override fun onError(code: Int, msg: String?) {
        handler.post {
            channel?.invokeMethod("onError", msg)
        }
    }

    private fun bindAdListener(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
                handler.post {
                    channel?.invokeMethod("onAdClicked", null)
                }
            }

            override fun onAdShow(view: View, type: Int) {
                handler.post {
                    channel?.invokeMethod("onAdShow", null)
                }
            }

            override fun onRenderFail(view: View, msg: String, code: Int) {

                handler.post {
                    channel?.invokeMethod("onRenderFail", msg)
                }
            }

            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                handler.post {
                    // Sends the rendered size so Dart can size the platform view; the reply
                    // decides whether the ad is shown.
                    channel?.invokeMethod(
                        "onRenderSuccess",
                        mapOf("width" to width, "height" to height),
                        // once Flutter has sized the platform view, show the rendered ad in it
                        object : MethodChannel.Result {
                            override fun success(result: Any?) {
                                // Clearing first keeps a later render from stacking a second ad
                                // view in the container.
                                this@BannerView.bannerContainer.removeAllViews()
                                this@BannerView.bannerContainer.addView(view)
                            }

                            // On an error or a missing handler the container stays empty.
                            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}

                            override fun notImplemented() {}
                        }
                    )
                }
            }
        }) // 可选：关闭广告的回调
        // The dislike callback is bound for every ad, including those that skip the download
        // listener.
        bindDislike(ad)
        // Only ads of interaction type 4 get the download listener below; its callbacks are all
        // empty.
        if (ad.interactionType != 4) return
        ad.setDownloadListener(object : TTAppDownloadListener {
            override fun onIdle() {}

            override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {}

            override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {}

            override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {}

            override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {}

            override fun onInstalled(fileName: String?, appName: String?) {}
        })
    }

    private fun bindDislike(ad: TTNativeExpressAd) {
        ad.setDislikeCallback(activity, object : TTAdDislike.DislikeInteractionCallback {
            override fun onShow() {}
            // Forwards the chosen position and text to Dart; the enforce flag is not sent.
            override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                handler.post {
                    channel?.invokeMethod(
                        "onDislikeSelected",
                        mapOf("position" to position, "value" to value)
                    )
                }
            }

            // Cancelling only writes a log entry; nothing is sent to Dart.
            override fun onCancel() {
                log("^^^  onCancel")
            }
        })
    }
}
