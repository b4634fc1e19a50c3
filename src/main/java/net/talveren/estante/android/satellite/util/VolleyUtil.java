/*
 * Lazily creates one process-wide Volley request queue and one ThumbnailLoader that sends its
 * requests through that queue. Both getters are synchronized on the class, so concurrent first
 * calls still build a single instance, and both hand the application context to what they build.
 */
package net.talveren.estante.android.satellite.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue and thumbnail loader.
 */
public class VolleyUtil {
    private static RequestQueue sRequestQueue;
    private static ThumbnailLoader sThumbnailLoader;

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }

    public static synchronized ThumbnailLoader getThumbnailLoader(Context context) {
        if (sThumbnailLoader == null) {
            // getRequestQueue builds the queue first if needed, so the loader uses the same queue
            // that getRequestQueue returns.
            sThumbnailLoader = new ThumbnailLoader(context.getApplicationContext(), getRequestQueue(context));
        }
        return sThumbnailLoader;
    }
}
