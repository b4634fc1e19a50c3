package net.talveren.estante.android.satellite.util;

import android.util.Log;

import net.talveren.estante.android.satellite.BuildConfig;

/** Logs under one tag, debug and verbose output only in debug builds. */
public class LogUtil {
    private static final String TAG = "Satellite";

    public static void d(String message) {
        if (BuildConfig.DEBUG) {
            Log.d(TAG, message);
        }
    }

    public static void v(String message) {
        if (BuildConfig.DEBUG) {
            Log.v(TAG, message);
        }
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
