package net.talveren.estante.android.satellite.util;

import android.content.Context;

import java.io.File;

/** Where the app keeps its files. */
public class SatellitePathUtil {

    /** files dir + "epub/<episodeId>.epub". */
    public static String getEpubFilePath(Context context, int episodeId) {
        return new File(new File(context.getFilesDir(), "epub"), episodeId + ".epub").getPath();
    }
}
