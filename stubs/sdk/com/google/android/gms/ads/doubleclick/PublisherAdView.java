// Stand-in for Google Mobile Ads' banner view: a plain frame; loadAd answers onAdLoaded on the
// main looper.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

    private AdListener mAdListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... sizes) {
        // nothing to set up: the stand-in shows no real ad
    }

    public void setAdUnitId(String adUnitId) {
        // nothing to set up: the stand-in shows no real ad
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(PublisherAdRequest request) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public void pause() {
        // nothing to set up: the stand-in shows no real ad
    }

    public void resume() {
        // nothing to set up: the stand-in shows no real ad
    }

    public void destroy() {
        mAdListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}
