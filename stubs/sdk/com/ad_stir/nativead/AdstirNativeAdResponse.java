// Stand-in for the AdStir SDK's native-ad response: a placeholder ad with a title and description.
package com.ad_stir.nativead;

import android.app.Activity;
import android.widget.ImageView;

public class AdstirNativeAdResponse {

    private final String mTitle;
    private final String mDescription;

    AdstirNativeAdResponse(String title, String description) {
        mTitle = title;
        mDescription = description;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    /** The placeholder ad has no icon, and clicks and impressions are reported nowhere. */
    public void bindIconToImageView(Activity activity, ImageView imageView) {
    }

    public void click() {
    }

    public void impression() {
    }
}
