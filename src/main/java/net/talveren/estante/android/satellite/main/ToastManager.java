/*
 * Keeps the last toast it showed, so a new one cancels the old, and judges whether it is visible
 * from the time since show() against a fixed 2000 ms.
 */
package net.talveren.estante.android.satellite.main;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * Shows one short toast and tells whether it is still on screen.
 */
public class ToastManager {
    private static final long SHORT_DURATION_MS = 2000;

    private Toast mToast;
    private long mShownAt;

    public void showToast(Context context, String text) {
        discard();
        mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        mToast.show();
        mShownAt = SystemClock.uptimeMillis();
    }

    public boolean isShowing() {
        // Uptime ignores wall-clock changes; a toast shown at 10,000 ms reads as showing until
        // 11,999 ms, and after discard() reads false at once.
        return mToast != null && SystemClock.uptimeMillis() - mShownAt < SHORT_DURATION_MS;
    }

    public void discard() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }
}
