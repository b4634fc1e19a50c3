/*
 * At the end of a content, shows a message that names the finished content, the next content and
 * that content's first episode, and offers that first episode. ContentEndInfo extends the parcel
 * with the next content and episode ids. getOffered builds a plain EpisodeDirectionInfo from those
 * ids, so the caller gets the next content's episode with the original direction.
 */
package net.talveren.estante.android.satellite.viewer;

import android.app.Activity;
import android.os.Parcel;

import net.talveren.estante.android.satellite.R;

/**
 * At the end of a content's last episode, offers the first episode of the next content.
 */
public class ShowContentEndActivity extends EpisodeOfferActivity {

    /** The episode read last, plus the next content and its first episode. */
    public static class ContentEndInfo extends EpisodeDirectionInfo {

        public int nextContentId;

        public int nextEpisodeId;

        public ContentEndInfo(int contentId, int episodeId, int direction, int nextContentId,
                int nextEpisodeId) {
            super(contentId, episodeId, direction);
            this.nextContentId = nextContentId;
            this.nextEpisodeId = nextEpisodeId;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The parent's three ints go first, and the CREATOR reads all five in that same order.
            super.writeToParcel(dest, flags);
            dest.writeInt(nextContentId);
            dest.writeInt(nextEpisodeId);
        }

        public static final Creator<ContentEndInfo> CREATOR = new Creator<ContentEndInfo>() {
            @Override
            public ContentEndInfo createFromParcel(Parcel in) {
                // The arguments are evaluated left to right, so the five reads line up with
                // contentId, episodeId, direction, nextContentId and nextEpisodeId.
                return new ContentEndInfo(in.readInt(), in.readInt(), in.readInt(), in.readInt(),
                        in.readInt());
            }

            @Override
            public ContentEndInfo[] newArray(int size) {
                return new ContentEndInfo[size];
            }
        };
    }

    public static void show(Activity caller, ContentEndInfo info) {
        start(caller, ShowContentEndActivity.class, info, REQUEST_CODE);
    }

    @Override
    protected String getMessage() {
        // getMessage relies on mInfo being the ContentEndInfo that was passed to show().
        ContentEndInfo info = (ContentEndInfo) mInfo;
        return getString(R.string.reader_content_end, getContentTitle(info.contentId),
                getContentTitle(info.nextContentId), getEpisodeTitle(info.nextEpisodeId));
    }

    @Override
    protected EpisodeDirectionInfo getOffered() {
        ContentEndInfo info = (ContentEndInfo) mInfo;
        // The offered episode takes the next content and episode ids but keeps the direction of
        // the info.
        return new EpisodeDirectionInfo(info.nextContentId, info.nextEpisodeId, info.direction);
    }
}
