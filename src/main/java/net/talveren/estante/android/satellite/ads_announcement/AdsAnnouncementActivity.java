/*
 * Shows an ad announcement image and reports the user's choice, under request 131, to the activity
 * that started it. show packs the screen type, ads type, image URI and status-bar flag into the
 * intent. onCreate loads the image through the shared thumbnail loader, hides the progress view
 * when the load finishes or fails, and wires the image tap and the close button to results.
 * onDestroy cancels any image request still pending for the image view.
 */
package net.talveren.estante.android.satellite.ads_announcement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import net.talveren.estante.android.satellite.R;
import net.talveren.estante.android.satellite.SatelliteBaseActivity;
import net.talveren.estante.android.satellite.util.ThumbnailLoader;
import net.talveren.estante.android.satellite.util.VolleyUtil;

/**
 * Shows an ad's announcement image (request 131). Before the ad (screen type 1) a tap returns
 * "adsNextAction" 2 (offer wall, ads type 2) or 3 (video, ads type 1); after a video (screen
 * type 2) a tap only closes, as the next video has to wait. Close cancels.
 */
public class AdsAnnouncementActivity extends SatelliteBaseActivity {

    protected ImageView mImageView;

    public static void show(Activity activity, int screenType, int adsType, String imageUrl,
            boolean hideStatusBar) {
        Intent intent = new Intent(activity, AdsAnnouncementActivity.class);
        intent.putExtra(AdsAnnouncementProgressActivity.EXTRA_SCREEN_TYPE, screenType);
        intent.putExtra(AdsAnnouncementProgressActivity.EXTRA_ADS_TYPE, adsType);
        intent.putExtra("imageUri", imageUrl);
        intent.putExtra(AdsAnnouncementProgressActivity.EXTRA_HIDE_STATUS_BAR, hideStatusBar);
        activity.startActivityForResult(intent, 131);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdsAnnouncementProgressActivity.applyStatusBar(this);
        setContentView(R.layout.activity_ads_announcement);
        // Kept final so the click listener can read the extras when the image is tapped.
        final Intent intent = getIntent();
        final View progress = findViewById(R.id.ads_announcement_loading);
        mImageView = (ImageView) findViewById(R.id.ads_announcement_image);
        VolleyUtil.getThumbnailLoader(this).setImage(mImageView,
                new ThumbnailLoader.ThumbnailListener() {
                    @Override
                    public void onLoadFailed() {
                        // On failure the placeholder drawable takes the image's place, so the
                        // tappable area still shows something.
                        progress.setVisibility(View.GONE);
                        mImageView.setImageResource(R.drawable.ads_announcement_placeholder);
                    }

                    @Override
                    public void onLoadFinished(Bitmap bitmap) {
                        progress.setVisibility(View.GONE);
                    }
                }, intent.getStringExtra("imageUri"), null, null);

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int next = 0;
                // Missing extras default to 1, so a bare intent gives 3. Examples: screen 1 with
                // ads 2 gives next 2; screen 1 with ads 1 gives 3; screen 2 leaves next at 0.
                if (intent.getIntExtra(AdsAnnouncementProgressActivity.EXTRA_SCREEN_TYPE, 1)
                        == 1) {
                    next = intent.getIntExtra(AdsAnnouncementProgressActivity.EXTRA_ADS_TYPE, 1)
                            == 2 ? 2 : 3;
                }
                // A tap always returns RESULT_OK, even with next 0; close returns RESULT_CANCELED,
                // so the result code tells the two apart.
                setResult(RESULT_OK, new Intent().putExtra("adsNextAction", next));
                finish();
            }
        });
        findViewById(R.id.ads_announcement_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops any image request still pending for mImageView before the screen goes away.
        VolleyUtil.getThumbnailLoader(this).cancelRequest(mImageView);
        super.onDestroy();
    }
}
