/*
 * Base of the union splash and floating flows: fetch asks the fusionstrategy endpoint for an
 * ordered ad list, and loadNext walks it, showing the first entry whose ggz_name is "saidad"
 * through the subclass's showSaid. When a shown ad fails, the subclass calls loadNext again, which
 * resumes after the last entry tried; once none remain, noAD receives the error passed in last.
 * Network callbacks are posted to the main looper, so parsing, showSaid and noAD run on the main
 * thread.
 */
package com.albenia.saidunion.ad;

import android.os.Handler;
import android.os.Looper;

import com.albenia.saidunion.network.UnionNetClient;
import com.albenia.saidunion.util.ReportUtils;
import com.albenia.saidunion.util.UnionLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开屏与悬浮广告的聚合策略: 向服务端获取策略, 依次尝试其中的SAID广告.
 * 其它媒体暂无开屏与悬浮广告, 跳过.
 */
abstract class StrategyFetch {
    /**
     * Brings UnionNetClient's background-thread callbacks back to the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public JSONArray adList = new JSONArray();//待尝试广告集合
    /**
     * Index of the next entry to try; it only grows, so one instance never tries the same entry
     * twice.
     */
    public int retryIndex;//广告请求尝试索引数
    /**
     * Set by loadNext before showSaid runs, so any report called from a shown ad uses that ad's
     * trackers.
     */
    public JSONObject trackerJo;//当前广告的监测地址

    //展示SAID广告
    abstract void showSaid(JSONObject ad, String codeId);

    abstract void noAD(String platform, int code, String msg);

    void fetch(String adtype) {
        if (!SaidUnionAdManager.getInstance().isInitialized()) {
            noAD("SAID", 30001, "请检查是否初始化,请在初始化成功后调用广告");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("cid", SaidUnionAdManager.getInstance().getCid());
        map.put("adtype", adtype);
        map.put("uuid", ReportUtils.getUuid());
        // The empty body makes this a GET.
        UnionNetClient.getInstance().request(UnionNetClient.baseUrl + "/union/integrate/fusionstrategy?" + UnionNetClient.buildQuery(map), "", null, new UnionNetClient.Callback() {
            @Override
            public void onFailure(int i, Boolean isCache, String res) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        noAD("SAID", 30004, "获取广告时网络错误:错误码=" + i + ",msg=" + res);
                    }
                });
            }

            @Override
            public void onResponse(int i, Boolean isCache, String res) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            UnionLogger.log("fusionstrategy请求结果--->" + res);
                            JSONObject jo = new JSONObject(res);
                            // UnionNetClient calls onResponse only for HTTP 200, so this checks
                            // the server's own code in the body.
                            if (jo.optInt("returncode") == 200) {
                                // A missing data array gives null, which loadNext treats as an
                                // empty list, leading to code 30005.
                                adList = jo.optJSONArray("data");
                                loadNext("SAID", 30005, "无可用广告");
                            } else {
                                noAD("SAID", 30003, "获取广告失败:错误码=" + i + ",msg=" + jo.optString("msg"));
                            }
                        } catch (Exception e) {
                            UnionLogger.log(e.toString());
                            // Text that does not parse as JSON ends here with code 30002.
                            noAD("SAID", 30002, "未知错误:" + e);
                        }
                    }
                });
            }
        });
    }

    //尝试下一个广告, 没有了则报告无广告
    void loadNext(String platform, int code, String msg) {
        // E.g. data [csj, saidad, saidad]: the first call skips index 0 and shows index 1, leaving
        // retryIndex at 2; a failure then shows index 2; a third failure reaches noAD with that
        // failure's platform and code.
        while (adList != null && retryIndex < adList.length()) {
            JSONObject ad = adList.optJSONObject(retryIndex++);
            if ("saidad".equals(ad.optString("ggz_name"))) {
                trackerJo = ad.optJSONObject("trackers");
                report("getreport");
                showSaid(ad, ad.optString("adspaceid"));
                return;
            }
        }
        noAD(platform, code, msg);
    }

    void report(String name) {
        // A missing tracker array becomes an empty list, so nothing is sent.
        List<String> list = ReportUtils.toStringList(trackerJo.optJSONArray(name));
        UnionNetClient.report(list);
    }
}
