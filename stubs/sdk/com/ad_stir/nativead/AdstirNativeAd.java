// Stand-in for the AdStir SDK's native ad: getAd() answers on the main looper with a placeholder
// ad titled with the sponsored text.
package com.ad_stir.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdstirNativeAd {

    private final int mSpotNo;
    private String mSponsoredText = "";
    private AdstirNativeAdListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AdstirNativeAd(Context context, String mediaId, int spotNo) {
        mSpotNo = spotNo;
    }

    public void setSponsoredText(String text) {
        mSponsoredText = text;
    }

    /** The placeholder ad's texts are short and it has no icon, main image or rating: these change nothing. */
    public void setTitleLength(int length) {
    }

    public void setDescriptionLength(int length) {
    }

    public void setIcon(boolean icon) {
    }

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
                    mListener.onReceive(new AdstirNativeAdResponse(mSponsoredText + " Ad " + mSpotNo,
                            "Placeholder advertisement"));
                }
            }
        });
    }

    /** Drops pending answers. */
    public void destroy() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}
