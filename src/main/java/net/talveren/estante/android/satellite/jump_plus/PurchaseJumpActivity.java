/*
 * Shows a screen for a JumpPlus purchase whose message includes the data id from the intent. The
 * back control closes it, and the open button passes that id to JumpPlusUtil.callJumpPlus with the
 * code A-02.
 */
package net.talveren.estante.android.satellite.jump_plus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.talveren.estante.android.satellite.R;
import net.talveren.estante.android.satellite.SatelliteBaseActivity;
import net.talveren.estante.android.satellite.ads_announcement.AdsAnnouncementProgressActivity;
import net.talveren.estante.android.satellite.util.JumpPlusUtil;

/**
 * Shows a JumpPlus purchase (its data id) and opens it in the JumpPlus app.
 */
public class PurchaseJumpActivity extends SatelliteBaseActivity {

    public static void show(Activity activity, String dataId, boolean hideStatusBar) {
        Intent intent = new Intent(activity, PurchaseJumpActivity.class);
        intent.putExtra("jumpPlusDataId", dataId);
        intent.putExtra("hideStatusBar", hideStatusBar);
        // Started without a request code, so the caller gets no result.
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdsAnnouncementProgressActivity.applyStatusBar(this);
        setContentView(R.layout.activity_purchase_jump);
        // final so the click listener below can use it; null when the extra is missing.
        final String dataId = getIntent().getStringExtra("jumpPlusDataId");
        ((TextView) findViewById(R.id.sub_header_title)).setText(R.string.purchase_jump_title);
        ((TextView) findViewById(R.id.purchase_jump_message)).setText(
                getString(R.string.purchase_jump_message, dataId));
        findViewById(R.id.sub_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.purchase_jump_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so each tap calls JumpPlus again and back returns
                // here.
                new JumpPlusUtil(PurchaseJumpActivity.this).callJumpPlus(
                        PurchaseJumpActivity.this, "A-02", dataId);
            }
        });
    }
}
