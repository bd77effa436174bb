/*
 * Sends the aggregate's debug and error messages to the Android log under one tag.
 */
package com.telnodex.zyadaggregate;

import android.util.Log;

public class ZYAGLogger {
    private static final String TAG = "ZYAdAggregate";

    public static void Log(String message) {
        Log.d(TAG, message);
    }

    public static void LogError(String message) {
        Log.e(TAG, message);
    }
}
