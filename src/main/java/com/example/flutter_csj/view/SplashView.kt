/*
 * Hosts a full-screen splash ad from the ad SDK inside a Flutter platform view and forwards the
 * ad's lifecycle events to Dart. Construction inflates a container view. If params were given, it
 * then opens a per-view method channel and requests one ad sized to the screen. On load success,
 * the ad's view replaces the container's contents. On render success, this object becomes the
 * splash listener, so clicks and closes reach Dart. Every outgoing channel call is posted to the
 * main looper.
 */
package com.example.flutter_csj.view

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdInteractionListener
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.example.flutter_csj.R
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class SplashView(
    private val activity: Activity,
    private val messenger: BinaryMessenger,
    private val id: Int,
    params: Map<String, Any?>?
) :
    PlatformView, TTAdNative.CSJSplashAdListener, TTAdInteractionListener,
    CSJSplashAd.SplashAdListener {

    private var splashContainer: ViewGroup? = null
    private var channel: MethodChannel? = null
    private lateinit var handler: Handler
    override fun getView(): View? {
        return splashContainer!!
    }

    init {
        init(params)
        handler = Handler(Looper.getMainLooper())

    }

    private fun init(params: Map<String, Any?>?) {
        val inflater = LayoutInflater.from(activity)
        // The container is inflated before the null check, so the `!!` in getView has a view to
        // return even when params are missing.
        splashContainer = inflater.inflate(R.layout.banner_container, null) as ViewGroup


        if (params == null) {
            println("^^^^ BannerView init params == null")
            return
        }

        // Each view instance gets its own channel; for example, id 3 gives
        // "flutter_csj/splash_view_3".
        channel = MethodChannel(messenger, "flutter_csj/splash_view_" + id)

        // A missing or non-string value becomes null and is passed to setCodeId as is.
        val adSlotID = params["adSlotID"] as? String


        // The full display size in pixels, for example 1080x2400, is given as the accepted image
        // size.
        val dm = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        val height = dm.heightPixels

        val adLoader = TTAdSdk.getAdManager().createAdNative(activity)

        adLoader.loadSplashAd(
            AdSlot.Builder().setCodeId(adSlotID).setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(width, height)
                .build(),
            this,
            4000
        )

    }

    override fun dispose() {
    }

    /**
     * Posting to the main looper keeps channel calls on the platform thread even if SDK callbacks
     * arrive elsewhere. When params were null, channel stays null and events are dropped.
     */
    private fun invokeMethod(method: String, arguments: Any?) {
        handler.post {
            this.channel?.invokeMethod(method, arguments)
        }
    }

    override fun onSplashLoadSuccess(ttSplashAd: CSJSplashAd?) {
        // A null ad is reported as onError, not onLoad.
        if (ttSplashAd == null) {
            invokeMethod("onError", "ttSplashAd is null")
            return
        }
        invokeMethod("onLoad", null)
        /* ！！！重要！！！
         * 设置广告交互监听回调，用于开发者接收广告展示、广告点击等回调。
         * ！！！重要！！！
         */
        splashContainer?.removeAllViews()
        splashContainer?.visibility = View.VISIBLE
        splashContainer?.addView(ttSplashAd.splashView)
        ttSplashAd.setAdInteractionListener(this)
    }

    override fun onSplashLoadFail(error: CSJAdError?) {
        invokeMethod("onError","onSplashLoadFail:${error?.code} - ${error?.msg}")
    }

    /**
     * Click and close events are only forwarded once rendering has succeeded and this listener is
     * attached.
     */
    override fun onSplashRenderSuccess(ad: CSJSplashAd?) {
        ad?.setSplashAdListener(this)
    }

    override fun onSplashRenderFail(ad: CSJSplashAd?, error: CSJAdError?) {
        invokeMethod("onError","onSplashRenderFail:${error?.code} - ${error?.msg}")
    }

    override fun onSplashAdShow(ad: CSJSplashAd?) {
    }

    override fun onSplashAdClick(ad: CSJSplashAd?) {
        invokeMethod("onClicked",null)
    }

    /**
     * closeType is not passed on; Dart receives onClose with no arguments.
     */
    override fun onSplashAdClose(ad: CSJSplashAd?, closeType: Int) {
        invokeMethod("onClose",null)
    }

    override fun onAdEvent(event: Int, params: MutableMap<Any, Any>?) {
    }
}
