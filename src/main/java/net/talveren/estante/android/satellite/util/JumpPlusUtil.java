package net.talveren.estante.android.satellite.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the JumpPlus app; its store page when it is not installed.
 */
public class JumpPlusUtil {

    public static final String JUMP_PLUS_PACKAGE = "jp.co.shueisha.jumpplus";

    public JumpPlusUtil(Context context) {
    }

    /**
     * from names the calling place; dataId (may be null) a title to open in JumpPlus.
     */
    public void callJumpPlus(Activity activity, String from, String dataId) {
        Uri.Builder builder = Uri.parse("shonenjumpplus://open").buildUpon()
                .appendQueryParameter("from", from);
        if (dataId != null) {
            builder.appendQueryParameter("data_id", dataId);
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
        } catch (ActivityNotFoundException e) {
            MarketUtil.showAppDetailOnMarket(activity, JUMP_PLUS_PACKAGE);
        }
    }
}
