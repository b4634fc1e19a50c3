/*
 * Fetches an ad announcement from the server behind a bare progress bar and returns it to the
 * caller under request 130. onCreate reads the screen and ads types, both defaulting to 1, and
 * calls the API only on a fresh start. On success it re-reads the point balance when the screen
 * type is 2, then finishes with RESULT_OK and extras named as AdsAnnouncementActivity.show
 * expects. A transport error or a non-success answer shows yes/no dialog 33: yes repeats the call,
 * no cancels.
 */
package net.talveren.estante.android.satellite.ads_announcement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.android.volley.Response;

import java.util.Map;

import net.talveren.estante.android.satellite.SatelliteBaseActivity;
import net.talveren.estante.android.satellite.api.ApiErrorInfo;
import net.talveren.estante.android.satellite.api.ApiErrorListener;
import net.talveren.estante.android.satellite.api.api_caller.NormalApiCaller;
import net.talveren.estante.android.satellite.api.ads.AdsAnnouncementRequest;
import net.talveren.estante.android.satellite.api.ads.AdsAnnouncementResponse;
import net.talveren.estante.android.satellite.api.point.PointViewRequest;
import net.talveren.estante.android.satellite.api.point.PointViewResponse;

/**
 * Fetches the announcement image of an ad (screen type 1 before it, 2 after a video, when the
 * server also grants the video's points) behind a progress view, and returns it (request 130)
 * with "adsNextAction" 1 so the application shows AdsAnnouncementActivity. Yes/no 33 on failure.
 */
public class AdsAnnouncementProgressActivity extends SatelliteBaseActivity {

    /**
     * AdsAnnouncementActivity reads its extras under these same keys, so both screens must keep
     * them in step.
     */
    static final String EXTRA_SCREEN_TYPE = "adsScreenType";
    static final String EXTRA_ADS_TYPE = "adsType";
    static final String EXTRA_HIDE_STATUS_BAR = "hideStatusBar";

    protected int mScreenType;
    protected int mAdsType;

    public static void show(Activity activity, int screenType, int adsType, boolean hideStatusBar) {
        Intent intent = new Intent(activity, AdsAnnouncementProgressActivity.class);
        intent.putExtra(EXTRA_SCREEN_TYPE, screenType);
        intent.putExtra(EXTRA_ADS_TYPE, adsType);
        intent.putExtra(EXTRA_HIDE_STATUS_BAR, hideStatusBar);
        activity.startActivityForResult(intent, 130);
    }

    /** Shared by the ad and JumpPlus screens: full screen when the caller hides the status bar. */
    public static void applyStatusBar(Activity activity) {
        // Without the extra, or when it is false, the window keeps its status bar.
        if (activity.getIntent().getBooleanExtra(EXTRA_HIDE_STATUS_BAR, false)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBar(this);
        // A ProgressBar built in code is the whole content view; no layout file is used.
        setContentView(new ProgressBar(this));
        mScreenType = getIntent().getIntExtra(EXTRA_SCREEN_TYPE, 1);
        mAdsType = getIntent().getIntExtra(EXTRA_ADS_TYPE, 1);
        // A restored instance does not send the request again; only a fresh start calls the API.
        if (savedInstanceState == null) {
            callApi();
        }
    }

    protected void callApi() {
        NormalApiCaller<AdsAnnouncementRequest, AdsAnnouncementResponse> caller =
                new NormalApiCaller<>(this, AdsAnnouncementRequest.class,
                        AdsAnnouncementResponse.class, mListener, mErrorListener);
        Map<String, String> params = caller.getParams();
        // Both types go out as decimal strings, for example screen_type=2 and ads_type=1.
        params.put("screen_type", String.valueOf(mScreenType));
        params.put("ads_type", String.valueOf(mAdsType));
        // true adds the saved access_token to the posted params.
        caller.execute(true);
    }

    protected Response.Listener<AdsAnnouncementResponse> mListener =
            new Response.Listener<AdsAnnouncementResponse>() {
        @Override
        public void onResponse(AdsAnnouncementResponse response) {
            // Any result_cd other than "00000" counts as a failure and offers the same retry as a
            // transport error.
            if (!response.isSuccess()) {
                showRetryDialog();
                return;
            }
            if (mScreenType == 2) {
                // The point request is only queued here, so the result below is returned without
                // waiting for the new balance.
                refreshPoint();
            }
            Intent data = new Intent();
            data.putExtra("adsNextAction", 1);
            data.putExtra(EXTRA_ADS_TYPE, mAdsType);
            data.putExtra(EXTRA_SCREEN_TYPE, mScreenType);
            data.putExtra("imageUri", response.data.image_uri);
            // The status-bar flag is passed on so the next screen opens in the same window mode.
            data.putExtra(EXTRA_HIDE_STATUS_BAR, getIntent().getBooleanExtra(
                    EXTRA_HIDE_STATUS_BAR, false));
            setResult(RESULT_OK, data);
            finish();
        }
    };

    protected ApiErrorListener mErrorListener = new ApiErrorListener() {
        @Override
        public void onApiError(ApiErrorInfo error) {
            showRetryDialog();
        }
    };

    protected void showRetryDialog() {
        // No dialog appears once the activity is finishing, for example when an error arrives
        // after the user has left.
        if (!isFinishing()) {
            showYesNoDialog(33, null);
        }
    }

    /** The server granted the video's points: the application re-reads the balance. */
    protected void refreshPoint() {
        // Built on the application context because finish() follows at once; mSatelliteInterface
        // is read only when the answer arrives.
        new NormalApiCaller<>(getApplicationContext(), PointViewRequest.class,
                PointViewResponse.class, new Response.Listener<PointViewResponse>() {
                    @Override
                    public void onResponse(PointViewResponse response) {
                        if (response.isSuccess()) {
                            mSatelliteInterface.setCurrentPoint(response.data.points);
                        }
                    }
                }, new ApiErrorListener() {
                    @Override
                    public void onApiError(ApiErrorInfo error) {
                        // the balance shown stays until the next refresh
                    }
                }).execute(true);
    }

    @Override
    public void onDialogPositiveClick(int what, Bundle bundle) {
        // Yes resends with the same screen and ads types while the progress bar stays up.
        callApi();
    }

    @Override
    public void onDialogNegativeClick(int what, Bundle bundle) {
        // No ends the screen with RESULT_CANCELED and no data intent.
        setResult(RESULT_CANCELED);
        finish();
    }
}
