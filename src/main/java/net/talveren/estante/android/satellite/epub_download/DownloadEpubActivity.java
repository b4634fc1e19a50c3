/*
 * Shows a downloading message, POSTs the episode id and the saved access token to api/epub through
 * Volley, and writes the response body to the episode's EPUB file path. EpubRequest writes the
 * file off the main thread and then calls onDownloaded, which records the download and returns the
 * same EpisodeDirectionInfo to the caller. Errors go to onDownloadFailed, whose retry dialog calls
 * download again with a new request.
 */
package net.talveren.estante.android.satellite.epub_download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.talveren.estante.android.satellite.R;
import net.talveren.estante.android.satellite.SatelliteBaseActivity;
import net.talveren.estante.android.satellite.util.SatellitePathUtil;
import net.talveren.estante.android.satellite.util.SatellitePreferencesUtil;
import net.talveren.estante.android.satellite.util.VolleyUtil;
import net.talveren.estante.android.satellite.viewer.EpisodeDirectionInfo;

/**
 * Downloads an episode's EPUB (api/epub) to its file and returns the episode (124) for the viewer.
 * Failure: OK dialog 31 on HTTP 500, else yes/no 11 to retry.
 */
public class DownloadEpubActivity extends SatelliteBaseActivity {

    /**
     * One intent key is used both for the incoming info and for the returned result.
     */
    private static final String EXTRA_INFO = "episodeDirectionInfo";

    private EpisodeDirectionInfo mInfo;

    public static void show(Activity caller, EpisodeDirectionInfo info) {
        caller.startActivityForResult(new Intent(caller, DownloadEpubActivity.class)
                .putExtra(EXTRA_INFO, info), 124);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ((TextView) findViewById(R.id.message_text)).setText(R.string.reader_downloading);
        findViewById(R.id.message_button).setVisibility(View.GONE);
        mInfo = getIntent().getParcelableExtra(EXTRA_INFO);
        // savedInstanceState is not checked, so every creation, including a recreated activity,
        // starts a download.
        download();
    }

    private void download() {
        EpubRequest request = new EpubRequest(getString(R.string.api_base_url) + "api/epub",
                SatellitePathUtil.getEpubFilePath(this, mInfo.episodeId));
        request.mParams.put("episode_id", Integer.toString(mInfo.episodeId));
        request.mParams.put("access_token", new SatellitePreferencesUtil(this).getAccessToken());
        // 30 second timeout and zero Volley retries; a retry happens only through dialog 11.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        // Volley keeps no cached copy of the EPUB body.
        request.setShouldCache(false);
        VolleyUtil.getRequestQueue(this).add(request);
    }

    private void onDownloaded() {
        // Records through the shared interface that this episode's EPUB is now on the device,
        // before the caller gets the result.
        mSatelliteInterface.updateEpubDownloadStatus(mInfo.episodeId);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_INFO, mInfo));
        finish();
    }

    private void onDownloadFailed(VolleyError error) {
        // networkResponse is null when no HTTP answer arrived, such as on a timeout or with no
        // connection, or when the file write failed. Those cases get the retry dialog.
        if (error.networkResponse != null && error.networkResponse.statusCode == 500) {
            Bundle args = new Bundle();
            args.putBoolean("closeActivity", true);
            // A 500 answer offers no retry, only the OK dialog.
            showOkDialog(31, args);
        } else {
            showYesNoDialog(11, null);
        }
    }

    @Override
    public void onDialogPositiveClick(int what, Bundle bundle) {
        download();
    }

    @Override
    public void onDialogNegativeClick(int what, Bundle bundle) {
        // Finishing without setResult leaves the caller with RESULT_CANCELED.
        finish();
    }

    /**
     * POSTs the form params and writes the answer to the EPUB file (on Volley's worker thread).
     */
    private class EpubRequest extends Request<Boolean> {

        final Map<String, String> mParams = new HashMap<String, String>();

        private final String mPath;

        EpubRequest(String url, String path) {
            // The error listener passes every Volley failure to onDownloadFailed, including the
            // error that parseNetworkResponse returns.
            super(Method.POST, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onDownloadFailed(error);
                }
            });
            mPath = path;
        }

        @Override
        protected Map<String, String> getParams() {
            // Volley form-encodes these as the POST body, so the keys must be set before the
            // request is queued.
            return mParams;
        }

        @Override
        protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
            // Volley reaches this only for 2xx answers; the whole body is held in memory and
            // written at once.
            byte[] data = response.data;
            File file = new File(mPath);
            // Creates the episode's directory if it is missing; an existing file is overwritten.
            file.getParentFile().mkdirs();
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                // A half-written file is removed so it is not taken for a finished download.
                file.delete();
                return Response.error(new VolleyError(e));
            }
            // The cache entry is null, matching setShouldCache(false).
            return Response.success(true, null);
        }

        @Override
        protected void deliverResponse(Boolean response) {
            // Runs after the file is written; the Boolean carries no information.
            onDownloaded();
        }
    }
}
