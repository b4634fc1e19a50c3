/*
 * Runs the launch API calls one after another, each started from the previous call's success
 * listener: ID token, access token, app info, then contents, notices and links, ending in
 * mFragment.onTaskFinished. Tokens, the point message and the layout pattern go to
 * SatellitePreferencesUtil, contents go to ContentTblOpenHelper, and notices and links go to the
 * application object. A failure stops the chain at a dialog shown by the fragment's activity; the
 * public getIdToken, getAccessToken and checkLayout let the chain restart at a given step. The
 * application context is cast both to SatelliteInterface and to SatelliteApplication.
 */
package net.talveren.estante.android.satellite.loading;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Response;

import net.talveren.estante.android.satellite.SatelliteApplication;
import net.talveren.estante.android.satellite.SatelliteInterface;
import net.talveren.estante.android.satellite.api.ApiErrorInfo;
import net.talveren.estante.android.satellite.api.ApiErrorListener;
import net.talveren.estante.android.satellite.api.ApiRequest;
import net.talveren.estante.android.satellite.api.ApiResponse;
import net.talveren.estante.android.satellite.api.api_caller.NormalApiCaller;
import net.talveren.estante.android.satellite.api.app_info.AppInfoRequest;
import net.talveren.estante.android.satellite.api.app_info.AppInfoResponse;
import net.talveren.estante.android.satellite.api.content.ContentsRequest;
import net.talveren.estante.android.satellite.api.content.ContentsResponse;
import net.talveren.estante.android.satellite.api.links.LinksRequest;
import net.talveren.estante.android.satellite.api.links.LinksResponse;
import net.talveren.estante.android.satellite.api.notice.NoticeRequest;
import net.talveren.estante.android.satellite.api.notice.NoticeResponse;
import net.talveren.estante.android.satellite.api.token.AccessTokenRequest;
import net.talveren.estante.android.satellite.api.token.AccessTokenResponse;
import net.talveren.estante.android.satellite.api.token.IdTokenRequest;
import net.talveren.estante.android.satellite.api.token.IdTokenResponse;
import net.talveren.estante.android.satellite.database.ContentTblOpenHelper;
import net.talveren.estante.android.satellite.util.IdentifierUtil;
import net.talveren.estante.android.satellite.util.LogUtil;
import net.talveren.estante.android.satellite.util.SatellitePreferencesUtil;

/**
 * The launch steps run by LoadingFragment: ID token, access token, app info (update check),
 * then contents (into the DB), notices and links (into the application), then onLoadFinished.
 * A failed step shows OK dialog 2 with "nextAction" 1 (ID token, or an ID token the API refuses)
 * or 2 (access token onwards);
 * MainActivity resumes with getIdToken(true) / getAccessToken(true).
 */
public class InitializeTask {
    private final LoadingFragment mFragment;
    private final Context mContext;
    private final SatellitePreferencesUtil mPrefs;

    InitializeTask(LoadingFragment fragment) {
        mFragment = fragment;
        // The application context outlives the fragment's activity, so preference and database
        // work in late callbacks does not need the activity.
        mContext = fragment.getContext().getApplicationContext();
        mPrefs = new SatellitePreferencesUtil(mContext);
    }

    void start() {
        // 起動のアナリティクス
        ((SatelliteInterface) mContext).saveAnalysisData(1, new Bundle());
        // Not forced, so a saved ID token skips straight to the access-token step.
        getIdToken(false);
    }

    /** force: ask the API even when an ID token is saved. */
    public void getIdToken(boolean force) {
        if (!force && !TextUtils.isEmpty(mPrefs.getIdToken())) {
            getAccessToken(false);
            return;
        }
        String uuid = new IdentifierUtil(mContext).getUUID();
        // With no UUID there is nothing to send: OK dialog 1 is shown without nextAction and the
        // chain stops.
        if (uuid == null) {
            showDialog(false, 1, null);
            return;
        }
        NormalApiCaller<IdTokenRequest, IdTokenResponse> caller = caller(IdTokenRequest.class,
                IdTokenResponse.class, 1, new Response.Listener<IdTokenResponse>() {
                    @Override
                    public void onResponse(IdTokenResponse response) {
                        if (!response.isSuccess()) {
                            // A refused answer and a network error, which gets nextAction 1
                            // through caller, both lead back to this step.
                            showRetryDialog(1);
                            return;
                        }
                        mPrefs.setIdToken(response.data.id_token);
                        // Forced, so an access token saved earlier is replaced by one issued for
                        // the new ID token.
                        getAccessToken(true);
                    }
                });
        caller.getParams().put("uuid", uuid);
        caller.execute(false);
    }

    /** force: ask the API even when an access token is saved. */
    public void getAccessToken(boolean force) {
        if (!force && !TextUtils.isEmpty(mPrefs.getAccessToken())) {
            getAppInfo();
            return;
        }
        // A network error retries from this step (nextAction 2), while a refused answer restarts
        // from the ID token.
        NormalApiCaller<AccessTokenRequest, AccessTokenResponse> caller = caller(
                AccessTokenRequest.class, AccessTokenResponse.class, 2,
                new Response.Listener<AccessTokenResponse>() {
                    @Override
                    public void onResponse(AccessTokenResponse response) {
                        if (!response.isSuccess()) {
                            // The ID token is refused: the retry gets a new one.
                            showRetryDialog(1);
                            return;
                        }
                        mPrefs.setAccessToken(response.data.access_token);
                        getAppInfo();
                    }
                });
        // Read from preferences, so right after the ID-token step this is the token just issued.
        caller.getParams().put("id_token", mPrefs.getIdToken());
        caller.execute(false);
    }

