package net.talveren.estante.android.satellite.api.content;

import java.io.Serializable;

/**
 * One episode as the contents API sends it and the episode table stores it. download and
 * epubUpdate are local state: the EPUB is on the device, and the server has a newer one.
 */
public class EpisodeData implements Serializable {
    public int id;
    public int content_id;
    public String title;
    public String thumbnail_uri;
    public boolean view_enabled;
    public int epub_version;
    public boolean download;
    public boolean epubUpdate;

    /** Pads the episode grid to an even count; it has no id. */
    public static EpisodeData createDummyData() {
        EpisodeData data = new EpisodeData();
        data.id = -1;
        data.title = "";
        return data;
    }

    public boolean isDummyData() {
        return id == -1;
    }
}
