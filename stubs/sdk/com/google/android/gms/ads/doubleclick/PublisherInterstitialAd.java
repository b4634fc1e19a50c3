// Stand-in for Google Mobile Ads' interstitial: loadAd answers onAdLoaded on the main looper;
// show() reports the ad opened and closed (nothing is drawn).
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd {

    private AdListener mAdListener;
    private boolean mLoaded;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public PublisherInterstitialAd(Context context) {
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
                mLoaded = true;
                mAdListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        mLoaded = false;
        mAdListener.onAdOpened();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdListener.onAdClosed();
            }
        });
    }
}
