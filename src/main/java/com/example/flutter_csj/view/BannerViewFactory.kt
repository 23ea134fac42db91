/*
 * Creates one BannerView per platform view id, on the activity the supplier returns at that
 * moment, passing the creation args decoded by StandardMessageCodec.
 */
package com.example.flutter_csj.view

import android.app.Activity
import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class BannerViewFactory constructor(private val messenger: BinaryMessenger, private val activity: () -> Activity): PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context?, id: Int, args: Any?): PlatformView {
        // Args must be a map or null; anything else throws ClassCastException here.
        val params = args as Map<String, Any>?
        return BannerView(activity(), messenger, id, params)
    }
}
