/*
 * Switches which of the app's own components is enabled, driven by calls on the "fake_icon" method
 * channel. Either onAttachedToEngine or registerWith sets the context and the call handler.
 * onMethodCall then handles "fake" by disabling every named component and enabling the target
 * through PackageManager, and replies true or an error. The context must be set before any call
 * arrives, because every ComponentName and PackageManager lookup reads it.
 */
package com.allator.fake_icon

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

class FakeIconPlugin : FlutterPlugin, MethodCallHandler {


    private lateinit var channel: MethodChannel
    private lateinit var context: Context

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, "fake_icon")
        context = flutterPluginBinding.applicationContext
        channel.setMethodCallHandler(this)
    }

    // Registration through the old Registrar API.
    companion object {
        
        @JvmStatic
        fun registerWith(registrar: Registrar) {
            val channel = MethodChannel(registrar.messenger(), "fake_icon")
            val instance = FakeIconPlugin()
            instance.context = registrar.context()
            channel.setMethodCallHandler(instance)
        }
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "fake") {
            try {
                // A missing "target" or "all" argument makes !! throw, and the catch turns that
                // into error "001" carrying the exception text.
                val target: String = call.argument("target")!!
                // ComponentName(context, name) pairs the context's package with the given class
                // name, so each name refers to a component inside this app.
                val targetCom = ComponentName(context, target)
                val all: List<String> = call.argument("all")!!
                // Disabling all components first and enabling the target last means the target
                // ends up enabled even when it is also listed in "all". For example, all = [A, B,
                // C] with target = B leaves A and C disabled and B enabled.
                for (name in all) {
                    val com = ComponentName(context, name)
                    disableComponent(com)
                }
                enableComponent(targetCom)
                result.success(true)
            } catch (e: Exception) {
                result.error("001", e.toString(), "")
            }
        } else {
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }


    /**
     * DONT_KILL_APP asks the system not to stop the running app when the setting changes.
     */
    private fun enableComponent(componentName: ComponentName) {
        val packageManager = context.packageManager
        packageManager.setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
        )
    }

    private fun disableComponent(componentName: ComponentName) {
        val packageManager = context.packageManager
        packageManager.setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
        )
    }

}
