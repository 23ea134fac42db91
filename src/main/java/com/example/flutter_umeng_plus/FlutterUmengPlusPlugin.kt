/*
 * Bridges the Dart channel "flutter_umeng_plus" to Umeng analytics, push registration and a
 * UVerify helper. Attaching to the engine stores the channel in the companion object, so the
 * static invokeMethod can send calls to Dart from anywhere. Every SDK call uses the activity saved
 * on activity attach, so method calls must come after onAttachedToActivity. "init" creates the
 * UVerify instance. Method names not handled here go to UVerify and are then answered with 0.
 */
package com.example.flutter_umeng_plus

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.PushAgent
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class FlutterUmengPlusPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

    /**
     * This is lateinit, so any method call that arrives before an activity is attached throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity
    /**
     * Stays null until "init" runs; before that, the else branch only replies 0.
     */
    private var uVerify: UVerify? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // This assigns the companion's channel, which is shared by all plugin instances, so the
        // most recently attached engine's channel is the one used.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_umeng_plus")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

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

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "preInit" -> {
                UMengHelper.preInit(activity)
                result.success(0)
            }
            "init" -> {
                val appKey = call.argument<String>("appKey")
                val channel = call.argument<String>("channel")
                val pushSecret = call.argument<String>("pushSecret")
                setDebug(call.argument<Boolean>("isDebug") ?: false)
                // the push secret itself is never written to the log
                log("UMConfigure.init: appKey: $appKey channel: $channel pushSecret: ${if (pushSecret != null) "***" else null}")
                UMConfigure.init(activity, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, pushSecret)
                // The token is stored asynchronously by the registration callback, so
                // "deviceToken" returns whatever has been stored at the moment it is asked.
                PushAgent.getInstance(activity).register { UMengHelper.deviceToken = it }
                
                // The class-qualified name is needed because the local val channel shadows the
                // companion field.
                uVerify = UVerify(FlutterUmengPlusPlugin.channel,activity)
                result.success(0)
            }
            "onPageStart" -> {
                // The arguments must be a bare string; a map or null here throws
                // ClassCastException.
                val page = call.arguments as String
                log("MobclickAgent onPageStart $page")
                MobclickAgent.onPageStart(page)
                result.success(0)
            }
            "onPageEnd" -> {
                val page = call.arguments as String
                log("MobclickAgent onPageEnd $page")
                MobclickAgent.onPageEnd(page)
                result.success(0)
            }
            "onProfileSignIn" -> {
                val userID = call.argument<String>("userID")
                val provider = call.argument<String>("provider")
                log("MobclickAgent onProfileSignIn $userID  $provider")
                // A null or empty provider falls back to the single-argument overload.
                if (provider != null && provider.isNotEmpty()) {
                    MobclickAgent.onProfileSignIn(provider, userID)
                } else {
                    MobclickAgent.onProfileSignIn(userID)
                }
                result.success(0)
            }
            "onProfileSignOff" -> {
                log("MobclickAgent onProfileSignOff")
                MobclickAgent.onProfileSignOff()
                result.success(0)
            }
            "onEvent" -> {
                val event = call.argument<String>("event")
                // This is the whole argument map, including the "event" key itself.
                val arguments = call.arguments<Map<String, Any>>()
                log("MobclickAgent onEvent $event $arguments ${arguments?.size}")
                // Size 1 is taken to mean only "event" was sent. For example, {event: "buy"} calls
                // plain onEvent, while {event: "buy", price: 3} calls onEventObject with {price:
                // 3}. Null arguments take the else path with an empty map.
                if (arguments != null && arguments.size == 1) {
                    MobclickAgent.onEvent(activity, event)
                } else {
                    val map = mutableMapOf<String, Any>()
                    arguments?.forEach {
                        if (it.key != "event") {
                            map[it.key] = it.value
                        }
                    }
                    MobclickAgent.onEventObject(activity, event, map)
                }
                // Unlike the other methods, this one replies with an empty list rather than 0.
                result.success(listOf<String>())
            }
            "reportError" -> {
                val error = call.arguments as String
                log("MobclickAgent reportError $error")
                MobclickAgent.reportError(activity, error)
                result.success(0)
            }
            "deviceToken" -> {
                result.success(UMengHelper.deviceToken)
            }
            "_getOaid" -> {
                result.success(UMengHelper.myOaid)
            }
            else -> {
                // UVerify receives the same call and result objects.
                uVerify?.handlerCallback(call,result)
                result.success(0)
            }
        }
    }

    companion object {
        private lateinit var channel: MethodChannel

        /**
         * Posts the call onto the main looper. This throws if no engine has attached yet, because
         * channel is lateinit.
         */
        fun invokeMethod(method: String, arguments: Any?) {
            println("^^^  channel $channel")
            Handler(Looper.getMainLooper()).post {
                channel.invokeMethod(method,arguments)
            }
        }

    }
}
