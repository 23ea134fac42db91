/*
 * Shows a float ad inside a Flutter platform view whose size the Dart side sets, and forwards each
 * ad event to Dart over a channel for that view. Construction opens the channel, sizes a container
 * from the creation arguments and starts a fetch with this object as listener. Callbacks post
 * their channel calls to the main looper, and the events that report size send back the requested
 * dimensions.
 */
package com.welmevo.plugins.flutter_said_sdk.views

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.albenia.saidunion.ad.FetchFloatAD
import com.albenia.saidunion.ad.GetFloatADListener
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class FloatView: PlatformView, GetFloatADListener {

    private var channel: MethodChannel? = null
    private var floatContainer: FrameLayout? = null
    private var activity: Activity
    private var messenger: BinaryMessenger
    private var id: Int
    private var slideIntervalTime = 0
    private var handler = Handler(Looper.getMainLooper())
    /**
     * Init overwrites these with the sizes from the creation arguments.
     */
    private var width: Int = 150
    private var height: Int = 150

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
        // The view id in the name gives each float view its own channel.
        channel = MethodChannel(messenger, "ti-ding.com/flutter_said_sdk/float_view_" + id)

        floatContainer = FrameLayout(activity)
        // Width and height must arrive as doubles and are truncated to pixels, e.g. 150.9 becomes
        // 150.
        width = (params?.get("width") as Double).toInt()
        height = (params?.get("height") as Double).toInt()
        floatContainer!!.layoutParams = FrameLayout.LayoutParams(width, height)

        // Starts the fetch with this view as the listener behind the overrides below.
        FetchFloatAD(activity, floatContainer, this)
    }

    override fun getView(): View {
        return floatContainer!!
    }

    override fun dispose() {
        if (floatContainer != null) {
            floatContainer!!.removeAllViews()
        }
    }

    fun invokeMethod(method:String, arguments:Any?) {
        // Posting keeps every channel call on the main thread.
        handler.post {
            channel?.invokeMethod(method, arguments)
        }
    }

    override fun onNoAD(msg: String?, code: Int, extra: String?) {
        // Only the message reaches Dart; code and extra are dropped.
        invokeMethod("onNoAD", msg)
    }

    override fun onAdReceive() {
        // Reports the size taken from the creation arguments, not one measured from the ad.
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
