package net.talveren.estante.android.satellite.api.api_caller;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import net.talveren.estante.android.satellite.R;
import net.talveren.estante.android.satellite.api.ApiErrorInfo;
import net.talveren.estante.android.satellite.api.ApiErrorListener;
import net.talveren.estante.android.satellite.api.ApiRequest;
import net.talveren.estante.android.satellite.api.ApiResponse;
import net.talveren.estante.android.satellite.util.SatellitePreferencesUtil;
import net.talveren.estante.android.satellite.util.VolleyUtil;

/**
 * Posts the params (form-encoded) to the API path of Q and hands the JSON answer, parsed into S,
 * to the listener on the main thread. Transport and HTTP errors, and answers that are not JSON of
 * S, go to the error listener.
 */
public class NormalApiCaller<Q extends ApiRequest, S extends ApiResponse> {
    private static final int TIMEOUT_MS = 15000;

    private final Context mContext;
    private final Class<Q> mRequestClass;
    private final Class<S> mResponseClass;
    private final Response.Listener<S> mListener;
    private final ApiErrorListener mErrorListener;
    private final Map<String, String> mParams = new HashMap<>();

    public NormalApiCaller(Context context, Class<Q> requestClass, Class<S> responseClass,
            Response.Listener<S> listener, ApiErrorListener errorListener) {
        mContext = context.getApplicationContext();
        mRequestClass = requestClass;
        mResponseClass = responseClass;
        mListener = listener;
        mErrorListener = errorListener;
    }

    /** The params to post; callers put theirs here before execute. */
    public Map<String, String> getParams() {
        return mParams;
    }

    /** Sends the request; withAccessToken adds the saved access_token. */
    public void execute(boolean withAccessToken) {
        String path;
        try {
            path = mRequestClass.newInstance().getApiPath();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        final Map<String, String> params = new HashMap<>(mParams);
        if (withAccessToken) {
            params.put("access_token", new SatellitePreferencesUtil(mContext).getAccessToken());
        }
        StringRequest request = new StringRequest(StringRequest.Method.POST,
                mContext.getString(R.string.api_base_url) + path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        S response = null;
                        try {
                            response = new Gson().fromJson(json, mResponseClass);
                        } catch (RuntimeException e) {
                            // handled below as a broken answer
                        }
                        if (response == null || response.result_cd == null) {
                            mErrorListener.onApiError(new ApiErrorInfo(-1, "invalid answer"));
                        } else {
                            mListener.onResponse(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        int status = error.networkResponse != null
                                ? error.networkResponse.statusCode : -1;
                        mErrorListener.onApiError(new ApiErrorInfo(status, String.valueOf(error)));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // JSON is UTF-8 whatever charset the header names (Volley's default is Latin-1).
                return Response.success(new String(response.data, Charset.forName("UTF-8")),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // No automatic retry: a repeated POST could use points twice.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        request.setShouldCache(false);
        VolleyUtil.getRequestQueue(mContext).add(request);
    }
}
