/*
 * Exposes the FFMPEGUtils thumbnail and metadata helpers to Dart over the "flutter_video_utils"
 * channel. Arguments are read from the call's map and passed to FFMPEGUtils, and the result is
 * returned within the same call. The file work therefore runs on whichever thread delivers
 * onMethodCall and blocks that thread until it is done.
 */
package com.allator.flutter_video_utils

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

class FlutterVideoUtilsPlugin : FlutterPlugin, MethodCallHandler {

    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        channel = MethodChannel(
                flutterPluginBinding.binaryMessenger,
                "flutter_video_utils"
        )
        channel.setMethodCallHandler(this)
    }

    // Registration through the old Registrar API.
    companion object {
        @JvmStatic
        fun registerWith(registrar: Registrar) {
            val channel = MethodChannel(registrar.messenger(), "flutter_video_utils")
            channel.setMethodCallHandler(FlutterVideoUtilsPlugin())
        }
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "createThumb") {
            val srcPath: String = call.argument("srcPath")!!
            val destPath: String = call.argument("destPath")!!
            // Numeric arguments are read as Number so that both Dart ints and doubles work. Any
            // missing key makes !! throw before FFMPEGUtils runs.
            val minWidth: Float = call.argument<Number>("minWidth")!!.toFloat()
            val minHeight: Float = call.argument<Number>("minHeight")!!.toFloat()
            val quality: Int = call.argument<Number>("quality")!!.toInt()
            val createState: Boolean = FFMPEGUtils.createThumb(
                    srcPath,
                    destPath,
                    minWidth,
                    minHeight,
                    quality
            )
            // Replies true only when the thumbnail was written; failures come back as false, not
            // as a channel error.
            result.success(createState)
        } else if (call.method == "info") {
            val filePath: String = call.argument("filePath")!!
            val map: Map<String, Any?> = FFMPEGUtils.getVideoInfo(filePath)
            // An unreadable file yields an empty map rather than an error. Otherwise the map has
            // the keys rotation, width, size, height, createdAt and duration.
            result.success(map)
        } else {
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
}
