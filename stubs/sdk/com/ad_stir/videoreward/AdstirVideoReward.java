// Stand-in for the AdStir SDK's video reward ad: no video is played; load() and showRewardVideo()
// answer through the listener on the main looper. Tests can make loads fail with setLoadFails.
package com.ad_stir.videoreward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class AdstirVideoReward {

    private static List<String> sSpotIds;
    private static int sLoadFails;

    private final String mSpotId;
    private final int mSpotNo;
    private boolean mLoaded;
    private AdstirVideoRewardListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** Registers the spots; only these can load. */
    public static void init(Activity activity, String mediaId, String[] spotIds) {
        sSpotIds = Arrays.asList(spotIds);
    }

    /** Test hook: the next count loads answer onFailed. */
    public static void setLoadFails(int count) {
        sLoadFails = count;
    }

    public AdstirVideoReward(Activity activity, String mediaId, String spotId) {
        mSpotId = spotId;
        mSpotNo = spotId.matches("\\d+") ? Integer.parseInt(spotId) : 0;
    }

    public void setAdstirVideoRewardListener(AdstirVideoRewardListener listener) {
        mListener = listener;
    }

    public void load() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = sLoadFails-- <= 0 && sSpotIds != null && sSpotIds.contains(mSpotId);
                if (mLoaded) {
                    mListener.onLoad(mSpotNo);
                } else {
                    mListener.onFailed(mSpotNo);
                }
            }
        });
    }

    public boolean canShow() {
        return mLoaded;
    }

    /** "Plays" the loaded video: start, finish, reward, close. */
    public void showRewardVideo() {
        final boolean loaded = mLoaded;
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    mListener.onStartFailed(mSpotNo);
                    return;
                }
                mListener.onStart(mSpotNo);
                mListener.onFinished(mSpotNo);
                mListener.onReward(mSpotNo);
                mListener.onClose(mSpotNo);
            }
        });
    }
}
