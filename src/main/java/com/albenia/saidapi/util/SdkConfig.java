/*
 * Mutable static settings: the ad request URL and the debug switch that SdkLogger reads.
 */
package com.albenia.saidapi.util;

/**
 * SDK设置.
 */
public class SdkConfig {
    // 广告请求地址
    public static String apiUrl = "https://api.example/api/ad";
    public static boolean debug = false;
}
