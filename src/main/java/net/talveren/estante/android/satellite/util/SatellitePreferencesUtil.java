/*
 * Wraps one private SharedPreferences file with a getter and setter per setting. Setters use
 * apply, so the write reaches disk in the background while later reads in this process already see
 * the new value; getters return a fixed default when a key was never set.
 */
package net.talveren.estante.android.satellite.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings: API tokens, the home layout pattern, the point tab's message and the
 * day of the last login-point call.
 */
public class SatellitePreferencesUtil {
    /**
     * SatelliteDeleteFileUtil removes this file together with every other file in shared_prefs.
     */
    private static final String PREFS_NAME = "satellite";
    /**
     * These key strings are what is stored on disk; renaming one loses the value already saved
     * under it.
     */
    private static final String KEY_ID_TOKEN = "idToken";
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_LAYOUT_PATTERN = "layoutPattern";
    private static final String KEY_POINT_MESSAGE = "pointMessage";
    private static final String KEY_LOGIN_BONUS_DATE = "loginBonusDate";

    private final SharedPreferences mPrefs;

    public SatellitePreferencesUtil(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** "" when none is stored. */
    public String getIdToken() {
        return mPrefs.getString(KEY_ID_TOKEN, "");
    }

    public void setIdToken(String token) {
        mPrefs.edit().putString(KEY_ID_TOKEN, token).apply();
    }

    /** "" when none is stored. */
    public String getAccessToken() {
        return mPrefs.getString(KEY_ACCESS_TOKEN, "");
    }

    public void setAccessToken(String token) {
        mPrefs.edit().putString(KEY_ACCESS_TOKEN, token).apply();
    }

    public int getLayoutPattern() {
        // 0 is the pattern when none was saved, as on a fresh install.
        return mPrefs.getInt(KEY_LAYOUT_PATTERN, 0);
    }

    public void setLayoutPattern(int pattern) {
        mPrefs.edit().putInt(KEY_LAYOUT_PATTERN, pattern).apply();
    }

    public String getPointMessage() {
        return mPrefs.getString(KEY_POINT_MESSAGE, "");
    }

    public void setPointMessage(String message) {
        mPrefs.edit().putString(KEY_POINT_MESSAGE, message).apply();
    }

    public String getLoginBonusDate() {
        return mPrefs.getString(KEY_LOGIN_BONUS_DATE, "");
    }

    /**
     * Stored as given; the format of the day string is up to the caller, and the getter hands it
     * back unchanged.
     */
    public void setLoginBonusDate(String date) {
        mPrefs.edit().putString(KEY_LOGIN_BONUS_DATE, date).apply();
    }
}
