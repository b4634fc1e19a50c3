package net.talveren.estante.android.satellite.jump_plus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import net.talveren.estante.android.satellite.SatelliteBaseActivity;
import net.talveren.estante.android.satellite.ads_announcement.AdsAnnouncementProgressActivity;
import net.talveren.jumpplus.JumpPlusAccount;

/**
 * Checks the JumpPlus account behind a progress view (request 132): signed in returns
 * "jumpPlusNextAction" 1 with the account's "jumpPlusDataId" (the application then opens
 * PurchaseJumpActivity); signed out shows OK dialog 34, which closes this screen.
 */
public class JumpPlusProgressActivity extends SatelliteBaseActivity {

    /**
     * isAccessToken: the account is checked with its access token (the stand-in account has none
     * to check, so both ways ask it whether it is signed in).
     */
    public static void show(Activity activity, boolean isAccessToken, boolean hideStatusBar) {
        Intent intent = new Intent(activity, JumpPlusProgressActivity.class);
        intent.putExtra("hideStatusBar", hideStatusBar);
        activity.startActivityForResult(intent, 132);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdsAnnouncementProgressActivity.applyStatusBar(this);
        setContentView(new ProgressBar(this));
        if (savedInstanceState != null) {
            return;
        }
        if (JumpPlusAccount.isSignedIn()) {
            Intent data = new Intent();
            data.putExtra("jumpPlusNextAction", 1);
            data.putExtra("jumpPlusDataId", JumpPlusAccount.getDataId());
            data.putExtra("hideStatusBar", getIntent().getBooleanExtra("hideStatusBar", false));
            setResult(RESULT_OK, data);
            finish();
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("closeActivity", true);
            showOkDialog(34, bundle);
        }
    }
}
