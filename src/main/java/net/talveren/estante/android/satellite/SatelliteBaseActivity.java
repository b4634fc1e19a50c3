/*
 * Base activity for the app's screens: onCreate casts the Application to SatelliteInterface, and
 * dialog requests and activity results are routed through it. PauseHandler, bound to the main
 * looper, keeps the messages it receives while the activity is paused and replays them in order
 * once onPostResume unpauses it. processMessage acts only on message 3 in a MainActivity, picking
 * the fragment to show from the tag in obj. The handler starts paused, so a message sent before
 * the first resume waits for it.
 */
package net.talveren.estante.android.satellite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import jp.bpsinc.android.chogazo.viewer.dialog.SimpleOkDialog;
import jp.bpsinc.android.chogazo.viewer.dialog.SimpleYesNoDialog;

import net.talveren.estante.android.satellite.loading.LoadingFragment;
import net.talveren.estante.android.satellite.main.ComicListFragment;
import net.talveren.estante.android.satellite.main.MainActivity;
import net.talveren.estante.android.satellite.main.MainFragment;
import net.talveren.estante.android.satellite.main.PointHistoryForTopFragment;
import net.talveren.estante.android.satellite.point.PointFragment;

/**
 * Base of the app's screens: shows the application's dialogs by id, passes activity results to
 * the application, and holds screen switches (message 3) while paused.
 */
public class SatelliteBaseActivity extends AppCompatActivity implements
        SatelliteInterface.SatelliteDialogInterface, SimpleOkDialog.OkListener,
        SimpleYesNoDialog.YesNoListener {

    /**
     * Set in onCreate from getApplication; before that it is null, and the cast throws
     * ClassCastException if the application does not implement SatelliteInterface.
     */
    protected SatelliteInterface mSatelliteInterface;

    protected PauseHandler mPauseHandler = new PauseHandler();

    /**
     * Messages that arrive while the activity is paused are kept and handled, in order, on resume.
     */
    protected class PauseHandler extends Handler {
        /**
         * Copies of messages that arrived while paused, replayed first in, first out by
         * setPaused(false).
         */
        private final List<Message> mHeld = new ArrayList<>();
        /**
         * Starts true, so messages sent before the first onPostResume are held, not acted on.
         */
        private boolean mPaused = true;

        PauseHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (mPaused) {
                // Message.obtain(msg) keeps a copy because the Looper recycles the original once
                // handleMessage returns.
                mHeld.add(Message.obtain(msg));
            } else {
                processMessage(msg);
            }
        }

        void setPaused(boolean paused) {
            mPaused = paused;
            // mPaused is re-checked on every pass, so if the activity pauses during the replay,
            // the remaining messages stay held.
            while (!mPaused && !mHeld.isEmpty()) {
                processMessage(mHeld.remove(0));
            }
        }
    }

    protected void processMessage(Message msg) {
        // obj is the target fragment's tag; an unknown tag does nothing, and only MainFragment
        // receives arg1.
        if (msg.what != 3 || !(this instanceof MainActivity)) {
            return;
        }
        MainActivity activity = (MainActivity) this;
        if (LoadingFragment.TAG.equals(msg.obj)) {
            activity.setLoadingFragment();
        } else if (MainFragment.TAG.equals(msg.obj)) {
            activity.setMainFragment(msg.arg1);
        } else if (ComicListFragment.TAG.equals(msg.obj)) {
            activity.setComicListFragment();
        } else if (PointFragment.TAG.equals(msg.obj)) {
            activity.setPointFragment();
        } else if (PointHistoryForTopFragment.TAG.equals(msg.obj)) {
            activity.setPointHistoryFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSatelliteInterface = (SatelliteInterface) getApplication();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Unpausing here, after super.onPostResume, replays held fragment switches only once the
        // activity and its fragments have resumed.
        mPauseHandler.setPaused(false);
    }

    @Override
    protected void onPause() {
        // Pausing comes before super.onPause, so any message arriving from here on is held until
        // the next onPostResume.
        mPauseHandler.setPaused(true);
        super.onPause();
    }

    /**
     * The other screens hand their results to the application; MainActivity does so itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super handles the result when this is a MainActivity or when the application returns
        // false; a true return means the application consumed it.
        if (this instanceof MainActivity
                || !mSatelliteInterface.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showOkDialog(int dlgId, Bundle argument) {
        mSatelliteInterface.showOkDialog(this, dlgId, argument);
    }

    @Override
    public void showYesNoDialog(int dlgId, Bundle argument) {
        mSatelliteInterface.showYesNoDialog(this, dlgId, argument);
    }

    /**
     * An OK dialog shown with "closeActivity" true ends the screen.
     */
    @Override
    public void onDialogOkClick(int what, Bundle bundle) {
        // A null bundle, or one without closeActivity, leaves the screen open.
        if (bundle != null && bundle.getBoolean("closeActivity", false)) {
            finish();
        }
    }

    @Override
    public void onDialogPositiveClick(int what, Bundle bundle) {
    }

    @Override
    public void onDialogNegativeClick(int what, Bundle bundle) {
    }
}
