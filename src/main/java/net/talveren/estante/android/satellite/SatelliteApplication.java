/*
 * Application subclass that serves as the app-wide service object behind SatelliteInterface. It
 * answers episode and content lookups from the local database helpers, spends points through an
 * API call and then updates the database, the cached point total and the registered listeners. It
 * turns numeric dialog ids into fixed title and message strings, starts the viewer, download,
 * advertisement and purchase screens, and routes their results back through onActivityResult. It
 * also drives a rewarded video SDK and an interstitial ad, which share one progress dialog and one
 * retry counter. initAdStirAds must run before any ad method, and callAdsAnnouncement must have
 * run before onClose uses the info it stores.
 */
package net.talveren.estante.android.satellite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.ad_stir.videoreward.AdstirVideoReward;
import com.ad_stir.videoreward.AdstirVideoRewardListener;
import com.android.volley.Response;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.bpsinc.android.chogazo.viewer.RWrap;
import jp.bpsinc.android.chogazo.viewer.content.ViewerContents;
import jp.bpsinc.android.chogazo.viewer.content.epub.EpubFile;
import jp.bpsinc.android.chogazo.viewer.content.epub.EpubReader;
import jp.bpsinc.android.chogazo.viewer.content.epub.GuardianEpubReader;
import jp.bpsinc.android.chogazo.viewer.dialog.SimpleOkDialog;
import jp.bpsinc.android.chogazo.viewer.dialog.SimpleYesNoDialog;
import jp.bpsinc.android.guardian.drm.DrmManager;

import net.talveren.estante.android.satellite.ads_announcement.AdsAnnouncementActivity;
import net.talveren.estante.android.satellite.ads_announcement.AdsAnnouncementProgressActivity;
import net.talveren.estante.android.satellite.api.ApiErrorInfo;
import net.talveren.estante.android.satellite.api.ApiErrorListener;
import net.talveren.estante.android.satellite.api.analysis.AnalysisItemData;
import net.talveren.estante.android.satellite.api.api_caller.NormalApiCaller;
import net.talveren.estante.android.satellite.api.content.ContentData;
import net.talveren.estante.android.satellite.api.content.EpisodeData;
import net.talveren.estante.android.satellite.api.notice.NoticeData;
import net.talveren.estante.android.satellite.api.point.PointUseRequest;
import net.talveren.estante.android.satellite.api.point.PointUseResponse;
import net.talveren.estante.android.satellite.database.AnalysisTblOpenHelper;
import net.talveren.estante.android.satellite.database.ContentTblOpenHelper;
import net.talveren.estante.android.satellite.database.EpisodeTblOpenHelper;
import net.talveren.estante.android.satellite.epub_download.DownloadEpubActivity;
import net.talveren.estante.android.satellite.favorite.FavoriteAddActivity;
import net.talveren.estante.android.satellite.jump_plus.JumpPlusProgressActivity;
import net.talveren.estante.android.satellite.jump_plus.PurchaseJumpActivity;
import net.talveren.estante.android.satellite.loading.SendAnalysisDataTask;
import net.talveren.estante.android.satellite.main.LinksData;
import net.talveren.estante.android.satellite.main.LoginBonusDialog;
import net.talveren.estante.android.satellite.main.MainActivity;
import net.talveren.estante.android.satellite.main.MainFragment;
import net.talveren.estante.android.satellite.tutorial.TutorialActivity;
import net.talveren.estante.android.satellite.util.ConnectionUtil;
import net.talveren.estante.android.satellite.util.DateStringUtil;
import net.talveren.estante.android.satellite.util.IdentifierUtil;
import net.talveren.estante.android.satellite.util.SatellitePathUtil;
import net.talveren.estante.android.satellite.viewer.EpisodeDirectionInfo;
import net.talveren.estante.android.satellite.viewer.FxlViewerActivity;
import net.talveren.estante.android.satellite.viewer.PointCheckActivity;
import net.talveren.estante.android.satellite.viewer.ShowContentEndActivity;
import net.talveren.estante.android.satellite.viewer.ShowNextEpisodeActivity;
import net.talveren.estante.android.satellite.viewer.ShowPrevEpisodeActivity;
import net.talveren.estante.android.satellite.viewer.ShowUndeliveredContentsActivity;
import net.talveren.estante.android.satellite.viewer.ShowUnlockContentsActivity;
import net.talveren.reward.sdk.GreeAdsReward;

/**
 * Holds state that lives as long as the process: listeners set by screens, the cached point total,
 * the pending point-use, download and ad-announcement requests, and the ad objects. Every caller
 * reaches the same values through the Application instance.
 */
public class SatelliteApplication extends Application implements SatelliteInterface, AdstirVideoRewardListener {

    /**
     * Path suffix that makes callViewer choose GuardianEpubReader instead of the plain EpubReader.
     */
    private static final String EXT_DRM = ".drm";

    private static final String EXT_EPUB = ".epub";

    public static final String PREFS_IDENTIFIER = "identifier";

    /**
     * Created lazily by setNewsList or getNewsList. The same instance is kept after that, so a
     * list obtained earlier sees later updates.
     */
    protected List<NoticeData> mNewsList;

    protected List<LinksData> mLinksList;

    /**
     * Receives onEpisodeStatusChanged after a successful point use. It may be null, and a later
     * set replaces the previous listener.
     */
    protected DataStatusChangedListener mDataStatusChangedListener;

    protected int mLastReferredContentId;

    /**
     * Notified by setCurrentPoint on every point change. It may be null.
     */
    protected PointChangedListener mPointChangedListener;

    /**
     * Cached point total. It changes only through setCurrentPoint, including after the server
     * reports the total that remains after spending.
     */
    protected int mCurrentPoint;

    /**
     * Request currently being paid for. The point-use response and error listeners read the caller
     * activity and episode from it, so only the most recent usePoint call is tracked.
     */
    protected UsePointInfo mUsePointInfo;

    protected PointCheckActivity.CheckPointInfo mCheckPointInfo;

    /**
     * Written by downloadEpub each time a download screen is started.
     */
    protected DownloadEpubInfo mDownloadEpubInfo;

    /**
     * Written by callAdsAnnouncement. onClose later reads the caller activity from it to start
     * another announcement.
     */
    protected AdsAnnouncementInfo mAdsAnnouncementInfo;

    /**
     * Shared by the video and interstitial paths. Whichever path shows last owns it, and both
     * success and final-failure callbacks dismiss it.
     */
    private ProgressDialog      mProgressDialog;

