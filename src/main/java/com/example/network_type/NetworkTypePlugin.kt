/*
 * Answers the "networkType" call from Flutter with the name of the active network type, as
 * reported by ConnectivityManager. Both registration paths, the engine binding and the older
 * Registrar, build a fresh NetworkTypePlugin, give it the application context and make that
 * instance the channel handler.
 */
package com.example.network_type

import android.content.Context
import android.net.ConnectivityManager
import androidx.annotation.NonNull
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar
import kotlin.jvm.JvmStatic

class NetworkTypePlugin: FlutterPlugin, MethodCallHandler {
  /**
   * Set only on the instance made during registration, which is the one that handles calls.
   */
  private lateinit var context: Context
  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
      val channel = MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, "network_type")
      // A new instance handles calls, not this one, so this instance's context stays unset.
      channel.setMethodCallHandler(NetworkTypePlugin().also { it.context = flutterPluginBinding.applicationContext })
  }
  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
      if (call.method == "networkType") {
        // The active network's type as Android names it ("WIFI", "MOBILE"), "" without one.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        result.success(cm.activeNetworkInfo?.typeName ?: "")
      } else {
        result.notImplemented()
      }
  }
  /**
   * Nothing is cleared here, so the handler stays on the channel.
   */
  override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
  }
  companion object {
      @JvmStatic
      fun registerWith(@NonNull registrar: Registrar) {
            val channel = MethodChannel(registrar.messenger(), "network_type")
            channel.setMethodCallHandler(NetworkTypePlugin().also { it.context = registrar.context() })
      }
  }
}
