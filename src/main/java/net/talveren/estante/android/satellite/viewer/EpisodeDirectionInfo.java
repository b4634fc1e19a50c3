/*
 * Carries a content id, an episode id and a direction between activities as a Parcelable, writing
 * and reading the three ints in the same order.
 */
package net.talveren.estante.android.satellite.viewer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An episode to go to and the direction it was reached from (3 next, 5 previous).
 */
public class EpisodeDirectionInfo implements Parcelable {

    public int contentId;

    public int episodeId;

    public int direction;

    public EpisodeDirectionInfo(int contentId, int episodeId, int direction) {
        this.contentId = contentId;
        this.episodeId = episodeId;
        this.direction = direction;
    }

    protected EpisodeDirectionInfo(Parcel in) {
        // Java evaluates the arguments left to right, so the reads come back as contentId,
        // episodeId and direction, in the order writeToParcel wrote them.
        this(in.readInt(), in.readInt(), in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(contentId);
        dest.writeInt(episodeId);
        dest.writeInt(direction);
    }

    /**
     * This creator reads only three ints, so a subclass that adds fields writes them after these
     * three and needs its own CREATOR to read them back.
     */
    public static final Creator<EpisodeDirectionInfo> CREATOR = new Creator<EpisodeDirectionInfo>() {
        @Override
        public EpisodeDirectionInfo createFromParcel(Parcel in) {
            return new EpisodeDirectionInfo(in);
        }

        @Override
        public EpisodeDirectionInfo[] newArray(int size) {
            return new EpisodeDirectionInfo[size];
        }
    };
}
