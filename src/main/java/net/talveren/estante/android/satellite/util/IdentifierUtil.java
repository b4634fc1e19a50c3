package net.talveren.estante.android.satellite.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import net.talveren.estante.android.satellite.SatelliteApplication;

/** The user's id on this device: a random UUID made once and kept in its own preferences. */
public class IdentifierUtil {
    private static final String KEY_UUID = "uuid";

    private final SharedPreferences mPrefs;

    public IdentifierUtil(Context context) {
        mPrefs = context.getSharedPreferences(SatelliteApplication.PREFS_IDENTIFIER,
                Context.MODE_PRIVATE);
    }

    /** Null only when the new id could not be saved. */
    public String getUUID() {
        String uuid = mPrefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            if (!mPrefs.edit().putString(KEY_UUID, uuid).commit()) {
                return null;
            }
        }
        return uuid;
    }
}