    /**
     * Created in initAdStirAds. showInterstitialAd and its listener share this one instance.
     */
    private PublisherInterstitialAd publisherInterstitialAd;

    /**
     * Activity passed to initAdStirAds. Ad callbacks use it to get back onto the UI thread and to
     * build the failure alert.
     */
    private Activity mActivity;

    private AdstirVideoReward  mAdstirVideoReward;

    /**
     * Number of reloads attempted after failed loads, shared by the video and interstitial paths.
     * It is reset to 0 once an ad is shown or the retries are used up.
     */
    private int m_ad_loading_retry_count = 0;

    /**
     * Reference time in milliseconds for isOkToLoadVideo, which allows a new load once 60000 ms
     * have passed since this value. showVideoAds sets it 600000 ms in the future, and
     * waitForNextVideo sets it to the current time.
     */
    private long mLastPlayTimeVideo = 0;

    /**
     * Initialises the DRM manager once per process. This runs before any activity, so it is ready
     * before callViewer can give a .drm path to GuardianEpubReader.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        DrmManager.init();
    }

    @Override
    public void setDataStatusChangedListener(DataStatusChangedListener listener) {
        mDataStatusChangedListener = listener;
    }

    /**
     * Finds episodeId in the order returned by getEpisodesInContent and returns the id just before
     * it. For ids [10, 11, 12], 11 gives 10. It returns -1 when the episode is first in that order
     * or is absent.
     */
    @Override
    public int getPrevEpisodeInContent(int contentId, int episodeId) {
        EpisodeTblOpenHelper helper = new EpisodeTblOpenHelper(this);
        List<EpisodeData> episodeList = helper.getEpisodesInContent(contentId);
        // Linear scan. The first matching id wins, so a duplicate later in the list is never
        // reached.
        for (int i = 0; i < episodeList.size(); i++) {
            if (episodeList.get(i).id == episodeId) {
                return i == 0 ? -1 : episodeList.get(i - 1).id;
            }
        }
        return -1;
    }

    /**
     * Mirror of getPrevEpisodeInContent. For ids [10, 11, 12], 11 gives 12, while 12 (the last id)
     * or an unknown id gives -1.
     */
    @Override
    public int getNextEpisodeInContent(int contentId, int episodeId) {
        EpisodeTblOpenHelper helper = new EpisodeTblOpenHelper(this);
        List<EpisodeData> episodeList = helper.getEpisodesInContent(contentId);
        for (int i = 0; i < episodeList.size(); i++) {
            if (episodeList.get(i).id == episodeId) {
                return i == episodeList.size() - 1 ? -1 : episodeList.get(i + 1).id;
            }
        }
        return -1;
    }

    /**
     * Returns the id of the first element of the content's episode list. It returns -1 when the
     * content row is missing or its list is null or empty.
     */
    @Override
    public int getFirstEpisodeInContent(int contentId) {
        ContentTblOpenHelper helper = new ContentTblOpenHelper(this);
        ContentData contentData = helper.get(contentId, true);
        if (contentData != null) {
            if (contentData.episodes != null && contentData.episodes.size() > 0) {
                return contentData.episodes.get(0).id;
            }
        }
        return -1;
    }

    /**
     * Uses the order of getAll(false). For contents [3, 7, 9], 7 gives 9, and 9 or an unknown id
     * gives -1.
     */
    @Override
    public int getNextContentId(int contentId) {
        // contentsデータのリストを取得し、現在のコンテンツのID
        // のデータの一つ後ろのデータのIDを取得する
        ContentTblOpenHelper helper = new ContentTblOpenHelper(this);
        List<ContentData> contentList = helper.getAll(false);
        for (int i = 0; i < contentList.size(); i++) {
            if (contentList.get(i).content_id == contentId) {
                return i < contentList.size() - 1 ? contentList.get(i + 1).content_id : -1;
            }
        }
        return -1;
    }

    /**
     * Returns the stored main field of the content row unchanged, or -1 when there is no row for
     * contentId.
     */
    @Override
    public int getContentDeliveryStatus(int contentId) {
        // Databaseに現在保持しているコンテンツの引渡状況を取得する
        ContentTblOpenHelper helper = new ContentTblOpenHelper(this);
        ContentData data = helper.get(contentId, false);
        return data != null ? data.main : -1;
    }

    /**
     * A missing episode row counts as not viewable rather than raising an error.
     */
    @Override
    public boolean isEpisodeEnable(int episodeId) {
        // エピソードが閲覧可能かどうかを取得する
        EpisodeTblOpenHelper helper = new EpisodeTblOpenHelper(this);
        EpisodeData data = helper.getEpisode(episodeId);
        return data != null ? data.view_enabled : false;
    }

    /**
     * Rejects a null info before opening PointCheckActivity. The info object is handed over
     * unchanged.
     */
    @Override
    public void checkPoint(Activity callerActivity, PointCheckActivity.CheckPointInfo info) {
        if (info == null) {
            throw new IllegalArgumentException("CheckPointInfo is null.");
        }
        PointCheckActivity.show(callerActivity, info);
    }

    /**
     * Reads the row, sets view_enabled and writes the whole row back. An unknown episodeId changes
     * nothing.
     */
    @Override
    public void updateEpisodeEnabled(int episodeId) {
        // エピソードの可読フラグをtrueに更新する
        EpisodeTblOpenHelper helper = new EpisodeTblOpenHelper(this);
        EpisodeData data = helper.getEpisode(episodeId);
        if (data != null) {
            data.view_enabled = true;
            helper.updateRow(data);
        }
    }

