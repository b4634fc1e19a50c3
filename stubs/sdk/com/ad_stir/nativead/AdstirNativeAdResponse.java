// Stand-in for the AdStir SDK's native-ad response: a placeholder ad that counts clicks and
// impressions.
package com.ad_stir.nativead;

import android.app.Activity;
import android.widget.ImageView;

public class AdstirNativeAdResponse {

    private final String mTitle;
    private final String mDescription;
    private final boolean mIcon;
    /** How often click() and impression() were called (read by tests). */
    public int clicks;
    public int impressions;

    AdstirNativeAdResponse(String title, String description, boolean icon) {
        mTitle = title;
        mDescription = description;
        mIcon = icon;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    /** The placeholder icon is a solid colour. */
    public void bindIconToImageView(Activity activity, ImageView imageView) {
        if (mIcon) {
            imageView.setImageDrawable(new android.graphics.drawable.ColorDrawable(0xFF4CAF50));
        }
    }

    public void click() {
        clicks++;
    }

    public void impression() {
        impressions++;
    }
}
