package com.example.flutter_umeng_plus

import android.util.Log
import com.umeng.commonsdk.UMConfigure

private var debugOn = false

/** Turns the plugin's log and UMeng's own log on or off. */
fun setDebug(debug: Boolean) {
    debugOn = debug
    UMConfigure.setLogEnabled(debug)
}

fun log(message: String) {
    if (debugOn) {
        Log.d("flutter_umeng_plus", message)
    }
}
