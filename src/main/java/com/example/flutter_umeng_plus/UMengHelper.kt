package com.example.flutter_umeng_plus

import android.app.Activity
import com.umeng.commonsdk.UMConfigure

object UMengHelper {
    var myOaid: String? = null
    var deviceToken: String? = null

    /** App key and channel are null: UMeng reads them from the manifest's meta-data. */
    fun preInit(activity: Activity) {
        UMConfigure.preInit(activity, null, null)
        UMConfigure.getOaid(activity) { myOaid = it }
    }
}
