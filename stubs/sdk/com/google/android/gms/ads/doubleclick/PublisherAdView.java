// Stand-in for Google Mobile Ads' banner view: a plain frame labelled "Ad"; loadAd answers
// onAdLoaded on the main looper (held while paused).
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

    private AdListener mAdListener;
    private String mAdUnitId;
    private boolean mPaused;
    private boolean mLoadPending;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public PublisherAdView(Context context) {
        super(context);
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdSizes(AdSize... sizes) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (sizes[0].width * density));
        setMinimumHeight((int) (sizes[0].height * density));
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(PublisherAdRequest request) {
        mLoadPending = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        });
    }

    private void deliver() {
        if (mLoadPending && !mPaused) {
            mLoadPending = false;
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
        }
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
        deliver();
    }

    public void destroy() {
        mLoadPending = false;
        mAdListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}