    /**
     * Maps dlgId to a message resource and shows a single-button dialog. The title is always
     * dialog_title and the button label comes from the viewer library's string resources. For
     * example, dlgId 4 shows messageDlgPointInSufficient. Ids 35 and 36 share one message. The
     * same dlgId is passed to SimpleOkDialog, so the dialog can be told apart when it reports
     * back.
     */
    @Override
    public void showOkDialog(FragmentActivity callerActivity, int dlgId, Bundle argument) {
        FragmentManager fm = callerActivity.getSupportFragmentManager();
        String title = getString(R.string.dialog_title);
        String positive = getString(RWrap.string.viewer_dlg_btn_positive);
        int messageId;
        switch (dlgId) {
            case 1:
                messageId = R.string.messageDlgUserUuid;
                break;
            case 2:
                messageId = R.string.messageDlgNetworkError;
                break;
            case 3:
                messageId = R.string.messageDlgEpisodeExpired;
                break;
            case 4:
                messageId = R.string.messageDlgPointInSufficient;
                break;
            case 9:
                messageId = R.string.messageDlgPointError;
                break;
            case 10:
                messageId = R.string.messageDlgNextContentIsNone;
                break;
            case 12:
                messageId = R.string.messageDlgForceUpdate;
                break;
            case 14:
                messageId = R.string.messageDlgFavoriteOrientationError;
                break;
            case 15:
                messageId = R.string.messageDlgFavoriteOutsideError;
                break;
            case 18:
                messageId = R.string.messageDlgFavoritePointAdded;
                break;
            case 19:
                messageId = R.string.messageDlgFavoritePointNotAdded;
                break;
            case 21:
                messageId = R.string.jump_plus_connect_failure;
                break;
            case 22:
                messageId = R.string.messageDlgSyncJumpPlusError;
                break;
            case 34:
                messageId = R.string.messageDlgJumpPlusNotSignin;
                break;
            case 23:
                messageId = R.string.messageDlgPurchaseCofirmation;
                break;
            case 24:
                messageId = R.string.messageDlgPurchaseConfirmationError;
                break;
            case 26:
                messageId = R.string.message_send_success;
                break;
            case 31:
                messageId = R.string.messageDlgEpubDownload500;
                break;
            case 35:
                messageId = R.string.messageDlgVideoAdsNotAvailable;
                break;
            case 36:
                messageId = R.string.messageDlgVideoAdsNotAvailable;
                break;
            case 32:
                messageId = R.string.messageDlgApiFailed500;
                break;

            // Any id without a case, such as 5, throws instead of showing an empty dialog.
            default:
                throw new IllegalArgumentException(String.format("showOkDialog:dlgID=%d", dlgId));
        }
        String message = getString(messageId);
        // A null argument is replaced with an empty Bundle, so the dialog always receives a
        // non-null argument.
        SimpleOkDialog.show(dlgId, fm, title, message, positive, argument != null ? argument
                : new Bundle());
    }

    /**
     * Shows a two-button dialog whose answer goes to the caller activity, which is why the caller
     * must implement YesNoListener. Buttons default to OK and Cancel, and several ids relabel the
     * positive button as retry or update.
     */
    @Override
    public void showYesNoDialog(FragmentActivity callerActivity, int dlgId, Bundle argument) {
        if (!(callerActivity instanceof SimpleYesNoDialog.YesNoListener)) {
            throw new IllegalArgumentException(
                    "showYesNoDialog:activity is not implement YesNoListener");
        }
        SimpleYesNoDialog.YesNoListener listener = (SimpleYesNoDialog.YesNoListener) callerActivity;
        FragmentManager fm = callerActivity.getSupportFragmentManager();
        String title = getString(R.string.dialog_title);
        String positive = getString(R.string.button_ok);
        String negative = getString(R.string.button_cancel);
        int messageId;
        // Example: dlgId 6 shows messageDlgPointUseError with buttons retry and cancel. dlgId 12
        // changes both labels, to update and finish. Unknown ids throw IllegalArgumentException.
        switch (dlgId) {
            case 2:
                messageId = R.string.messageDlgNetworkError;
                positive = getString(R.string.button_retry);
                break;
            case 5:
                messageId = R.string.messageDlgPointUse;
                break;
            case 6:
                messageId = R.string.messageDlgPointUseError;
                positive = getString(R.string.button_retry);
                break;
            case 7:
                messageId = R.string.messageDlgEpubDownload;
                break;
            case 11:
                messageId = R.string.messageDlgDownloadEpubFailed;
                positive = getString(R.string.button_retry);
                break;
            case 12:
                messageId = R.string.messageDlgForceUpdate;
                positive = getString(R.string.button_update);
                negative = getString(R.string.button_finish);
                break;
            case 13:
                messageId = R.string.messageDlgConfirmUpdate;
                positive = getString(R.string.button_update);
                break;
            case 16:
                messageId = R.string.messageDlgFavoriteAdd;
                break;
            case 17:
                messageId = R.string.messageDlgFavoritePointError;
                break;
            case 22:
                messageId = R.string.messageDlgSyncJumpPlusError;
                positive = getString(R.string.button_retry);
                break;
            case 28:
                messageId = R.string.messageDlgConfirmJumpPlus;
                break;
            case 29:
                messageId = R.string.messageDlgConfirmExternalLink;
                break;
            case 30:
                messageId = R.string.messageDlgConfirmExternalApp;
                break;
            case 25:
                messageId = R.string.button_send_confirm;
                positive = getString(R.string.button_send);
                break;
            case 27:
                messageId = R.string.message_send_failure;
                positive = getString(R.string.button_retry);
                break;
            case 33:
                messageId = R.string.messageDlgVideoAdsPointError;
                positive = getString(R.string.button_retry);
                break;
            case 37:
                messageId = R.string.messageDlgConfirmExternalLink;
                break;

            default:
                throw new IllegalArgumentException(String.format("showYesNoDialog dlgId=%d", dlgId));
        }
        String message = getString(messageId);
        // As in showOkDialog, a null argument becomes an empty Bundle before the dialog is shown.
        SimpleYesNoDialog.show(dlgId, fm, title, message, positive, negative, argument != null
                ? argument : new Bundle(), listener);
    }

	/**
	 * Passes the argument to LoginBonusDialog exactly as received, without the empty-Bundle
	 * substitution the other dialog helpers apply.
	 */
	@Override
	public void showLoginBonusDialog(FragmentActivity callerActivity, int dlgId, Bundle argument) {
		FragmentManager fm = callerActivity.getSupportFragmentManager();
		LoginBonusDialog.show(fm, argument);
	}

	/**
	 * Spends points for one episode. The caller activity must implement PointUseCompleteListener
	 * for the success path. On failure it must also implement SatelliteDialogInterface, because
	 * the listeners below show their dialogs through it.
	 */
	@Override
    public void usePoint(UsePointInfo info) {
        if (!(info.mCallerActivity instanceof PointUseCompleteListener)) {
            throw new IllegalStateException(
                    "usePoint : caller Activity is not instance of PointUseCompleteListener");
        }

        if (info == null) {
            throw new IllegalArgumentException("UsePointInfo is null.");
        }
        // Stored before the request is sent, because the asynchronous listeners read the episode
        // and activity from this field rather than from the call.
        mUsePointInfo = info;
        // APIを呼びポイントを消費する
        NormalApiCaller<PointUseRequest, PointUseResponse> apiCaller = new NormalApiCaller<PointUseRequest, PointUseResponse>(
                this, PointUseRequest.class, PointUseResponse.class, mPointUseListener,
                mPointUseErrorListener);
        Map<String, String> params = apiCaller.getParams();
        // The only request parameter set here is the target episode id, taken from the direction
        // info.
        params.put("episode_id", Integer.toString(info.mEpisodeDirectionInfo.episodeId));
        apiCaller.execute(true);
    }

