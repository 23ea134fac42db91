/*
 * Answers Flutter calls on the "allator_device_information" channel with device facts: boot time,
 * last system update time, IMEI, telephony info and OAID. onAttachedToEngine must run first, as it
 * installs the handler and keeps the application context that the IMEI, telephony and OAID lookups
 * read; onMethodCall then routes each call by method name to one lookup.
 */
package com.example.allator_device_information

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.platform.PlatformViewRegistry
import java.math.BigDecimal
import kotlin.jvm.JvmStatic

class AllatorDeviceInformationPlugin : FlutterPlugin, MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel: MethodChannel
  /**
   * Application context from the engine binding, not an Activity; unset until onAttachedToEngine
   * runs.
   */
  private lateinit var context: Context

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "allator_device_information")
    channel.setMethodCallHandler(this)
    context = flutterPluginBinding.applicationContext
  }

  companion object {
    @JvmStatic
    fun registerViewFactory(registrar: PlatformViewRegistry, messenger: BinaryMessenger, activity: Activity) {
      // Only the activity's application is used; registrar and messenger are ignored.
      DeviceIdentifier.register(activity.application)
    }
  }
  // 系统启动时间点
  fun getSystemStartTime(): String {
    // Wall-clock now minus time since boot gives the boot moment in epoch milliseconds, e.g.
    // 10,000,250 - 2,000,000 = 8,000,250.
    val startTimeMills = System.currentTimeMillis() - SystemClock.elapsedRealtime()
    val startTimeSec = startTimeMills / 1000.0
    // Seconds are kept to six decimals with half-up rounding, so 8000.25 becomes "8000.250000".
    return BigDecimal(startTimeSec).setScale(6, BigDecimal.ROUND_HALF_UP).toString()
  }
  // 系统最近更新时间点
  fun getSystemLastUpdateTime(): String {
    return MyNativeFunction.getSystemLastUpdateTime()
  }

  /**
   * No call arguments are read; any name outside the five listed gets notImplemented.
   */
  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getSystemStartTime") {
      result.success(getSystemStartTime())
    } else if (call.method == "getSystemLastUpdateTime") {
      result.success(getSystemLastUpdateTime())
    } else if (call.method == "getImei") {
      result.success(IMEIUtil.getImeiOnly(context, 0))
    } else if (call.method == "getTelephonyInfo") {
      result.success(getTelephonyInfo(context))
    } else if (call.method == "getOaid") {
      val oaid = DeviceIdentifier.getOAID(context)
      result.success(oaid)
    }
    else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }
}
