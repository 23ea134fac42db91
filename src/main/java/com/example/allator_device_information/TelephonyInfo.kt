/*
 * Collects the operator code, name and country ISO for both the registered network and the SIM
 * from TelephonyManager into one map.
 */
package com.example.allator_device_information

import android.content.Context
import android.telephony.TelephonyManager

// What TelephonyManager says of the SIM and the network operator.
fun getTelephonyInfo(context: Context): Map<String, Any?> {
  val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
  // mapOf returns a read-only map that keeps these keys in insertion order.
  return mapOf(
    "networkOperator" to telephonyManager.networkOperator,
    "networkOperatorName" to telephonyManager.networkOperatorName,
    "networkCountryIso" to telephonyManager.networkCountryIso,
    "simOperator" to telephonyManager.simOperator,
    "simOperatorName" to telephonyManager.simOperatorName,
    "simCountryIso" to telephonyManager.simCountryIso
  )
}
