/*
 * Connects a Flutter app to SaidUnionSdk through one method channel that answers "init", and
 * through three platform view factories that let Dart embed banner, splash and float ad views. The
 * engine attaches first and stores the channel, the view registry and the messenger. Activity
 * attachment then stores the activity and registers the factories, so onAttachedToEngine must
 * already have run. The activity field is shared: init passes it to the SDK, and the factories
 * read it through a lambda each time they build a view.
 */
package com.welmevo.plugins.flutter_said_sdk

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.albenia.saidunion.ad.SaidUnionSdk
import com.welmevo.plugins.flutter_said_sdk.views.BannerViewFactory
import com.welmevo.plugins.flutter_said_sdk.views.FloatViewFactory
import com.welmevo.plugins.flutter_said_sdk.views.SplashViewFactory
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.platform.PlatformViewRegistry

class FlutterSaidSdkPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

  companion object {
    /**
     * The Dart side must create platform views with these exact identifiers. Each factory asks
     * activity for the current activity as it creates a view.
     */
    @JvmStatic
    fun registerViewFactory(registrar: PlatformViewRegistry, messenger: BinaryMessenger, activity: () -> Activity) {
      registrar.registerViewFactory(
              "ti-ding.com/flutter_said_sdk/banner_view",
              BannerViewFactory(messenger, activity)
      )
      registrar.registerViewFactory(
              "ti-ding.com/flutter_said_sdk/splash_view",
              SplashViewFactory(messenger, activity)
      )
      registrar.registerViewFactory(
              "ti-ding.com/flutter_said_sdk/float_view",
              FloatViewFactory(messenger, activity)
      )
    }
  }

  private lateinit var channel : MethodChannel
  private lateinit var activity: Activity
  /**
   * Becomes true only after the SDK reports success; from then on, "init" calls answer "success"
   * without calling the SDK again.
   */
  private var inited = false
  private var TAG = "FlutterSaidSdkPlugin"
  /**
   * Replies to Dart are posted through this main-looper handler, so result methods run on the main
   * thread whatever thread the SDK callback uses.
   */
  private var handler = Handler(Looper.getMainLooper())
  private lateinit var platformViewRegistry: PlatformViewRegistry
  private lateinit var messenger: BinaryMessenger

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // The Dart side must use this exact channel name for its init calls.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ti-ding.com/flutter_said_sdk")
    channel.setMethodCallHandler(this)

    // Kept for onAttachedToActivity, which can register the view factories only once an activity
    // exists.
    platformViewRegistry = flutterPluginBinding.platformViewRegistry
    messenger = flutterPluginBinding.binaryMessenger
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "init") {
      // A repeated init skips the SDK entirely and reports success at once.
      if (inited) {
        Log.i(TAG, "SaidUnionSdk.init has already.")
        try {
          handler.post {
            result.success("success")
          }
        } catch (e: IllegalStateException) {

        }
        return
      }
      var appId: String? = call.argument<String>("appId")
      var debug: Boolean? = call.argument<Boolean>("debug")
      // A missing debug argument counts as false.
      SaidUnionSdk.setDebug(debug ?: false)
      Log.i(TAG, "SaidUnionSdk.init activity is null? = " + (activity === null))
      SaidUnionSdk.init(activity, appId, object : SaidUnionSdk.InitCallback {
        override fun success() {
          // Only the first success callback sets the flag and replies; any later one returns here.
          if (inited) {
            return
          }
          inited = true
          Log.i(TAG, "SaidUnionSdk.init SUCCESS")
          // The reply is posted inside another post, so it runs on a later pass of the main loop
          // rather than inside the SDK callback.
          handler.post {
            try {
              handler.post {
                result.success("success")
              }
            } catch (e: IllegalStateException) {

            }
          }

        }

        override fun fail(i: Int, s: String) {
          Log.e(TAG, "SaidUnionSdk.init FAIL i:" + i + " s:" + s)
          // Once the SDK has succeeded, a later failure sends no reply.
          if (inited) {
            return
          }
          handler.post {
            try {
              handler.post {
                // Failure comes back as a successful result holding "fail", so Dart must check the
                // string rather than catch an error.
                result.success("fail")
              }
            } catch (e: IllegalStateException) {
              
            }
          }
        }
      })
    } else {
      // Any method other than "init" is reported to Dart as not implemented.
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Detaches this handler, so the channel no longer delivers calls to this plugin.
    channel.setMethodCallHandler(null)
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
    // The lambda reads the field on each call instead of capturing the current activity.
    registerViewFactory(platformViewRegistry, messenger) { activity }
  }

  override fun onDetachedFromActivityForConfigChanges() {
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    // The view factories read this field, so views created from now on get the new activity.
    activity = binding.activity
  }

  override fun onDetachedFromActivity() {
  }
}
