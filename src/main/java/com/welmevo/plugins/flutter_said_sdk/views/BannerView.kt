/*
 * Shows a banner ad inside a Flutter platform view and forwards each ad event to Dart.
 * Construction sizes a container to the screen width at a 2:1 ratio, opens a method channel named
 * after the view id and starts an ad fetch into the container, with this object as listener. Each
 * listener callback posts a channel call to the main looper, and the events that report size send
 * the container's width and height.
 */
package com.welmevo.plugins.flutter_said_sdk.views

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.albenia.saidunion.ad.FetchBannerAD
import com.albenia.saidunion.ad.GetBannerADListener
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class BannerView: PlatformView, GetBannerADListener {
    private var channel: MethodChannel? = null
    private var bannerContainer: FrameLayout? = null
    private var activity: Activity
    private var messenger: BinaryMessenger
    private var id: Int
    private var slideIntervalTime = 0
    private var handler = Handler(Looper.getMainLooper())
    /**
     * These defaults stay in use only if reading the display metrics fails.
     */
    private var width:Int = 600
    private var height:Int = 300

    constructor(
        activity: Activity,
        messenger: BinaryMessenger,
        id: Int,
        params: Map<String, Any>?
    ) {
        this.activity = activity
        this.messenger = messenger
        this.id = id
        init(params)
    }

    private fun init(params: Map<String, Any>?) {
        // The view id in the name gives each banner its own channel, so Dart listens to each
        // instance separately.
        channel = MethodChannel(messenger, "ti-ding.com/flutter_said_sdk/banner_view_" + id)
        try {
            val wm: WindowManager = activity.getWindowManager()
            val dm = DisplayMetrics()
            wm.getDefaultDisplay()!!.getMetrics(dm)
            width = dm.widthPixels
            // Half the width, e.g. a 1080-pixel-wide screen gives a 1080 by 540 banner.
            height = width / 2
        } catch (e: Exception) {
            e.printStackTrace()
        }

        bannerContainer = FrameLayout(activity)
        bannerContainer!!.layoutParams = FrameLayout.LayoutParams(width, height)
        // The fetch gets this view as listener, so the overrides below receive its events.
        FetchBannerAD(activity, bannerContainer, this, 5*1000)
    }

    override fun getView(): View {
        return bannerContainer!!
    }

    /**
     * Only removes the ad views from the container; the channel is left as it is.
     */
    override fun dispose() {
        if (bannerContainer != null) {
            bannerContainer!!.removeAllViews()
        }
    }

    fun invokeMethod(method:String, arguments:Any?) {
        // Posting puts each channel call on the main thread, whatever thread the listener is
        // called on.
        handler.post {
            channel?.invokeMethod(method, arguments)
        }
    }
    override fun onNoAD(msg: String?, code: Int, extra: String?) {
        // Only the message reaches Dart; code and extra are dropped.
        invokeMethod("onNoAD", msg)
    }

    override fun onAdReceive() {
        // Sends the container size computed in init, not a size measured from the ad.
        invokeMethod("onAdReceive", mapOf("width" to width, "height" to height))
    }

    override fun onAdShow() {
        invokeMethod("onAdShow", null)
    }

    override fun onAdClicked() {
        invokeMethod("onAdClicked", null)
    }

    override fun onadclosed() {
        invokeMethod("onadclosed", null)
    }

    override fun onRenderSuccess() {
        invokeMethod("onRenderSuccess", mapOf("width" to width, "height" to height))
    }

    override fun onRenderFail() {
        invokeMethod("onRenderFail", null)
    }

    override fun onAdLeftApplication() {
        invokeMethod("onAdLeftApplication", null)
    }
}
