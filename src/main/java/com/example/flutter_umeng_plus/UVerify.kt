package com.example.flutter_umeng_plus

import android.app.Activity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.Result
import onekeylogin.OneKeyLogin

/** The bridge to the one-key phone login: each token result goes to Dart as "onTokenResult". */
class UVerify(private val channel: MethodChannel, activity: Activity) {
    private val login = OneKeyLogin(activity) { code, msg, token ->
        channel.invokeMethod("onTokenResult", mapOf("code" to code, "msg" to msg, "token" to token))
    }

    /** Hands the login's methods on; the plugin answers result. */
    fun handlerCallback(call: MethodCall, result: Result) {
        when (call.method) {
            "setAuthSDKInfo" -> login.setAuthSDKInfo(call.argument<String>("secret"))
            "getLoginToken" -> login.getLoginToken(call.argument<Int>("timeout") ?: 0)
        }
    }
}
