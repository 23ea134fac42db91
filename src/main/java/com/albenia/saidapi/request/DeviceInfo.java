/*
 * Reads the values an ad request sends about the app, device, network and location, each returned
 * as a String. Reads that can fail or yield null go through of, which turns either outcome into an
 * empty string, while plain Build, Locale and display values are returned directly. Display
 * metrics are taken once, at construction, from the activity's resources. getSid keeps one random
 * id per install in shared preferences, and buildDeviceId hashes imei, mac and sid into a stable
 * id.
 */
package com.albenia.saidapi.request;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.albenia.saidapi.ad.SaidApiAdManager;
import com.albenia.saidapi.util.AppUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * 设备信息, 广告请求的参数. A value the device does not give (no permission, no such hardware) is "".
 */
public class DeviceInfo {
    private final Activity activity;
    private final DisplayMetrics metrics;
    private String adType;

    public DeviceInfo(Activity activity) {
        this.activity = activity;
        this.metrics = activity.getResources().getDisplayMetrics();
    }

    /**
     * Catches every Exception, including SecurityException when a permission is missing and
     * NullPointerException from a null link in a call chain; with no active network,
     * getActiveNetworkInfo() is null, getTypeName throws, and "" is returned.
     */
    private static String of(Callable<Object> value) {
        try {
            Object v = value.call();
            return v == null ? "" : String.valueOf(v);
        } catch (Exception e) {
            return "";
        }
    }

    private TelephonyManager telephony() {
        // Looked up afresh on each call; the getters using it go through of, so a missing service
        // gives "".
        return (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private WifiManager wifi() {
        return (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private Location location() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The last known network-provider fix; it may be null, and then getLatitude and
        // getLongitude give "" through of.
        return lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    // 渠道号即应用ID
    public String getAppId() {
        return SaidApiAdManager.getInstance().getChannleId();
    }

    public String getDefaultCodeId() {
        return SaidApiAdManager.getInstance().getChannleId();
    }

    public String getPackageName() {
        return activity.getPackageName();
    }

    public String getAppVersion() {
        return of(() -> activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
    }

    public String getAppName() {
        return of(() -> activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
    }

    public String getOsType() {
        return "android";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getSerialNumber() {
        return Build.SERIAL;
    }

    public String getCpuAbi() {
        // The first entry, the device's most preferred ABI.
        return Build.SUPPORTED_ABIS[0];
    }

    public String getScreenWidth() {
        return String.valueOf(metrics.widthPixels);
    }

    public String getScreenHeight() {
        return String.valueOf(metrics.heightPixels);
    }

    public String getDensity() {
        return String.valueOf(metrics.density);
    }

    // 屏幕尺寸, 英寸
    public String getScreenSize() {
        // Diagonal in inches to one decimal, always with a dot through Locale.US: 1080x1920 at 420
        // dpi on both axes gives hypot(2.571, 4.571) ≈ 5.245, printed 5.2.
        return String.format(Locale.US, "%.1f", Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi));
    }

    public String getOrientation() {
        // Configuration's number: 1 for portrait, 2 for landscape.
        return String.valueOf(activity.getResources().getConfiguration().orientation);
    }

    // phone或tablet
    public String getDeviceType() {
        // Masks the size class out of screenLayout; LARGE and XLARGE give tablet, while SMALL,
        // NORMAL and UNDEFINED give phone.
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }

    public String getNetworkType() {
        // The active network's type name, such as WIFI or MOBILE.
        return of(() -> ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getTypeName());
    }

    public String getCarrier() {
        return of(() -> telephony().getNetworkOperatorName());
    }

    public String getImei() {
        return of(() -> telephony().getDeviceId());
    }

    public String getImsi() {
        return of(() -> telephony().getSubscriberId());
    }

    public String getMac() {
        return of(() -> wifi().getConnectionInfo().getMacAddress());
    }

    public String getSsid() {
        return of(() -> wifi().getConnectionInfo().getSSID());
    }

    public String getBssid() {
        return of(() -> wifi().getConnectionInfo().getBSSID());
    }

    public String getIp() {
        return of(() -> {
            // First non-loopback IPv4 address in interface enumeration order; with none found,
            // null is returned, which of turns into "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
            return null;
        });
    }

    public String getAndroidId() {
        return of(() -> Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    // no OAID provider here
    public String getOaid() {
        return "";
    }

    public String getLatitude() {
        return of(() -> location().getLatitude());
    }

    public String getLongitude() {
        return of(() -> location().getLongitude());
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    public String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public String getUserAgent() {
        return AppUtils.getUserAgent();
    }

    // 开机时间, 秒
    public String getBootMark() {
        // Boot moment as wall-clock seconds: now minus time since boot, e.g. 10,000,000 ms minus
        // 4,000,000 ms gives 6000. Integer division drops the fraction.
        return String.valueOf((System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000);
    }

    // 系统更新时间, 秒
    public String getUpdateMark() {
        // Build.TIME is in milliseconds, divided down to seconds.
        return String.valueOf(Build.TIME / 1000);
    }

    public String getMemorySize() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Total RAM in bytes.
        return String.valueOf(info.totalMem);
    }

    // 本机的安装ID, 第一次生成后保存
    public String getSid(Context context) {
        // The first call stores a random UUID under the key sid, and later calls, across launches,
        // return the same one. apply writes to disk in the background, but the preferences object
        // returns the new value at once.
        SharedPreferences prefs = context.getSharedPreferences("said_sdk", Context.MODE_PRIVATE);
        String sid = prefs.getString("sid", null);
        if (sid == null) {
            sid = UUID.randomUUID().toString();
            prefs.edit().putString("sid", sid).apply();
        }
        return sid;
    }

    public String buildDeviceId(String imei, String mac, String sid) {
        // A name-based (type 3) UUID from the three strings joined without a separator, so equal
        // inputs always give the same id; imei "ab" with mac "c" joins the same as imei "a" with
        // mac "bc".
        return UUID.nameUUIDFromBytes((imei + mac + sid).getBytes()).toString();
    }
}
