package net.talveren.estante.android.satellite.viewer;

import android.app.Activity;

import net.talveren.estante.android.satellite.R;

/**
 * Offers the previous episode of the content at the start of an episode.
 */
public class ShowPrevEpisodeActivity extends EpisodeOfferActivity {

    public static void show(Activity caller, EpisodeDirectionInfo info) {
        start(caller, ShowPrevEpisodeActivity.class, info, REQUEST_CODE);
    }

    @Override
    protected String getMessage() {
        return getString(R.string.reader_prev_episode, getEpisodeTitle(getOffered().episodeId));
    }
}
