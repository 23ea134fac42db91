/*
 * Singleton that asks the SDK's own ad server for one ad and reports ad show and click events.
 * loadAd calls buildEncryptedParams, which copies device and app properties into an
 * AdRequestParams, serializes it, ciphers it and wraps it as a JSON "data" field. loadAd then
 * posts that body to SdkConfig.apiUrl, deciphers the "res" field of a "200" reply, and looks up
 * the entry keyed by the slot id. The caller's Handler gets the result as a Message whose obj is
 * the parsed AdvertisementBean, or null on any failure. setupChannel must run first, because
 * getSid reads the stored context and loadAd falls back to the stored channelId.
 */
package com.albenia.saidapi.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.albenia.saidapi.net.AdvertisementBean;
import com.albenia.saidapi.request.AdRequestParams;
import com.albenia.saidapi.request.DeviceInfo;
import com.albenia.saidapi.request.NetClient;
import com.albenia.saidapi.util.AppUtils;
import com.albenia.saidapi.util.CryptoUtils;
import com.albenia.saidapi.util.EmptyChecks;
import com.albenia.saidapi.util.JsonUtils;
import com.albenia.saidapi.util.SdkConfig;
import com.albenia.saidapi.util.SdkLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 广告管理器.
 *
 */
public class SaidApiAdManager {

    /**
     * Stays null until getInstance creates the shared manager.
     */
    public static SaidApiAdManager instance;

    /**
     * Evaluated once, when the class is first loaded, and sent as the User-Agent header of every
     * event report.
     */
    public static String userAgent = AppUtils.getUserAgent();
    /**
     * Replaced on each buildEncryptedParams call, so it holds the device info of the most recent
     * request.
     */
    public DeviceInfo deviceInfo;
    public Context context;
    public String channelId;
    /**
     * Overwritten by every successful loadAd reply; it keeps the previous ad when a request fails.
     */
    public AdvertisementBean advertisement;

    /**
     * Returns a string of the form {"data":"<ciphertext>"}. The request uses KEY_A with
     * toEncryptKey, while replies are read with KEY_B and toDecryptKey.
     */
    private String buildEncryptedParams(Activity activity, final String adType, String codeId) {
        // A fresh DeviceInfo is built from the given activity on every call, rather than being
        // reused.
        deviceInfo = new DeviceInfo(activity);
        deviceInfo.setAdType(adType);

        AdRequestParams r = new AdRequestParams();
        r.setAppId(deviceInfo.getAppId());
        r.setPackageName(deviceInfo.getPackageName());
        r.setAdType(adType);
        r.setAppVersion(deviceInfo.getAppVersion());
        r.setAppName(deviceInfo.getAppName());
        r.setOsType(deviceInfo.getOsType());
        r.setOsVersion(deviceInfo.getOsVersion());
        r.setBrand(deviceInfo.getBrand());
        r.setModel(deviceInfo.getModel());
        r.setScreenWidth(deviceInfo.getScreenWidth());
        r.setScreenHeight(deviceInfo.getScreenHeight());
        r.setDensity(deviceInfo.getDensity());
        r.setNetworkType(deviceInfo.getNetworkType());
        r.setCarrier(deviceInfo.getCarrier());
        r.setLanguage(deviceInfo.getLanguage());
        r.setUserAgent(deviceInfo.getUserAgent());
        r.setIp(deviceInfo.getIp());
        r.setAndroidId(deviceInfo.getAndroidId());
        r.setOrientation(deviceInfo.getOrientation());
        r.setLatitude(deviceInfo.getLatitude());
        r.setLongitude(deviceInfo.getLongitude());
        r.setTimestamp(deviceInfo.getTimestamp());
        r.setSdkVersion(deviceInfo.getSdkVersion());
        r.setDeviceType(deviceInfo.getDeviceType());
        r.setManufacturer(deviceInfo.getManufacturer());
        r.setImsi(deviceInfo.getImsi());
        r.setSerialNumber(deviceInfo.getSerialNumber());
        r.setScreenSize(deviceInfo.getScreenSize());
        r.setCountry(deviceInfo.getCountry());
        r.setTimezone(deviceInfo.getTimezone());

        // A null or empty codeId falls back to DeviceInfo's default. For example, loadAd(activity,
        // handler, type) with no slot id passes null here, so getDefaultCodeId is sent.
        if (codeId != null && !"".equals(codeId)) {
            r.setCodeId(codeId);
        } else {
            r.setCodeId(deviceInfo.getDefaultCodeId());
        }

        r.setSsid(deviceInfo.getSsid());
        r.setBssid(deviceInfo.getBssid());

        // Read once into locals so that the same values are both sent on their own and combined by
        // buildDeviceId.
        String imei = deviceInfo.getImei();
        String mac = deviceInfo.getMac();
        // Uses the context stored by setupChannel, not the activity, so that call must have
        // happened before.
        String sid = deviceInfo.getSid(context);
        r.setImei(imei);
        r.setMac(mac);
        r.setSid(sid);
        r.setOaid(deviceInfo.getOaid());
        r.setDeviceId(deviceInfo.buildDeviceId(imei, mac, sid));
        r.setBootMark(deviceInfo.getBootMark());
        r.setUpdateMark(deviceInfo.getUpdateMark());
        r.setCpuAbi(deviceInfo.getCpuAbi());
        r.setMemorySize(deviceInfo.getMemorySize());

        String param = AdRequestParams.toJson(r);
        try {
            param = CryptoUtils.cipher(param, CryptoUtils.toEncryptKey(CryptoUtils.KEY_A));
            param = "{\"data\":\"" + param + "\"}";
        } catch (Exception e) {
            e.printStackTrace();
            // If ciphering throws, the request is still sent, but with an empty data value instead
            // of the parameters.
            param = "{\"data\":\"\"}";
        }

        return param;
    }

