/*
 * Shows a full-screen splash ad inside a Flutter platform view and forwards its lifecycle events
 * to Dart. The constructor creates the main-looper handler before init. Then, if creation
 * arguments are present, init opens a channel for this view, sizes a container to the display and
 * starts a fetch with this object as listener. Each callback posts a channel call with no payload,
 * except that the no-ad event carries the message.
 */
package com.welmevo.plugins.flutter_said_sdk.views

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import com.albenia.saidunion.ad.FetchSplashAD
import com.albenia.saidunion.ad.GetSplashADListener
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class SplashView: PlatformView, GetSplashADListener {
    private var channel: MethodChannel? = null
    private var splashContainer: FrameLayout? = null
    private var activity: Activity
    private var messenger: BinaryMessenger
    private var id: Int

    constructor(
        activity: Activity,
        messenger: BinaryMessenger,
        id: Int,
        params: Map<String, Any>?
    ) {
        this.activity = activity
        this.messenger = messenger
        this.id = id
        // Assigned before init, so the handler exists before any listener callback can post
        // through it.
        handler = Handler(Looper.getMainLooper())
        init(params)
    }

    private var handler: Handler

    private fun init(params: Map<String, Any>?) {
        // With no creation arguments nothing is built, and the channel and container stay null.
        if (params == null) {
            println("^^^^ SplashView init params == null")
            return
        }
        channel = MethodChannel(messenger, "ti-ding.com/flutter_said_sdk/splash_view_" + id)
        val adSlotID = params["adSlotID"] as? String

        val dm = DisplayMetrics()
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm)
        val width = dm.widthPixels
        // Full display size in pixels, e.g. a 1080 by 2340 display gives a 1080 by 2340 container.
        val height = dm.heightPixels

        splashContainer = FrameLayout(activity)
        splashContainer!!.layoutParams = FrameLayout.LayoutParams(width, height)
        FetchSplashAD(activity, splashContainer, this, 5*1000)
    }

    override fun getView(): View {
        return splashContainer!!
    }

    private fun invokeMethod(method:String, arguments:Any?) {
        // Posting keeps every channel call on the main thread.
        handler.post {
            channel?.invokeMethod(method, arguments)
        }
    }

    override fun onNoAD(msg: String?, code: Int, extra: String?) {
        // Only the message reaches Dart; code and extra are dropped.
        invokeMethod("onNoAD", msg)
    }

    override fun onTimeout() {
        invokeMethod("onTimeout", null)
    }

    override fun onAdLoad() {
        invokeMethod("onAdLoad", null)
    }

    override fun onAdShow() {
        invokeMethod("onAdShow", null)
    }

    override fun onAdClicked() {
        invokeMethod("onAdClicked", null)
    }

    override fun onAdSkip() {
        invokeMethod("onAdSkip", null)
    }

    override fun onAdTimeOver() {
        invokeMethod("onAdTimeOver", null)
    }

    /**
     * Nothing is released here; the container and channel are left as they are.
     */
    override fun dispose() {
    }
}
