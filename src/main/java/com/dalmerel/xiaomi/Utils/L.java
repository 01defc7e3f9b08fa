/*
 * Logs one message at error level under a single fixed tag.
 */
package com.dalmerel.xiaomi.Utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class L {

    private static final String TAG = "dalmerel";

    private L() {
    }

    public static void e(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.e(TAG, String.valueOf(msg));
    }
}
