/*
 * Static checks used across the SDK: whether a string or a list is null or empty, and whether an
 * Activity exists and is not finishing; isEmptyString just delegates to isEmpty.
 */
package com.albenia.saidapi.util;

import android.app.Activity;

import java.util.List;

/**
 * 判空工具.
 */
public class EmptyChecks {

    public static boolean isUsable(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmptyString(String s) {
        return isEmpty(s);
    }

    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }
}