    private void getAppInfo() {
        // App info is requested on every launch, even when both tokens were already saved.
        NormalApiCaller<AppInfoRequest, AppInfoResponse> caller = caller(AppInfoRequest.class,
                AppInfoResponse.class, 2, new Response.Listener<AppInfoResponse>() {
                    @Override
                    public void onResponse(AppInfoResponse response) {
                        if (!checkResult(response)) {
                            return;
                        }
                        // Saved before the update check, so it is stored in all three update
                        // cases.
                        mPrefs.setPointMessage(response.data.point_message);
                        int pattern = response.data.layout_pattern;
                        if (response.data.update == 2) {
                            // 強制アップデート
                            showDialog(true, 12, null);
                        } else if (response.data.update == 1) {
                            // 任意アップデート: 「キャンセル」で checkLayout(pattern)
                            Bundle args = new Bundle();
                            args.putInt("LayoutPattern", pattern);
                            // The pattern goes into the args so the dialog's handler can later
                            // pass it on.
                            showDialog(true, 13, args);
                        } else {
                            // update 0, or any value other than 1 and 2, goes straight on.
                            checkLayout(pattern);
                        }
                    }
                });
        // versionName, or an empty string when it is missing.
        caller.getParams().put("app_version", getAppVersion());
        caller.execute(true);
    }

    /** Saves the layout pattern, then loads contents, notices and links. */
    public void checkLayout(int layoutPattern) {
        // Saved before the contents call, so it stays saved even if that call fails.
        mPrefs.setLayoutPattern(layoutPattern);
        caller(ContentsRequest.class, ContentsResponse.class, 2,
                new Response.Listener<ContentsResponse>() {
                    @Override
                    public void onResponse(ContentsResponse response) {
                        if (checkResult(response)) {
                            // Replaces all stored contents and their episodes in server order;
                            // episodes already downloaded keep their download flag.
                            new ContentTblOpenHelper(mContext).replaceAll(response.data.contents);
                            getNotices();
                        }
                    }
                }).execute(true);
    }

    private void getNotices() {
        caller(NoticeRequest.class, NoticeResponse.class, 2,
                new Response.Listener<NoticeResponse>() {
                    @Override
                    public void onResponse(NoticeResponse response) {
                        if (checkResult(response)) {
                            ((SatelliteApplication) mContext).setNewsList(response.data.notices);
                            getLinks();
                        }
                    }
                }).execute(true);
    }

    private void getLinks() {
        caller(LinksRequest.class, LinksResponse.class, 2,
                new Response.Listener<LinksResponse>() {
                    @Override
                    public void onResponse(LinksResponse response) {
                        if (checkResult(response)) {
                            ((SatelliteApplication) mContext).setLinksList(response.data.links);
                            // Last step: only here does the fragment learn that loading finished.
                            mFragment.onTaskFinished();
                        }
                    }
                }).execute(true);
    }

    /** True on success; else the retry dialog for the access-token step. */
    private boolean checkResult(ApiResponse response) {
        // Every failed result from app info onwards asks for nextAction 2, so a retry restarts at
        // the access-token step, not at the call that failed.
        if (!response.isSuccess()) {
            showRetryDialog(2);
        }
        return response.isSuccess();
    }

    private <Q extends ApiRequest, S extends ApiResponse> NormalApiCaller<Q, S> caller(
            Class<Q> requestClass, Class<S> responseClass, final int nextAction,
            Response.Listener<S> listener) {
        // All steps share this error listener: it logs the status code and message, then shows the
        // retry dialog with the step's nextAction.
        return new NormalApiCaller<>(mContext, requestClass, responseClass, listener,
                new ApiErrorListener() {
                    @Override
                    public void onApiError(ApiErrorInfo error) {
                        LogUtil.d("initialize failed: " + error.statusCode + " " + error.message);
                        showRetryDialog(nextAction);
                    }
                });
    }

    private void showRetryDialog(int nextAction) {
        Bundle args = new Bundle();
        // Every retry uses the same OK dialog 2; only nextAction tells the steps apart.
        args.putInt("nextAction", nextAction);
        showDialog(false, 2, args);
    }

    /** Shown by the hosting activity; nothing when the fragment has no activity. */
    private void showDialog(boolean yesNo, int dlgId, Bundle args) {
        Activity activity = mFragment.getActivity();
        // The test fails when the fragment is detached (null activity) or its activity lacks the
        // dialog interface. The dialog is then dropped and the chain stays stopped.
        if (activity instanceof SatelliteInterface.SatelliteDialogInterface) {
            SatelliteInterface.SatelliteDialogInterface host =
                    (SatelliteInterface.SatelliteDialogInterface) activity;
            if (yesNo) {
                host.showYesNoDialog(dlgId, args);
            } else {
                host.showOkDialog(dlgId, args);
            }
        }
    }

    private String getAppVersion() {
        try {
            String name = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionName;
            // versionName may be null; an empty string is sent instead.
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
