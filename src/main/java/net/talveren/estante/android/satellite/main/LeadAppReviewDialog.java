/*
 * Shows a store-review prompt once, on the ASK_AT-th counted launch, and never again after that.
 * showIfNecessary keeps a launch count and an asked flag in private shared preferences. It marks
 * the launching Intent so that calling it again with the same Intent does not count twice.
 * onCreateDialog builds the two-button dialog.
 */
package net.talveren.estante.android.satellite.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import net.talveren.estante.android.satellite.R;
import net.talveren.estante.android.satellite.util.MarketUtil;

/**
 * Asks once, after some launches of the app, to review the app on the store.
 */
public class LeadAppReviewDialog extends DialogFragment {
    public static final String TAG = LeadAppReviewDialog.class.getName();
    private static final String PREFS = "lead_app_review";
    private static final String KEY_COUNT = "count";
    private static final String KEY_ASKED = "asked";
    /** The launch on which the dialog appears. */
    static final int ASK_AT = 5;

    /**
     * Counts a launch (once per launching intent, not each return to home); on the ASK_AT-th one,
     * and never again, shows the dialog.
     */
    public static void showIfNecessary(FragmentActivity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Intent launch = activity.getIntent();
        // The Intent extra marks a launch already counted, so returning to the same activity or
        // Intent adds nothing.
        if (prefs.getBoolean(KEY_ASKED, false) || launch.getBooleanExtra(TAG, false)) {
            return;
        }
        launch.putExtra(TAG, true);
        int count = prefs.getInt(KEY_COUNT, 0) + 1;
        // For example, launches 1 to 4 store counts 1 to 4 with asked false. Launch 5 stores count
        // 5 and asked true, then shows the dialog. Later calls return at the first check, whatever
        // the user chose.
        boolean ask = count >= ASK_AT;
        prefs.edit().putInt(KEY_COUNT, count).putBoolean(KEY_ASKED, ask).apply();
        if (ask) {
            new LeadAppReviewDialog().show(activity.getSupportFragmentManager(), TAG);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.lead_app_review_message)
                .setPositiveButton(R.string.lead_app_review_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's own store page; the negative button only closes the
                        // dialog.
                        MarketUtil.showAppDetailOnMarket(getActivity(), getActivity().getPackageName());
                    }
                })
                .setNegativeButton(R.string.lead_app_review_no, null)
                .create();
    }
}
