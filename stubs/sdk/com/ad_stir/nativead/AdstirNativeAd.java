// Stand-in for the AdStir SDK's native ad: getAd() answers on the main looper with a placeholder
// ad shaped by the setters.
package com.ad_stir.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdstirNativeAd {

    private final int mSpotNo;
    private String mSponsoredText = "";
    private int mTitleLength = 30;
    private int mDescriptionLength = 100;
    private boolean mIcon;
    private AdstirNativeAdListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AdstirNativeAd(Context context, String mediaId, int spotNo) {
        mSpotNo = spotNo;
    }

    public void setSponsoredText(String text) {
        mSponsoredText = text;
    }

    public void setTitleLength(int length) {
        mTitleLength = length;
    }

    public void setDescriptionLength(int length) {
        mDescriptionLength = length;
    }

    public void setIcon(boolean icon) {
        mIcon = icon;
    }

    /** The placeholder ad has no main image and no rating, so these change nothing. */
    public void setImage(boolean image) {
    }

    public void setRating(boolean rating) {
    }

    public void setListener(AdstirNativeAdListener listener) {
        mListener = listener;
    }

    public void getAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onReceive(new AdstirNativeAdResponse(
                            cut(mSponsoredText + " Ad " + mSpotNo, mTitleLength),
                            cut("Placeholder advertisement", mDescriptionLength), mIcon));
                }
            }
        });
    }

    private static String cut(String s, int length) {
        return s.length() > length ? s.substring(0, length) : s;
    }

    /** Drops pending answers. */
    public void destroy() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}