    /**
     * Success path, in this order: store the new total (notifying mPointChangedListener), mark the
     * episode readable in the database, notify mDataStatusChangedListener, then tell the caller
     * activity that the point use is complete. Doing the database update first means the caller
     * reads the updated state.
     */
    protected Response.Listener<PointUseResponse> mPointUseListener = new Response.Listener<PointUseResponse>() {

        @Override
        public void onResponse(PointUseResponse response) {
            // A response that arrives but reports failure is handled here, separately from
            // transport errors, which go to mPointUseErrorListener.
            if (response.isSuccess()) {
                // ユーザーの所有ポイント数を更新する
                setCurrentPoint(response.data.total_points);
                // エピソードを可読に更新する
                updateEpisodeEnabled(mUsePointInfo.mEpisodeDirectionInfo.episodeId);
                if (mDataStatusChangedListener != null) {
                    mDataStatusChangedListener.onEpisodeStatusChanged(
                            mUsePointInfo.mEpisodeDirectionInfo.contentId,
                            mUsePointInfo.mEpisodeDirectionInfo.episodeId);
                }
                ((PointUseCompleteListener) mUsePointInfo.mCallerActivity).onPointUseComplete();
            } else {
                // Failure dialogs need SatelliteDialogInterface on the caller, so any other
                // activity type is rejected with IllegalStateException.
                if (!(mUsePointInfo.mCallerActivity instanceof SatelliteDialogInterface)) {
                    throw new IllegalStateException(
                            "callActivity is not instanceof SatelliteDialogInterface");
                }
                SatelliteDialogInterface callActivity = (SatelliteDialogInterface) mUsePointInfo.mCallerActivity;
                // Failure handling: an expired episode shows dialog 3, and result code "40003"
                // shows dialog 4. Both pass the close flag from createActivityCloseArgument. Any
                // other code offers dialog 6, which showYesNoDialog labels with a retry button.
                if (response.isEpisodeExpired()) {
                    // 提供時間切れの表示を行う
                    callActivity.showOkDialog(3,
                            createActivityCloseArgument());
                } else {
                    // ポイント不足の場合はメッセージ表示後元の画面に戻る
                    if (response.result_cd.equals("40003")) {
                        callActivity.showOkDialog(
                                4,
                                createActivityCloseArgument());
                    } else {
                        callActivity.showYesNoDialog(6, null);
                    }
                }
            }
        }
    };

    /**
     * Transport or API errors always take the retry route (yes/no dialog 6), whatever the error
     * detail.
     */
    protected ApiErrorListener mPointUseErrorListener = new ApiErrorListener() {

        @Override
        public void onApiError(ApiErrorInfo error) {
            if (!(mUsePointInfo.mCallerActivity instanceof SatelliteDialogInterface)) {
                throw new IllegalStateException(
                        "callActivity is not instanceof SatelliteDialogInterface");
            }
            SatelliteDialogInterface callActivity = (SatelliteDialogInterface) mUsePointInfo.mCallerActivity;
            callActivity.showYesNoDialog(6, null);
        }
    };

    /**
     * Builds the argument Bundle with closeActivity set to true. It is passed to showOkDialog for
     * the expired and insufficient-points dialogs.
     */
    protected Bundle createActivityCloseArgument() {
        Bundle args = new Bundle();
        args.putBoolean("closeActivity", true);
        return args;
    }

    @Override
    public int getEpubDownloadStatus(int episodeId) {
        // 端末にエピソードのEPUBが保存されているかを取得する
        // ・未ダウンロードの場合 0
        // ・更新が必要な場合 1
        // ・最新のEPUBの場合 2
        EpisodeTblOpenHelper helper = new EpisodeTblOpenHelper(this);
        // 本体が存在しない場合は未ダウンロードを返す
        EpisodeData data = helper.getEpisode(episodeId);
        // Status 0 is returned when the episode is not in the database, the database says not
        // downloaded or the file is missing from storage. For example, download=true with the file
        // present and epubUpdate=true gives 1. The same with epubUpdate=false gives 2.
        if (data == null || !data.download || checkEpubFile(episodeId) == false) {
            return 0;
        }
        return data.epubUpdate ? 1 : 2;
    }

    /**
     * Checks only that a file exists at the path from SatellitePathUtil. The same path is later
     * opened by callViewer. A present but incomplete file still counts as present.
     */
    public boolean checkEpubFile(int episodeId) {
        String epubFile = SatellitePathUtil.getEpubFilePath(this, episodeId);
        return new File(epubFile).exists();
    }

    /**
     * Rejects a null info, stores it in mDownloadEpubInfo and starts the download screen with the
     * caller activity and direction info.
     */
    @Override
    public void downloadEpub(DownloadEpubInfo info) {
        if (info == null) {
            throw new IllegalArgumentException("DownloadEpubInfo is null.");
        }
        mDownloadEpubInfo = info;
        // EPUBダウンロードを行う
        DownloadEpubActivity.show(info.mCallerActivity, info.mEpisodeDirectionInfo);
    }

    @Override
    public void updateEpubDownloadStatus(int episodeId) {
        // エピソードの最新もしくはダウンロード済みフラグを更新する
        EpisodeTblOpenHelper helper = new EpisodeTblOpenHelper(this);
        EpisodeData data = helper.getEpisode(episodeId);
        // Marks the episode as downloaded and current at once, so getEpubDownloadStatus returns 2
        // while the file exists. Unknown episode ids are ignored, as in updateEpisodeEnabled.
        if (data != null) {
            data.download = true;
            data.epubUpdate = false;
            helper.updateRow(data);
        }
    }

