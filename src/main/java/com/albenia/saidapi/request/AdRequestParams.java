/*
 * Collects the ad request's parameters as string pairs under fixed lowercase keys, one setter per
 * key, and toJson renders the whole map as a single JSON object. Setting the same parameter twice
 * keeps the last value. No parameter is required: one never set is absent from the JSON.
 */
package com.albenia.saidapi.request;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 广告请求参数, 键为小写的参数名.
 */
public class AdRequestParams {
    /**
     * The LinkedHashMap keeps each key at the place it was first put; putting a key again replaces
     * its value without moving it.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    /**
     * Static, reading the private map directly, so r must not be null. After setAppId("a") and
     * setAdType("2") the JSON holds "appid":"a" and "adtype":"2".
     */
    public static String toJson(AdRequestParams r) {
        return new JSONObject(r.params).toString();
    }

    public void setAppId(String appId) {
        params.put("appid", appId);
    }

    public void setPackageName(String packageName) {
        params.put("packagename", packageName);
    }

    public void setAdType(String adType) {
        params.put("adtype", adType);
    }

    public void setAppVersion(String appVersion) {
        params.put("appversion", appVersion);
    }

    public void setAppName(String appName) {
        params.put("appname", appName);
    }

    public void setOsType(String osType) {
        params.put("ostype", osType);
    }

    public void setOsVersion(String osVersion) {
        params.put("osversion", osVersion);
    }

    public void setBrand(String brand) {
        params.put("brand", brand);
    }

    public void setModel(String model) {
        params.put("model", model);
    }

    public void setScreenWidth(String screenWidth) {
        params.put("screenwidth", screenWidth);
    }

    public void setScreenHeight(String screenHeight) {
        params.put("screenheight", screenHeight);
    }

    public void setDensity(String density) {
        params.put("density", density);
    }

    public void setNetworkType(String networkType) {
        params.put("networktype", networkType);
    }

    public void setCarrier(String carrier) {
        params.put("carrier", carrier);
    }

    public void setLanguage(String language) {
        params.put("language", language);
    }

    public void setUserAgent(String userAgent) {
        params.put("useragent", userAgent);
    }

    public void setIp(String ip) {
        params.put("ip", ip);
    }

    public void setAndroidId(String androidId) {
        params.put("androidid", androidId);
    }

    public void setOrientation(String orientation) {
        params.put("orientation", orientation);
    }

    public void setLatitude(String latitude) {
        params.put("latitude", latitude);
    }

    public void setLongitude(String longitude) {
        params.put("longitude", longitude);
    }

    public void setTimestamp(String timestamp) {
        params.put("timestamp", timestamp);
    }

    public void setSdkVersion(String sdkVersion) {
        params.put("sdkversion", sdkVersion);
    }

    public void setDeviceType(String deviceType) {
        params.put("devicetype", deviceType);
    }

    public void setManufacturer(String manufacturer) {
        params.put("manufacturer", manufacturer);
    }

    public void setImsi(String imsi) {
        params.put("imsi", imsi);
    }

    public void setSerialNumber(String serialNumber) {
        params.put("serialnumber", serialNumber);
    }

    public void setScreenSize(String screenSize) {
        params.put("screensize", screenSize);
    }

    public void setCountry(String country) {
        params.put("country", country);
    }

    public void setTimezone(String timezone) {
        params.put("timezone", timezone);
    }

    /**
     * DeviceInfo's getAppId and getDefaultCodeId both return the manager's channel id, so when
     * filled from those two, appid and codeid carry the same value.
     */
    public void setCodeId(String codeId) {
        params.put("codeid", codeId);
    }

    public void setSsid(String ssid) {
        params.put("ssid", ssid);
    }

    public void setBssid(String bssid) {
        params.put("bssid", bssid);
    }

    public void setImei(String imei) {
        params.put("imei", imei);
    }

    public void setMac(String mac) {
        params.put("mac", mac);
    }

    public void setSid(String sid) {
        params.put("sid", sid);
    }

    public void setOaid(String oaid) {
        params.put("oaid", oaid);
    }

    /**
     * When this comes from DeviceInfo.buildDeviceId, it is derived from the imei, mac and sid
     * values and changes whenever one of them does.
     */
    public void setDeviceId(String deviceId) {
        params.put("deviceid", deviceId);
    }

    /**
     * DeviceInfo gives bootmark and updatemark in seconds, while its timestamp is in milliseconds.
     */
    public void setBootMark(String bootMark) {
        params.put("bootmark", bootMark);
    }

    public void setUpdateMark(String updateMark) {
        params.put("updatemark", updateMark);
    }

    public void setCpuAbi(String cpuAbi) {
        params.put("cpuabi", cpuAbi);
    }

    public void setMemorySize(String memorySize) {
        params.put("memorysize", memorySize);
    }
}
