// Stand-in for the AdStir SDK's video reward ad: no video is played; load() and showRewardVideo()
// answer through the listener on the main looper. Tests can make loads fail with setLoadFails.
package com.ad_stir.videoreward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdstirVideoReward {

    private static int sLoadFails;

    private boolean mLoaded;
    private AdstirVideoRewardListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void init(Activity activity, String mediaId, String[] spotIds) {
        // nothing to set up: the stand-in shows no real ad
    }

    /** Test hook: the next count loads answer onFailed. */
    public static void setLoadFails(int count) {
        sLoadFails = count;
    }

    public AdstirVideoReward(Activity activity, String mediaId, String spotId) {
        // nothing to set up: the stand-in shows no real ad
    }

    public void setAdstirVideoRewardListener(AdstirVideoRewardListener listener) {
        mListener = listener;
    }

    public void load() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = sLoadFails-- <= 0;
                if (mLoaded) {
                    mListener.onLoad(0);
                } else {
                    mListener.onFailed(0);
                }
            }
        });
    }

    public boolean canShow() {
        return mLoaded;
    }

    /** "Plays" the loaded video (the app asks canShow() first): start, finish, reward, close. */
    public void showRewardVideo() {
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onStart(0);
                mListener.onFinished(0);
                mListener.onReward(0);
                mListener.onClose(0);
            }
        });
    }
}
