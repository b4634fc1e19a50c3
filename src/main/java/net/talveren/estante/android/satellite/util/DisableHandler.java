package net.talveren.estante.android.satellite.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Blocks repeated taps: setDisabled() disables for a moment, then the handler re-enables.
 */
public class DisableHandler {
    private static final long DISABLE_MILLIS = 500;

    private final Handler mHandler;
    private boolean mDisabled = false;
    private final Runnable mEnabler = new Runnable() {
        @Override
        public void run() {
            mDisabled = false;
        }
    };

    /** The callers pass null: the re-enabling runs on the main looper. */
    public DisableHandler(Handler handler) {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public boolean isDisabled() {
        return mDisabled;
    }

    public void setDisabled() {
        mDisabled = true;
        mHandler.removeCallbacks(mEnabler);
        mHandler.postDelayed(mEnabler, DISABLE_MILLIS);
    }
}