    /**
     * Opens the episode file in FxlViewerActivity. The reader class is chosen by file suffix, and
     * the book class is EpubFile in both cases. The viewer is started for result with request code
     * 123, which onActivityResult handles.
     */
    @Override
    public void callViewer(Activity callActivity, EpisodeDirectionInfo episodeDirectionInfo) {
        if (callActivity == null) {
            throw new IllegalArgumentException("callerActivity is null.");
        }
        if (episodeDirectionInfo == null) {
            throw new IllegalArgumentException("EpisodeDirectionInfo is null.");
        }

        String epubPath = SatellitePathUtil.getEpubFilePath(this, episodeDirectionInfo.episodeId);
        Intent intent = new Intent(this, FxlViewerActivity.class);
        ViewerContents contents = new ViewerContents();
        contents.setPath(epubPath);

        // Example: a path ending in ".drm" gets GuardianEpubReader, and any other suffix gets
        // EpubReader.
        if (epubPath.endsWith(EXT_DRM)) {
            contents.setReaderClassName(GuardianEpubReader.class.getName());
            contents.setBookClassName(EpubFile.class.getName());
        } else {
            contents.setReaderClassName(EpubReader.class.getName());
            contents.setBookClassName(EpubFile.class.getName());
        }
        contents.setReaderOption(null);

        Bundle extras = new Bundle();
        extras.putSerializable("INTENT_KEY_CONTENTS", contents);
        extras.putParcelable("episodeDirectionInfo", episodeDirectionInfo);
        intent.putExtras(extras);
        // The tutorial check runs after the viewer has been started, on the same caller activity.
        callActivity.startActivityForResult(intent, 123);
        // 初回閲覧時の操作説明
        TutorialActivity.showTutorialIfNecessary(callActivity, TutorialActivity.TUTORIAL_TYPE.VIEWER);
    }

    /**
     * Adds the current time under "datetime" in info.mArgs, then opens FavoriteAddActivity with
     * those args. This changes the caller's Bundle.
     */
    @Override
    public void addFavorite(FavoriteAddInfo info) {
        // お気に入り追加時の現在時刻の取得
        String datetime = createDateTimeString();
        info.mArgs.putString("datetime", datetime);
        FavoriteAddActivity.showFavoriteAddActivity(info.mCallerActivity, info.mArgs);
    }

    /**
     * Formats the current moment with DateStringUtil. saveAnalysisData and addFavorite use this
     * same value format.
     */
    @Override
    public String createDateTimeString() {
        Date date = new Date();
        return DateStringUtil.createDateTimeString(date);
    }

    /*************************************************************************
     *
     * 広告セクション
     *
     *************************************************************************/

    protected void showVideoAds(Activity callActivity) {
    	// Does nothing while a progress dialog is still showing, so repeated taps do not start
    	// parallel loads. If the SDK already has an ad ready, onLoad(0) is called directly;
    	// otherwise load() is requested and the SDK later calls onLoad or onFailed.
    	if( mProgressDialog == null || mProgressDialog.isShowing() == false) {
	        mProgressDialog = new ProgressDialog(callActivity);
	        mProgressDialog.setMessage(callActivity.getString(R.string.messageDlgProgressVideoAdLoading));
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.show();
	        // mAdstirVideoReward comes from initAdStirAds, which must have run before this point.
	        if( mAdstirVideoReward.canShow() ) {
	        	onLoad(0);
	        } else {
	        	mAdstirVideoReward.load();
	        }
	        //------------------------------------------------
	        // 10分間、次の動画ロードを待たせる
	        //------------------------------------------------
	        mLastPlayTimeVideo = System.currentTimeMillis()+600000;//10m
    	}
    }

