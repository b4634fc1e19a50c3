package net.talveren.estante.android.satellite.viewer;

import android.app.Activity;

import net.talveren.estante.android.satellite.R;

/**
 * Says the next content is not delivered yet; its button only closes.
 */
public class ShowUndeliveredContentsActivity extends EpisodeOfferActivity {

    public static void show(Activity caller, EpisodeDirectionInfo info) {
        start(caller, ShowUndeliveredContentsActivity.class, info, REQUEST_CODE);
    }

    @Override
    protected String getMessage() {
        return getString(R.string.reader_undelivered);
    }

    @Override
    protected EpisodeDirectionInfo getOffered() {
        return null;
    }
}
