/*
 * Contract between the screens and the application object. SatelliteBaseActivity casts
 * getApplication to this type and routes OK and yes/no dialogs and activity results through it,
 * and AdsAnnouncementProgressActivity pushes a re-read point balance into it. Besides these calls
 * it declares listener interfaces the application reports changes through, and small holder
 * classes that pair a caller activity with the data of one request.
 */
package net.talveren.estante.android.satellite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.List;

import net.talveren.estante.android.satellite.api.analysis.AnalysisItemData;
import net.talveren.estante.android.satellite.viewer.EpisodeDirectionInfo;
import net.talveren.estante.android.satellite.viewer.PointCheckActivity;

/**
 * What the screens ask of the application (SatelliteApplication implements it). Activities other
 * than MainActivity hand their results to onActivityResult too.
 */
public interface SatelliteInterface {

    /**
     * Registered through setDataStatusChangedListener; it receives the content and episode ids
     * together.
     */
    interface DataStatusChangedListener {
        void onEpisodeStatusChanged(int contentId, int episodeId);
    }

    /**
     * Registered through setPointChangedListener; it receives the new point count.
     */
    interface PointChangedListener {
        void onPointChanged(int point);
    }

    interface PointUseCompleteListener {
        void onPointUseComplete();
    }

    /**
     * Implemented by SatelliteBaseActivity, which forwards both calls to the application's methods
     * of the same names, passing itself as the caller.
     */
    interface SatelliteDialogInterface {
        void showOkDialog(int dlgId, Bundle argument);

        void showYesNoDialog(int dlgId, Bundle argument);
    }

    /**
     * The holders have public, mutable fields; only DownloadEpubInfo has a constructor, so the
     * others start with null or false fields that the caller fills one by one.
     */
    class UsePointInfo {
        public Activity mCallerActivity;
        public EpisodeDirectionInfo mEpisodeDirectionInfo;
    }

    class DownloadEpubInfo {
        public FragmentActivity mCallerActivity;
        public EpisodeDirectionInfo mEpisodeDirectionInfo;

        public DownloadEpubInfo(FragmentActivity callerActivity, EpisodeDirectionInfo info) {
            mCallerActivity = callerActivity;
            mEpisodeDirectionInfo = info;
        }
    }

    class AdsAnnouncementInfo {
        public Activity mCallerActivity;
        public boolean mHideStatusBar;
    }

    class FavoriteAddInfo {
        public Activity mCallerActivity;
        public Bundle mArgs;
    }

    void setDataStatusChangedListener(DataStatusChangedListener listener);

    int getPrevEpisodeInContent(int contentId, int episodeId);

    int getNextEpisodeInContent(int contentId, int episodeId);

    int getFirstEpisodeInContent(int contentId);

    int getNextContentId(int contentId);

    int getContentDeliveryStatus(int contentId);

    boolean isEpisodeEnable(int episodeId);

    void checkPoint(Activity callerActivity, PointCheckActivity.CheckPointInfo info);

    void updateEpisodeEnabled(int episodeId);

    /**
     * SatelliteBaseActivity.showOkDialog calls this with itself as the caller and passes the
     * dialog id and bundle on unchanged.
     */
    void showOkDialog(FragmentActivity callerActivity, int dlgId, Bundle argument);

    void showYesNoDialog(FragmentActivity callerActivity, int dlgId, Bundle argument);

    void showLoginBonusDialog(FragmentActivity callerActivity, int dlgId, Bundle argument);

    void usePoint(UsePointInfo info);

    int getEpubDownloadStatus(int episodeId);

    void downloadEpub(DownloadEpubInfo info);

    void updateEpubDownloadStatus(int episodeId);

    void callViewer(Activity callActivity, EpisodeDirectionInfo episodeDirectionInfo);

    void addFavorite(FavoriteAddInfo info);

    String createDateTimeString();

    void callAdsAnnouncement(Activity callActivity, int screenType, int adsType, boolean hideStatusBar);

    void callPurchaseJump(Activity callActivity, boolean isAccessToken, boolean hideStatusBar);

    /**
     * Returning true marks the result as handled, so SatelliteBaseActivity skips its
     * super.onActivityResult; false lets super run.
     */
    boolean onActivityResult(Activity callActivity, int requestCode, int resultCode, Intent data);

    void showPrevEpisode(Activity callActivity, int contentId, int prevEpId);

    void showNextEpisode(Activity callActivity, int contentId, int nextEpId);

    void showContentEnd(Activity callActivity, int contentId, int episodeId, int nextContentId,
            int nextEpisodeId);

    void showUndeliveredContent(Activity callActivity, int contentId, int nextEpisodeId);

    void saveAnalysisData(int actionId, Bundle argument);

    /**
     * This overload takes prepared AnalysisItemData items and returns a boolean, unlike the
     * action-id form above, which returns nothing.
     */
    boolean saveAnalysisData(List<AnalysisItemData> list);

    void initAdStirAds(Activity activity);

    boolean isVideoAdsAvailable();

    void onVideoReward();

    int getLastReferredContentId();

    void setLastReferredContentId(int contentId);

    void setPointChangedListener(PointChangedListener listener);

    int getCurrentPoint();

    /**
     * AdsAnnouncementProgressActivity calls this with data.points from a successful point-view
     * answer after a screen-type-2 announcement.
     */
    void setCurrentPoint(int point);

    void waitForNextVideo();

    boolean isOkToLoadVideo();

    void showInterstitialAd(Activity activity);
}
