package net.talveren.estante.android.satellite.viewer;

import android.app.Activity;

import net.talveren.estante.android.satellite.R;

/**
 * Offers the next episode of the content at the end of an episode.
 */
public class ShowNextEpisodeActivity extends EpisodeOfferActivity {

    public static void show(Activity caller, EpisodeDirectionInfo info) {
        start(caller, ShowNextEpisodeActivity.class, info, REQUEST_CODE);
    }

    @Override
    protected String getMessage() {
        return getString(R.string.reader_next_episode, getEpisodeTitle(getOffered().episodeId));
    }
}
