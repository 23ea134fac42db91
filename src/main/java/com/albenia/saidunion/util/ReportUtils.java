/*
 * Helpers for the union reports: they turn a tracker JSON array into strings and keep one random
 * device UUID in shared preferences.
 */
package com.albenia.saidunion.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.albenia.saidunion.ad.SaidUnionAdManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

/**
 * 监测上报工具.
 */
public class ReportUtils {

    /**
     * 监测地址列表, 无则为空列表
     */
    public static List<String> toStringList(JSONArray array) {
        List<String> list = new ArrayList<>();
        // A null array gives an empty list, which UnionNetClient.report turns into no requests.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * 设备标识: 首次生成后保存
     */
    public static synchronized String getUuid() {
        // Reads the manager's context, so SaidUnionAdManager.setup must have run first.
        SharedPreferences sp = SaidUnionAdManager.getInstance().context.getSharedPreferences("said_union", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        // The id is generated once and then saved with apply; synchronized stops two first callers
        // in this process from creating different ids.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
