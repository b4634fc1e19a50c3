package net.talveren.estante.android.satellite.api.content;

import android.content.Context;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * One content (a comic). main: 0 JumpPlus, 1 free, 2 paid.
 */
public class ContentData implements Serializable {
    public int content_id;
    public String content_data_id;
    public int main;
    public String title;
    public int content_no;
    public String summary;
    public String thumbnail_uri;
    public List<EpisodeData> episodes;

    /** Where the downloaded thumbnail is cached. */
    public String getThumbnailPath(Context context) {
        return new File(context.getCacheDir(), "thumbnail_" + content_id + ".png").getPath();
    }

    /** A thumbnail prepared beforehand in the app's files, used while the real one loads. */
    public String getPreparedThumbnailPath(Context context) {
        return new File(context.getFilesDir(), "prepared_thumbnail_" + content_id + ".png").getPath();
    }
}