    /**
     * 获得广告管理器的实例
     */
    public static SaidApiAdManager getInstance() {

        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed the outer one from each creating an instance.
        if (instance == null) {
            synchronized (SaidApiAdManager.class) {
                if (instance == null) {
                    instance = new SaidApiAdManager();
                }
            }
        }
        return instance;
    }

    /**
     *
     * @param activity 当前Activity
     * @param mHandler 广告接收消息处理器
     * @param adType 广告类型
     * @param codeId 广告位置ID(可不传)
     */
    public void loadAd(final Activity activity, final Handler mHandler, final String adType, final String... codeId) {
        final Message msg = Message.obtain();
        // An unusable activity makes the method return silently: no request is sent and the
        // handler receives no message.
        if (!EmptyChecks.isUsable(activity)) return;

        // Only the first vararg is used; any further slot ids are ignored.
        String param = buildEncryptedParams(activity, adType, codeId.length > 0 ? codeId[0] : null);
        // Key looked up in the decrypted reply. When no slot id is given, this falls back to the
        // channel id, while the request body fell back to DeviceInfo's default code id, so the two
        // fallbacks come from different sources.
        final String planId = codeId.length > 0 ? codeId[0] : getInstance().getChannleId();

        NetClient.getInstance().post(SdkConfig.apiUrl, param, new NetClient.Callback() {
            @Override
            public void onResponse(int i, Boolean isCache, String res) {
                try {
                    JSONObject jo = new JSONObject(res);
                    // A reply with no "code" makes getString throw, and that path ends in the
                    // catch with a null message.
                    if (jo.getString("code").equals("200")) {
                        String enStr = jo.getString("res");
                        String deStr = CryptoUtils.cipher(enStr, CryptoUtils.toDecryptKey(CryptoUtils.KEY_B));
                        JSONObject jsonObject = new JSONObject(deStr);
                        // A missing planId key makes getString throw into the catch, so a missing
                        // entry and an empty entry both produce a null message.
                        if (EmptyChecks.isEmpty(jsonObject.getString(planId))) {
                            msg.obj = null;
                            msg.setTarget(mHandler);
                        } else {
                            JSONObject dataObject = jsonObject.getJSONObject(planId);
                            SdkLogger.log("返回值：" + dataObject.getString("returncode") + " 广告类型：" + adType);
                            if (dataObject.getString("returncode").equals("200")) {
                                advertisement = (AdvertisementBean) JsonUtils.fromJson(dataObject, AdvertisementBean.class);
                                msg.obj = advertisement;
                                msg.setTarget(mHandler);
                            } else {
                                msg.obj = null;
                                msg.setTarget(mHandler);
                            }
                        }
                    } else {
                        msg.obj = null;
                        msg.setTarget(mHandler);
                    }
                    // The branches above only fill in the message; this single send means each
                    // parsed reply yields one message.
                    msg.sendToTarget();
                } catch (Exception e) {
                    // Any JSON or decipher failure is reported the same way as "no ad": a message
                    // with a null obj.
                    e.printStackTrace();
                    msg.obj = null;
                    msg.setTarget(mHandler);
                    msg.sendToTarget();
                }
            }

            @Override
            public void onFailure(int i, Boolean isCache, String res) {
                // A network failure also sends a null obj, so the handler can't tell failure kinds
                // apart.
                msg.obj = null;
                msg.setTarget(mHandler);
                msg.sendToTarget();
            }
        });
    }

    /**
     *
     * @param context 上下文
     * @param channelId 渠道号
     */
    public void setupChannel(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /**
     * 获取渠道号
     */
    public String getChannleId() {
        // Returns null until setupChannel has stored a channel id.
        return this.channelId;
    }

    /**
     * 上报广告的点击与展示事件到服务端
     */
    public void upLoadAdShowAndClickEvent(final String url) {
        // The headers map is built on the caller's thread; the request then runs on a new thread
        // for each event, and its result is discarded, so failed reports go unnoticed.
        final Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", userAgent);
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetClient.getInstance().get(url, headers);
            }
        }).start();
    }
}
