package net.talveren.estante.android.satellite.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import net.talveren.estante.android.satellite.R;

/**
 * Loads thumbnails through Volley into image views, one pending request per view.
 */
public class ThumbnailLoader {

    public interface ThumbnailListener {
        void onLoadFailed();

        void onLoadFinished(Bitmap bitmap);
    }

    private final RequestQueue mQueue;
    private final String mBaseUrl;

    public ThumbnailLoader(Context context, RequestQueue queue) {
        mQueue = queue;
        mBaseUrl = context.getString(R.string.api_base_url);
    }

    /**
     * Shows placeholder, then the bitmap at url (relative urls are on the API server) and tells
     * listener. config: decode config of the bitmap, null for ARGB_8888.
     */
    public void setImage(final ImageView imageView, final ThumbnailListener listener, String url,
                         Bitmap placeholder, Bitmap.Config config) {
        cancelRequest(imageView);
        imageView.setImageBitmap(placeholder);
        if (TextUtils.isEmpty(url)) {
            listener.onLoadFailed();
            return;
        }
        if (!url.startsWith("http")) {
            url = mBaseUrl + (url.startsWith("/") ? url.substring(1) : url);
        }
        Request<?> request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                listener.onLoadFinished(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE,
                config != null ? config : Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onLoadFailed();
            }
        });
        request.setTag(imageView);
        mQueue.add(request);
    }

    /** Drops the pending request of imageView, so a late result does not land there. */
    public void cancelRequest(ImageView imageView) {
        mQueue.cancelAll(imageView);
    }
}
