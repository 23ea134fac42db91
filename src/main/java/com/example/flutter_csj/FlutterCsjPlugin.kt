/*
 * Connects a Flutter app to the TTAdSdk ad SDK. Dart calls arrive on the "flutter_csj" channel,
 * and onMethodCall routes them either to SDK setup or to the full-screen and reward video helpers.
 * onAttachedToEngine stores the messenger and view registry, and onAttachedToActivity then uses
 * them to register the banner and splash view factories, so the engine callback must come first.
 * The init call needs the current activity, creates both video helpers and answers Dart only when
 * TTAdSdk.start reports back.
 */
package com.example.flutter_csj

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.example.flutter_csj.view.BannerViewFactory
import com.example.flutter_csj.view.SplashViewFactory

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.platform.PlatformViewRegistry

class FlutterCsjPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    /**
     * Receives calls from Dart; it is assigned in onAttachedToEngine, and reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var sChannel: MethodChannel

    private lateinit var activity: Activity

    private val TAG = "FlutterCsjPlugin"
    private lateinit var messenger: BinaryMessenger
    /**
     * Becomes true only in the TTAdSdk.start success callback, so after a failed start, or while a
     * start is still pending, another init call runs the whole setup again.
     */
    private var inited = false
    private lateinit var platformViewRegistry: PlatformViewRegistry

    /**
     * Created by the init call; until then both are null and the show calls are skipped by the
     * safe calls.
     */
    private var fullScreenVideoAd: FullScreenVideoAd? = null
    private var rewardVideoAd: RewardVideoAd? = null

    companion object {
        /**
         * Static, so every plugin instance shares it; it stays null until registerViewFactory
         * runs, and invokeMethod calls made before then send nothing.
         */
        private var channel: MethodChannel? = null
        /**
         * Bound to the main looper so channel calls and result replies run on the platform thread,
         * as Flutter channels require.
         */
        private var handler = Handler(Looper.getMainLooper())

        @JvmStatic
        fun registerViewFactory(
            registrar: PlatformViewRegistry,
            messenger: BinaryMessenger,
            activity: () -> Activity
        ) {
            // A second channel on the same "flutter_csj" name with no handler set; here it serves
            // only the outgoing calls from invokeMethod.
            channel = MethodChannel(messenger, "flutter_csj")
            registrar.registerViewFactory(
                "flutter_csj/banner_view",
                BannerViewFactory(messenger, activity)
            )

            registrar.registerViewFactory(
                "flutter_csj/splash_view",
                SplashViewFactory(messenger, activity))
        }


        /**
         * Posts to the main thread, so callers on any thread may use it.
         */
        fun invokeMethod(method: String, arguments: Any?) {
            handler.post {
                channel?.invokeMethod(method, arguments)
            }
        }
    }


    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        sChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_csj")
        sChannel.setMethodCallHandler(this)
        platformViewRegistry = flutterPluginBinding.platformViewRegistry
        messenger = flutterPluginBinding.binaryMessenger

    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        sChannel.setMethodCallHandler(null)
    }

    /**
     * 调用Flutter方法时的回调
     */
    override fun onMethodCall(call: MethodCall, result: Result) {

        if (call.method == "init") {
            if (inited) {
                Log.i("CSJ", "CSJ.init has already.")
                // Replies with the same 0 as a fresh successful start, so Dart gets the same
                // answer for a repeat call.
                handler.post {
                    result.success(0)
                }
                return
            }

            // 获取参数参数
            val appID = call.argument<String>("appID")!!
            // Each !! throws NullPointerException when Dart leaves the key out, before any helper
            // or SDK state is touched.
            val allowShowPageWhenScreenLock = call.argument<Boolean>("allowShowPageWhenScreenLock")!!
            val isDebug = call.argument<Boolean>("isDebug")!!
            DEBUG = isDebug


            // Every init that gets past the guard builds new helpers and replaces the earlier
            // ones.
            fullScreenVideoAd = FullScreenVideoAd()
            rewardVideoAd = RewardVideoAd()
            log("init Ad with appID:" + appID + ",isDebug:" + isDebug + ",allowShowPageWhenScreenLock:" + allowShowPageWhenScreenLock)

            // Needs the activity field, which onAttachedToActivity must already have set.
            val appName = activity.getString(R.string.app_name)

            // result is passed on so that the SDK start callback answers it, not this method.
            init(activity, appID, isDebug, appName, allowShowPageWhenScreenLock, result)
        } else if (call.method == "showFullScreenVideoAd") {
            val slotID = call.argument<String>("slotID")!!
            val isPortraitUp = call.argument<Boolean>("isPortraitUp")!!

            // Passes result and the current activity along to the helper that init created.
            fullScreenVideoAd?.show(slotID, result, activity)

        } else if (call.method == "showRewardVideo") {
            val slotID = call.argument<String>("slotID")!!
            val userID = call.argument<String>("userID")!!
            val extra = call.argument<String>("extra")!!

            rewardVideoAd?.show(slotID, userID, extra, result, activity)
        } else {
            result.notImplemented()
        }

    }


    private fun init(
        context: Context,
        appID: String,
        isDebug: Boolean,
        appName: String,
        allowShowPageWhenScreenLock: Boolean,
        result: Result
    ) {


        Log.w("flutter_csj", "init appName " + appName)

        //初始化穿山甲SDK
        TTAdSdk.init(
            context, TTAdConfig.Builder()
                .appId(appID)
                .appName(appName)
                .titleBarTheme(0)
                .allowShowNotify(true)
                .debug(isDebug)
                .directDownloadNetworkType(4, 5, 6)
                .supportMultiProcess(false)
                .build()
        )

        // start runs after init has applied the config; its callbacks answer Dart with success(0)
        // or with an error whose code is the SDK code as a string.
        TTAdSdk.start(object : TTAdSdk.Callback {
            override fun success() {
                Log.i(TAG, "success: " + TTAdSdk.isSdkReady())
                inited = true
                result.success(0)
            }

            override fun fail(code: Int, msg: String) {
                Log.i(TAG, "fail: code = $code msg = $msg")
                result.error(code.toString(), msg, "")

            }
        })
    }


    // ActivityAware
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Runs after onAttachedToEngine, whose stored registry and messenger are used by the
        // registration below.
        activity = binding.activity
        // The factories read this field as they create a view, so a config-change reattach reaches
        // them too.
        registerViewFactory(platformViewRegistry, messenger) { activity }
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // Only the field changes; view factories and video helpers see the new activity the next
        // time they read it.
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
    }
}
