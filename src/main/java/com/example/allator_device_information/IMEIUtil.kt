package com.example.allator_device_information

import android.content.Context
import android.telephony.TelephonyManager

object IMEIUtil {
  // IMEI of the SIM slot; "" when the device has none or refuses it (no READ_PHONE_STATE)
  fun getImeiOnly(context: Context, slot: Int): String {
    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    return try {
      telephonyManager.getImei(slot) ?: ""
    } catch (e: SecurityException) {
      ""
    }
  }
}
