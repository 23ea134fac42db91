package com.example.flutter_csj

import android.util.Log

/** Set by init from isDebug: while on, log() writes its message to the log. */
var DEBUG = false

fun log(msg: String) {
    if (DEBUG) {
        Log.d("flutter_csj", msg)
    }
}
