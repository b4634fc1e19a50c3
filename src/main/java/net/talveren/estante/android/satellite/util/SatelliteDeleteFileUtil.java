/*
 * Wipes the app's stored data in place: the contents of the files and cache directories, every
 * database, and every preferences file.
 */
package net.talveren.estante.android.satellite.util;

import android.content.Context;

import java.io.File;

/**
 * Deletes the app's local data: files (EPUBs), cache (thumbnails), databases and preferences.
 */
public class SatelliteDeleteFileUtil {
    private final Context mContext;

    public SatelliteDeleteFileUtil(Context context) {
        mContext = context;
    }

    public void deleteAppFiles() {
        deleteChildren(mContext.getFilesDir());
        deleteChildren(mContext.getCacheDir());
        for (String name : mContext.databaseList()) {
            mContext.deleteDatabase(name);
        }
        // Preferences are removed as files on disk; SharedPreferences already loaded in memory
        // keep their values.
        deleteChildren(new File(mContext.getApplicationInfo().dataDir, "shared_prefs"));
    }

    /**
     * Depth first, so a directory's contents go before the directory itself, since File.delete
     * fails on a non-empty directory; listFiles gives null for a plain file, which ends the
     * recursion.
     */
    private void deleteChildren(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteChildren(child);
                child.delete();
            }
        }
    }
}
