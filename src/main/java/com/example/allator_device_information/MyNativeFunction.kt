package com.example.allator_device_information

import android.os.Build
import java.math.BigDecimal

object MyNativeFunction {
  // The installed system build's time, in seconds with six decimals as getSystemStartTime gives them.
  fun getSystemLastUpdateTime(): String {
    return BigDecimal(Build.TIME / 1000.0).setScale(6, BigDecimal.ROUND_HALF_UP).toString()
  }
}
