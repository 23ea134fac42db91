/*
 * Converts a JSONObject to the given class by reparsing its text with Gson.
 */
package com.albenia.saidapi.util;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * JSON转对象.
 */
public class JsonUtils {

    public static Object fromJson(JSONObject json, Class<?> type) {
        return new Gson().fromJson(json.toString(), type);
    }
}