    /**
     * Posts the offer wall launch to the UI thread, because onActivityResult may call this from
     * any flow. The user id comes from IdentifierUtil, and mediaId is parsed from a constant
     * string.
     */
    protected void showOfferWall(final Activity callActivity) {
    	callActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int mediaId = Integer.parseInt("0");
				IdentifierUtil identifierUtil = new IdentifierUtil(SatelliteApplication.this);
				String identifierUUID = identifierUtil.getUUID();
				GreeAdsReward.showOfferwallFully(callActivity, mediaId, identifierUUID);
			}
		});
    }

    /**
     * Stores the caller and status-bar choice for onClose, then opens the progress screen. A
     * network connection is required only when adsType is 1; other types open the screen even when
     * offline.
     */
    @Override
    public void callAdsAnnouncement(Activity callActivity, int screenType, int adsType, boolean hideStatusBar) {
        //----------------------------
        //     現在のネットワーク状態
        //----------------------------
        if (ConnectionUtil.isNetworkConnected(callActivity) || adsType != 1) {
            mAdsAnnouncementInfo = new AdsAnnouncementInfo();
            mAdsAnnouncementInfo.mCallerActivity = callActivity;
            mAdsAnnouncementInfo.mHideStatusBar = hideStatusBar;
            AdsAnnouncementProgressActivity.show(callActivity, screenType, adsType, hideStatusBar);
        }
    }

    /**
     * Called from onActivityResult when the progress screen reports adsNextAction 1. It passes
     * through the extras that screen returned.
     */
    protected void showAdsAnnouncement(Activity callActivity, int screenType, int adsType,
            String imageUrl, boolean hideStatusBar) {
        AdsAnnouncementActivity.show(callActivity, screenType, adsType, imageUrl, hideStatusBar);
    }

    /**
     * Starts the progress screen for the purchase flow with the access-token and status-bar flags.
     */
    @Override
    public void callPurchaseJump(Activity callActivity, boolean isAccessToken,
            boolean hideStatusBar) {
        // loading画面を出して、処理を行う
        JumpPlusProgressActivity.show(callActivity, isAccessToken, hideStatusBar);
    }

    /**
     * Dispatches results from the screens this class starts. It returns true when a follow-up
     * action was started here and false otherwise, including unknown request codes. Local
     * variables declared in one case (nextAction, episodeDirectionInfo, info, downloadInfo, next)
     * are reused by later cases, because a switch body is one scope. Removing or moving an earlier
     * declaration therefore breaks later cases.
     */
    @Override
    public boolean onActivityResult(Activity callActivity, int requestCode, int resultCode,
            Intent data) {
        Bundle extras = null;
        if (data != null) {
            extras = data.getExtras();
        }

        // requestCodeに応じた処理を行う
        switch (requestCode) {
            // Viewer result. The main screen refresh runs first and requires callActivity to be
            // MainActivity, otherwise it throws.
            case 123:
                // 本棚画面以外はMainActivityではないので共通処理できない
                checkMainScreenRefresh(callActivity);

                // A viewer that closes without an OK result or extras triggers an upload of the
                // stored analysis data instead of any navigation.
                if (resultCode != Activity.RESULT_OK || extras == null) {
                    // Analysisデータを送信する
                    SendAnalysisDataTask task = new SendAnalysisDataTask(this);
                    task.start();
                    break;
                }
                // ビューア終了時のエピソード表示処理
                int nextAction = extras.getInt("epubNextAction", 0);
                // epubNextAction 1 downloads the given episode and 2 reopens the viewer on it. Any
                // other value starts nothing, but the case still returns true.
                if (nextAction == 1) {
                    // 指定のエピソードのダウンロード処理を開始する
                    EpisodeDirectionInfo episodeDirectionInfo = extras
                            .getParcelable("episodeDirectionInfo");
                    // Both the download and viewer paths cast the caller to FragmentActivity, so
                    // this result must come back to one.
                    DownloadEpubInfo info = new DownloadEpubInfo((FragmentActivity) callActivity,
                            episodeDirectionInfo);
                    downloadEpub(info);
                } else if (nextAction == 2) {
                    EpisodeDirectionInfo episodeDirectionInfo = extras
                            .getParcelable("episodeDirectionInfo");
                    callViewer(callActivity, episodeDirectionInfo);
                }
                return true;
            // OK result with extras: open the returned episode in the viewer.
            case 124:
                if (resultCode != Activity.RESULT_OK || extras == null) {
                    break;
                }
                // 指定のエピソードをビューアで開く
                EpisodeDirectionInfo episodeDirectionInfo = extras
                        .getParcelable("episodeDirectionInfo");
                callViewer(callActivity, episodeDirectionInfo);
                return true;
            // OK result with extras: start the download for the returned episode.
            case 128:
                if (resultCode != Activity.RESULT_OK || extras == null) {
                    break;
                }
                // 指定のエピソードのダウンロード処理を開始する
                EpisodeDirectionInfo info = extras.getParcelable("episodeDirectionInfo");
                DownloadEpubInfo downloadInfo = new DownloadEpubInfo(
                        (FragmentActivity) callActivity, info);
                downloadEpub(downloadInfo);
                return true;
            // adsNextAction 2 opens the offer wall and 3 starts a rewarded video. Other values do
            // nothing but still return true.
            case 131:
                if (resultCode != Activity.RESULT_OK || data == null) {
                    break;
                }
                int next = data.getIntExtra("adsNextAction", -1);
                if (next == 2) {
                	showOfferWall(callActivity);
                } else if (next == 3) {
                	showVideoAds(callActivity);
                }
                return true;
            // adsNextAction 2 opens the offer wall. 1 opens the announcement screen with the type,
            // screen type, image and status-bar values returned in the result. Missing ints
            // default to -1.
            case 130:
                if (resultCode != Activity.RESULT_OK || data == null) {
                    break;
                }
                next = data.getIntExtra("adsNextAction", -1);
                if (next == 2) {
                    showOfferWall(callActivity);
                } else if (next == 1) {
                    // 事前広告から広告表示画面へ
                    int adsType = data.getIntExtra("adsType", -1);
                    int adsScreenType = data.getIntExtra("adsScreenType", -1);
                    String imageUri = data.getStringExtra("imageUri");
                    boolean hideStatusBar = data.getBooleanExtra("hideStatusBar", false);
                    showAdsAnnouncement(callActivity, adsScreenType, adsType, imageUri, hideStatusBar);
                }
                return true;
            // Only jumpPlusNextAction 1 opens PurchaseJumpActivity. An OK result with data returns
            // true even when nothing is opened.
            case 132:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // 購読歴の表示画面を開く
                    nextAction = data.getIntExtra("jumpPlusNextAction", 0);
                    if (nextAction == 1) {
                        String dataId = data.getStringExtra("jumpPlusDataId");
                        boolean hideStatusBar = data.getBooleanExtra("hideStatusBar", false);
                        PurchaseJumpActivity.show(callActivity, dataId, hideStatusBar);
                    }
                    return true;
                }
                break;
            // Both 135 and 136 only refresh the main screen and return false, so the caller still
            // sees them as unhandled.
            case 135:
                // 本棚画面以外はMainActivityではないので共通処理できない
                checkMainScreenRefresh(callActivity);
                break;
            case 136:
                // 本棚画面以外はMainActivityではないので共通処理できない
                checkMainScreenRefresh(callActivity);
                break;
            // epubNextAction 3 opens the unlock screen and 1 starts a download. Every other
            // outcome falls through to clear the point-check processing flag.
            case 134:
                if (resultCode == Activity.RESULT_OK && extras != null) {
                    nextAction = extras.getInt("epubNextAction", 0);
                    if (nextAction == 3) {
                        ShowUnlockContentsActivity.ShowUnlockInfo infoLock = extras
                                .getParcelable("showUnlockInfo");
                        ShowUnlockContentsActivity.show(callActivity, infoLock);
                        return true;
                    } else if (nextAction == 1) {
                        // 指定のエピソードのダウンロード処理を開始する
                        episodeDirectionInfo = extras.getParcelable("episodeDirectionInfo");
                        downloadInfo = new DownloadEpubInfo((FragmentActivity) callActivity,
                                episodeDirectionInfo);
                        downloadEpub(downloadInfo);
                        return true;
                    }
                }
                // Reached when the result is not OK, extras are missing or the action is neither 1
                // nor 3. It lets PointCheckActivity start again.
                PointCheckActivity.setProcessing(false);
                break;
            default:
                return false;
        }

        return false;
    }

    /**
     * Builds the direction info for the previous episode with a fixed third argument of 5, while
     * the next-episode helpers below use 3.
     */
    @Override
    public void showPrevEpisode(Activity callActivity, int contentId, int prevEpId) {
        EpisodeDirectionInfo info = new EpisodeDirectionInfo(contentId, prevEpId,
                5);
        ShowPrevEpisodeActivity.show(callActivity, info);
    }

    @Override
    public void showNextEpisode(Activity callActivity, int contentId, int nextEpId) {
        EpisodeDirectionInfo info = new EpisodeDirectionInfo(contentId, nextEpId,
                3);
        ShowNextEpisodeActivity.show(callActivity, info);
    }

    /**
     * The third constructor argument is fixed at 3, as in showNextEpisode and
     * showUndeliveredContent.
     */
    @Override
    public void showContentEnd(Activity callActivity, int contentId, int episodeId,
            int nextContentId, int nextEpisodeId) {
        ShowContentEndActivity.ContentEndInfo info = new ShowContentEndActivity.ContentEndInfo(contentId, episodeId, 3,
                nextContentId, nextEpisodeId);
        ShowContentEndActivity.show(callActivity, info);
    }

    @Override
    public void showUndeliveredContent(Activity callActivity, int contentId, int nextEpisodeId) {
        EpisodeDirectionInfo info = new EpisodeDirectionInfo(contentId, nextEpisodeId,
                3);
        ShowUndeliveredContentsActivity.show(callActivity, info);
    }

    /**
     * Builds one analysis row whose fields depend on actionId, then stamps it with the screen id
     * and current time and inserts it. argument must be non-null for every accepted id, including
     * 1, because screenId is read after the switch. Example: actionId 3 with contentId 5,
     * episodeId 8 and page 2 stores those three values.
     */
    @Override
    public void saveAnalysisData(int actionId, Bundle argument) {
        AnalysisItemData item = new AnalysisItemData();
        item.analysis_action_id = actionId;
        // Only ids 1, 3, 5, 8 and 10 are stored. 12 and every other id throw
        // IllegalArgumentException before anything is written.
        switch (actionId) {
            case 1:
                break;
            case 5:
                item.banner_id = argument.getInt("bannerId");
                break;
            case 8:
                item.url_scheme = argument.getString("urlScheme", "");
                break;
            case 3:
                item.content_id = argument.getInt("contentId");
                item.episode_id = argument.getInt("episodeId");
                item.page = argument.getInt("page");
                break;
            case 10:
                item.content_id = argument.getInt("contentId");
                item.episode_id = argument.getInt("episodeId");
                item.long_tapped_page = argument.getString("longTappedPage", "");
                break;
            case 12:
                throw new IllegalArgumentException("actionId 12 at saveAnalysisData");
            default:
                throw new IllegalArgumentException("AnalysisData action_id invalid.");
        }
        // String values default to "" where read with a default. screenId has none, so a missing
        // key yields null.
        item.screen_id = argument.getString("screenId");
        item.exec_datetime = createDateTimeString();
        AnalysisTblOpenHelper helper = new AnalysisTblOpenHelper(this);
        helper.addData(item);
    }

    /**
     * Bulk insert. The boolean result comes straight from AnalysisTblOpenHelper.addData.
     */
    @Override
    public boolean saveAnalysisData(List<AnalysisItemData> list) {
        // Analysis情報を一括でDBに挿入する
        AnalysisTblOpenHelper helper = new AnalysisTblOpenHelper(this);
        return helper.addData(list);
    }

	/*************************************************************************
	 *
	 *   初期化
	 *
	 *************************************************************************/

	@Override
	public void initAdStirAds(Activity activity) {
		// Must run before showVideoAds, showInterstitialAd or any SDK callback, since they use
		// mActivity, mAdstirVideoReward and publisherInterstitialAd set here.
		mActivity = activity;

    	//-----------------------------------------------------------
    	// アドスティールのリワード再生動画を、AdstirVideoRewardに登録する
    	//-----------------------------------------------------------
        AdstirVideoReward.init(activity, "MEDIA-00000000", BuildConfig.ADSTIR_VIDEOAD_SPOT_ID_ARRAY);

        //-----------------------------------------------------------
    	// 再生する広告をインスタンス化する
    	//-----------------------------------------------------------
        mAdstirVideoReward = new AdstirVideoReward( activity, "MEDIA-00000000", BuildConfig.ADSTIR_VIDEOAD_SPOT_ID_ARRAY[0] );
        // Registers this class as the SDK listener, so the SDK delivers its onLoad, onFailed,
        // onClose and other callbacks to the methods below. The instance is built for the first
        // spot id in the BuildConfig array.
        mAdstirVideoReward.setAdstirVideoRewardListener(this);

        //-----------------------------------------------------------
        // InterstitialAdの広告IDを登録する
        //-----------------------------------------------------------
        publisherInterstitialAd = new PublisherInterstitialAd(activity);
        publisherInterstitialAd.setAdUnitId("/00000000/placeholder_ad_unit");
        // Interstitial listener. A load started by showInterstitialAd ends either here, in
        // onAdLoaded, or in onAdFailedToLoad after the retries.
        publisherInterstitialAd.setAdListener(new AdListener(){
        	@Override
            public void onAdClosed() {
        		super.onAdClosed();
            }
        	@Override
        	public void onAdFailedToLoad(int errorCode) {
        		super.onAdFailedToLoad(errorCode);
        		//--------------------------------------
        		// ロードに失敗したら3回まで再度ロードする
        		//--------------------------------------
        		if( !publisherInterstitialAd.isLoaded() && m_ad_loading_retry_count < 3 ) {
                    // Retry with a fresh request. With the counter starting at 0, failures raise
                    // it to 1, 2 and 3, so there are at most four load attempts in total.
                    PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                    m_ad_loading_retry_count++;
                    publisherInterstitialAd.loadAd(adRequest);
        		} else {
                    // Retries used up or an ad already loaded: close the loading dialog, show the
                    // ad if one is available and reset the shared counter.
                    if( mProgressDialog != null ) {
		            	mProgressDialog.dismiss();
		            }
        			if (publisherInterstitialAd.isLoaded()) {
        				publisherInterstitialAd.show();
        			}
        			m_ad_loading_retry_count = 0;
        		}
        	}
        	@Override
            public void onAdLeftApplication() {
        		super.onAdLeftApplication();
            }
        	@Override
        	public void onAdOpened() {
        		super.onAdOpened();
        	}

            // Load callbacks may arrive off the UI thread, so showing the ad and dismissing the
            // dialog are posted to mActivity.
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mActivity.runOnUiThread(new Runnable() {
                  public void run() {
           			if (publisherInterstitialAd.isLoaded()) {
           				publisherInterstitialAd.show();
           	            if( mProgressDialog != null ) {
         	            	mProgressDialog.dismiss();
         	            }
           				m_ad_loading_retry_count = 0;
           			}
                  }
                });
            }
        });
    }

    /**
     * Always returns true. No SDK or network state is consulted.
     */
    @Override
    public boolean isVideoAdsAvailable() {
    	//----------------------------
    	// チェックを行わずtrueを返す.
    	//----------------------------
    	return true;
    }

	/*************************************************************************
	 *
	 *   Video対応
	 *
	 *************************************************************************/

	@Override
	public void onVideoReward() {
		//----------------------------------------
		//  広告再生の完了通知
		//----------------------------------------
        callAdsAnnouncement(mAdsAnnouncementInfo.mCallerActivity, 2, 1, mAdsAnnouncementInfo.mHideStatusBar);

	}

	/**
	 * Requires MainActivity and throws otherwise. It asks the fragment tagged MainFragment.TAG to
	 * check for a refresh and does nothing when that fragment is not attached.
	 */
	protected void checkMainScreenRefresh(Activity callActivity) {
        // MainActivityのMainFragmentの画面更新チェックを行う
        if (!(callActivity instanceof MainActivity)) {
            throw new IllegalStateException("callerActivity is not instanceof MainActivity");
        }
        FragmentManager fm = ((MainActivity) callActivity).getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(MainFragment.TAG);
        if (fragment != null && fragment instanceof MainFragment) {
            ((MainFragment) fragment).checkMainScreenRefresh();
        }
    }

    /**
     * Replaces the contents in place rather than swapping the list, so references returned by
     * getNewsList stay valid and show the new items.
     */
    public void setNewsList(List<NoticeData> list) {
        if (mNewsList == null) {
            mNewsList = new ArrayList<NoticeData>();
        }
        mNewsList.clear();
        mNewsList.addAll(list);
    }

    /**
     * Never returns null. Before any set call it returns an empty list, and it hands out the live
     * list rather than a copy.
     */
    public List<NoticeData> getNewsList() {
        if (mNewsList == null) {
            mNewsList = new ArrayList<NoticeData>();
        }
        return mNewsList;
    }

    /**
     * Same in-place replacement as setNewsList, for the links list.
     */
    public void setLinksList(List<LinksData> list) {
        if (mLinksList == null) {
            mLinksList = new ArrayList<LinksData>();
        }
        mLinksList.clear();
        mLinksList.addAll(list);
    }

    /**
     * Returns the live links list, which is created empty on first use.
     */
    public List<LinksData> getLinksList() {
        if (mLinksList == null) {
            mLinksList = new ArrayList<LinksData>();
        }
        return mLinksList;
    }

    @Override
    public int getLastReferredContentId() {
        return mLastReferredContentId;
    }

    @Override
    public void setLastReferredContentId(int contentId) {
        mLastReferredContentId = contentId;
    }

    @Override
    public void setPointChangedListener(PointChangedListener listener) {
        mPointChangedListener = listener;
    }

    @Override
    public int getCurrentPoint() {
        return mCurrentPoint;
    }

    /**
     * Updates the cache, then notifies the listener synchronously on the calling thread with the
     * new value.
     */
    @Override
    public void setCurrentPoint(int point) {
        mCurrentPoint = point;
        if (mPointChangedListener != null) {
            mPointChangedListener.onPointChanged(point);
        }
    }

	/**
	 * Called by the SDK when a load completes, and directly by showVideoAds with spot 0 when an ad
	 * is already loaded. The work is posted to the UI thread. canShow is checked again there, so
	 * nothing is shown if the ad is not ready when the post runs.
	 */
	@Override
	public void onLoad(int spotNo) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				//--------------------------
				// 広告ロード完了
				//--------------------------
				if( mAdstirVideoReward.canShow() ) {
		            if( mProgressDialog != null ) {
		            	mProgressDialog.dismiss();
		            }
					mAdstirVideoReward.showRewardVideo();
					m_ad_loading_retry_count = 0;
				}
			}
		});

	}

	/**
	 * Reloads up to three times using the shared counter. On the next failure it closes the
	 * progress dialog, shows an alert and resets the counter.
	 */
	@Override
	public void onFailed(int spotNo) {
		if( m_ad_loading_retry_count < 3 ) {
			m_ad_loading_retry_count++;
			mAdstirVideoReward.load();
		} else {
            mProgressDialog.dismiss();
            //----------------------------
            // 広告ロードエラー画面
            //----------------------------
            final AlertDialog.Builder dialog = new AlertDialog.Builder( mActivity );
            dialog.setMessage( R.string.videoAdNotAvailableNow );
            dialog.setPositiveButton( R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    dialog.dismiss();
                }
            } );
            dialog.create().show();
			m_ad_loading_retry_count = 0;
			// Replaces the 600000 ms hold that showVideoAds set. For example, after a final
			// failure at time T, isOkToLoadVideo becomes true at T + 60000.
			waitForNextVideo();
		}
	}

	/**
	 * These SDK callbacks take no action here. The video flow continues only through onLoad,
	 * onFailed and onClose.
	 */
	@Override
	public void onStart(int spotNo) {

	}

	@Override
	public void onStartFailed(int spotNo) {

	}

	@Override
	public void onFinished(int spotNo) {

	}

	@Override
	public void onReward(int spotNo) {

	}

	@Override
	public void onRewardCanceled(int spotNo) {

	}

	/**
	 * Starts another announcement with screen type 2 and ads type 1 for the activity stored by
	 * callAdsAnnouncement, always with the status bar shown. Because ads type is 1, a network
	 * connection is needed.
	 */
	@Override
	public void onClose(int spotNo) {

        callAdsAnnouncement(mAdsAnnouncementInfo.mCallerActivity, 2, 1, false);

	}
    /**
     * Sets the reference time to now, so isOkToLoadVideo allows the next load 60000 ms later.
     */
    @Override
    public void waitForNextVideo() {
        mLastPlayTimeVideo = System.currentTimeMillis();
    }
    /**
     * True once the current time reaches mLastPlayTimeVideo + 60000. Example: showVideoAds at time
     * T sets the reference to T + 600000, so a new load is allowed from T + 660000.
     */
    @Override
    public boolean isOkToLoadVideo() {
    	boolean ok = true;
    	if( 60000+mLastPlayTimeVideo <= System.currentTimeMillis() ) {
    		ok = true;
    	} else {
    		ok = false;
    	}
    	return ok;
    }
	/**
	 * If the interstitial is not yet loaded, shows a loading dialog and requests an ad; the
	 * listener shows it when it arrives. Otherwise the ad is shown at once and any leftover
	 * loading dialog is dismissed.
	 */
	@Override
	public void showInterstitialAd(Activity activity) {
	    if (publisherInterstitialAd != null && ! publisherInterstitialAd.isLoaded()) {
	        mProgressDialog = new ProgressDialog(activity, R.style.Theme_LoadingDialogWithTransparentBackground);
	        mProgressDialog.setMessage(activity.getString(R.string.messageDlgProgressVideoAdLoading));
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.show();
	        // The content view is set after show(), replacing the default progress layout with
	        // dialog_loading on the transparent theme.
	        mProgressDialog.setContentView(R.layout.dialog_loading);
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            publisherInterstitialAd.loadAd(adRequest);
	    } else {
            if( mProgressDialog != null ) {
            	mProgressDialog.dismiss();
            }
            publisherInterstitialAd.show();
	    }
	}
}
