/*
 * Serves three device helpers over the "flutter_common_utils" channel: asking the media scanner to
 * index a file, setting the navigation bar colour and toggling keep-screen-on. The application
 * context comes from engine attachment or from registerWith. The activity, which both window calls
 * need, comes from the ActivityAware callbacks or from the registrar. onMethodCall dispatches on
 * the method name and replies once per call; for the scan, the reply is sent only after the
 * scanner finishes.
 */
package com.allator.flutter_common_utils

import android.app.Activity
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar
import java.io.File

class FlutterCommonUtilsPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel

    lateinit var context: Context

    /**
     * Stays unset until onAttachedToActivity, onReattachedToActivityForConfigChanges or
     * registerWith assigns it. A window call before that throws
     * UninitializedPropertyAccessException, which nothing here catches.
     */
    private lateinit var activity: Activity

    /**
     * Bound to the main looper, so replies can be posted back to the platform thread from the
     * scanner callback.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        channel = MethodChannel(
                flutterPluginBinding.binaryMessenger,
                "flutter_common_utils"
        )
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    // Registration through the old Registrar API.
    companion object {

        @JvmStatic
        fun registerWith(registrar: Registrar) {
            val channel = MethodChannel(
                    registrar.messenger(),
                    "flutter_common_utils"
            )
            val instance = FlutterCommonUtilsPlugin()
            instance.context = registrar.context()
            registrar.activity()?.let { instance.activity = it }
            channel.setMethodCallHandler(instance)
        }
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "updatePhoto") {
            val path: String? = call.argument("path")
            // A missing "path" makes !! throw before the scan starts.
            val file: File = File(path!!)
            // The completion callback runs off the main thread, so the reply of 0 is posted
            // through handler rather than sent directly. No MIME types are passed for the scanned
            // path.
            MediaScannerConnection.scanFile(
                    context,
                    arrayOf(file.absolutePath),
                    null
            ) { _, _ ->
                handler.post { result.success(0) }
            }
        } else if (call.method == "setNavigationBarColor") {
            // Reading the value as Number and truncating it to Int accepts both Int and Long from
            // Dart. For example, 0xFF000000 exceeds the Int range, arrives as Long 4278190080 and
            // becomes -16777216, which is opaque black as an ARGB Int.
            val color: Int = call.argument<Number>("color")!!.toInt()
            // Below Lollipop the colour is ignored, but the call still succeeds with null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.window.navigationBarColor = color
            }
            result.success(null)
        } else if (call.method == "screenKeepOn") {
            // Here the whole argument is a bare Boolean rather than a map, so any other payload
            // throws ClassCastException.
            val on = call.arguments as Boolean
            if (on) {
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            result.success(null)
        } else {
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    /**
     * The activity is only available after this callback (or from registerWith's registrar), and
     * the window calls depend on it.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {

    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {

    }
}
