// Stand-in for the GREE Ads Reward SDK: the offer wall is opened as a web page for the media id
// and user id (the API stand-in's address).
package net.talveren.reward.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class GreeAdsReward {

    private GreeAdsReward() {
    }

    public static void showOfferwallFully(Activity activity, int mediaId, String uuid) {
        Uri uri = Uri.parse("http://127.0.0.1:18080/offerwall").buildUpon()
                .appendQueryParameter("media", String.valueOf(mediaId))
                .appendQueryParameter("uuid", uuid).build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
