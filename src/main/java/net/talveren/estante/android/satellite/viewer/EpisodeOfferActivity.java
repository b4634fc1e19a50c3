package net.talveren.estante.android.satellite.viewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.talveren.estante.android.satellite.R;
import net.talveren.estante.android.satellite.SatelliteBaseActivity;
import net.talveren.estante.android.satellite.api.content.ContentData;
import net.talveren.estante.android.satellite.api.content.EpisodeData;
import net.talveren.estante.android.satellite.database.ContentTblOpenHelper;
import net.talveren.estante.android.satellite.database.EpisodeTblOpenHelper;

/**
 * Base of the small screens that offer an episode: a message and a button that returns the
 * offered episode as "episodeDirectionInfo" (or only closes when nothing is offered).
 */
public abstract class EpisodeOfferActivity extends SatelliteBaseActivity {

    /** Request code of the next/prev/content-end/undelivered screens (the viewer reads it). */
    public static final int REQUEST_CODE = 125;

    private static final String EXTRA_INFO = "info";

    protected Parcelable mInfo;

    protected static void start(Activity caller, Class<?> cls, Parcelable info, int requestCode) {
        caller.startActivityForResult(new Intent(caller, cls).putExtra(EXTRA_INFO, info), requestCode);
    }

    /** The message shown for mInfo. */
    protected abstract String getMessage();

    /** The episode the button returns (mInfo itself unless overridden); null when the button only closes. */
    protected EpisodeDirectionInfo getOffered() {
        return (EpisodeDirectionInfo) mInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        mInfo = getIntent().getParcelableExtra(EXTRA_INFO);
        ((TextView) findViewById(R.id.message_text)).setText(getMessage());
        final EpisodeDirectionInfo offered = getOffered();
        Button button = (Button) findViewById(R.id.message_button);
        button.setText(offered != null ? R.string.reader_read : R.string.reader_close);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offered != null) {
                    setResult(RESULT_OK, new Intent().putExtra("episodeDirectionInfo", offered));
                }
                finish();
            }
        });
    }

    protected String getEpisodeTitle(int episodeId) {
        EpisodeData data = new EpisodeTblOpenHelper(this).getEpisode(episodeId);
        return data != null ? data.title : "";
    }

    protected String getContentTitle(int contentId) {
        ContentData data = new ContentTblOpenHelper(this).get(contentId, false);
        return data != null ? data.title : "";
    }
}
