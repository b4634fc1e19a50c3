package net.talveren.estante.android.satellite.viewer;

import android.app.Activity;
import android.os.Parcel;

import net.talveren.estante.android.satellite.R;

/**
 * Says the episode is unlocked; OK returns it (128) so the application downloads it.
 */
public class ShowUnlockContentsActivity extends EpisodeOfferActivity {

    /** The episode just unlocked. */
    public static class ShowUnlockInfo extends EpisodeDirectionInfo {

        public ShowUnlockInfo(EpisodeDirectionInfo info) {
            super(info.contentId, info.episodeId, info.direction);
        }

        public static final Creator<ShowUnlockInfo> CREATOR = new Creator<ShowUnlockInfo>() {
            @Override
            public ShowUnlockInfo createFromParcel(Parcel in) {
                return new ShowUnlockInfo(EpisodeDirectionInfo.CREATOR.createFromParcel(in));
            }

            @Override
            public ShowUnlockInfo[] newArray(int size) {
                return new ShowUnlockInfo[size];
            }
        };
    }

    public static void show(Activity caller, ShowUnlockInfo info) {
        // The point check has succeeded: a new one may start.
        PointCheckActivity.setProcessing(false);
        start(caller, ShowUnlockContentsActivity.class, info, 128);
    }

    @Override
    protected String getMessage() {
        return getString(R.string.reader_unlocked, getEpisodeTitle(getOffered().episodeId));
    }
}
