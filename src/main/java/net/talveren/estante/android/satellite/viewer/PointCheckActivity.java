/*
 * Asks for confirmation before unlocking a locked episode and, on yes, passes the episode to the
 * application's point use. When the application reports completion, the activity finishes with
 * action 3 and the episode wrapped as a ShowUnlockInfo. A static flag set in show() blocks a
 * second check until setProcessing(false) is called from outside; this class itself never clears
 * it, and a no finishes without a result.
 */
package net.talveren.estante.android.satellite.viewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import net.talveren.estante.android.satellite.SatelliteBaseActivity;
import net.talveren.estante.android.satellite.SatelliteInterface;

/**
 * Asks whether to unlock a locked episode with points (yes/no 5), uses them and returns
 * "epubNextAction" 3 with "showUnlockInfo" (134).
 */
public class PointCheckActivity extends SatelliteBaseActivity implements
        SatelliteInterface.PointUseCompleteListener {

    /** The locked episode to unlock. */
    public static class CheckPointInfo extends EpisodeDirectionInfo {

        public CheckPointInfo(EpisodeDirectionInfo info) {
            // Copies the three fields, so a plain EpisodeDirectionInfo or any subclass of it can
            // become a check.
            super(info.contentId, info.episodeId, info.direction);
        }

        public static final Creator<CheckPointInfo> CREATOR = new Creator<CheckPointInfo>() {
            @Override
            public CheckPointInfo createFromParcel(Parcel in) {
                // Reads through the parent's CREATOR, which takes the three ints written by the
                // inherited writeToParcel, then wraps the result as a CheckPointInfo.
                return new CheckPointInfo(EpisodeDirectionInfo.CREATOR.createFromParcel(in));
            }

            @Override
            public CheckPointInfo[] newArray(int size) {
                return new CheckPointInfo[size];
            }
        };
    }

    private static final String EXTRA_INFO = "checkPointInfo";

    /** True from show() until the application ends the check (its case 134 or the unlock screen). */
    private static boolean sProcessing;

    private CheckPointInfo mInfo;

    public static void setProcessing(boolean processing) {
        sProcessing = processing;
    }

    public static void show(Activity caller, CheckPointInfo info) {
        // While a check is running, further calls are dropped silently, so no second check screen
        // starts.
        if (sProcessing) {
            return;
        }
        sProcessing = true;
        caller.startActivityForResult(new Intent(caller, PointCheckActivity.class)
                .putExtra(EXTRA_INFO, info), 134);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInfo = getIntent().getParcelableExtra(EXTRA_INFO);
        // The dialog is shown only on first creation, so a recreated activity does not open it
        // again.
        if (savedInstanceState == null) {
            showYesNoDialog(5, null);
        }
    }

    private void usePoint() {
        SatelliteInterface.UsePointInfo info = new SatelliteInterface.UsePointInfo();
        info.mCallerActivity = this;
        // The CheckPointInfo itself goes to usePoint as the episode to unlock.
        info.mEpisodeDirectionInfo = mInfo;
        mSatelliteInterface.usePoint(info);
    }

    @Override
    public void onPointUseComplete() {
        // The result carries a ShowUnlockInfo copy of the episode, not the CheckPointInfo itself.
        setResult(RESULT_OK, new Intent().putExtra("epubNextAction", 3)
                .putExtra("showUnlockInfo", new ShowUnlockContentsActivity.ShowUnlockInfo(mInfo)));
        finish();
    }

    @Override
    public void onDialogPositiveClick(int what, Bundle bundle) {
        // 5: use the points; 6: retry after a failure.
        usePoint();
    }

    @Override
    public void onDialogNegativeClick(int what, Bundle bundle) {
        // No result is set, so the caller receives RESULT_CANCELED with no data.
        finish();
    }
}
