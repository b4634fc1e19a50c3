package net.talveren.estante.android.satellite.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.talveren.estante.android.satellite.api.content.ContentData;
import net.talveren.estante.android.satellite.api.content.EpisodeData;

/**
 * The episodes of the stored contents, in each content's episode order, with the local state
 * download (the EPUB is on the device) and epubUpdate (the server has a newer EPUB).
 */
public class EpisodeTblOpenHelper extends BaseTblOpenHelper<EpisodeData> {

    public EpisodeTblOpenHelper(Context context) {
        super(context, "EpisodeTbl", EpisodeData.class, "id");
    }

    /** The content's episodes in episode order; empty when none is stored. */
    public List<EpisodeData> getEpisodesInContent(int contentId) {
        return query("content_id = ?", Integer.toString(contentId));
    }

    /** Null when the episode is not stored. */
    public EpisodeData getEpisode(int episodeId) {
        return get(episodeId);
    }

    /** Writes the episode's fields back to its row. */
    public void updateRow(EpisodeData data) {
        try {
            getWritableDatabase().update("EpisodeTbl", toValues(data), "id = ?",
                    new String[]{Integer.toString(data.id)});
        } finally {
            close();
        }
    }

    /**
     * Replaces the stored episodes with those of the given contents. A stored episode keeps its
     * download flag and, when downloaded, gets epubUpdate if the server's epub_version is newer
     * than the stored one (kept until the next download).
     */
    public void replaceAll(List<ContentData> contents) {
        List<EpisodeData> rows = new ArrayList<>();
        for (ContentData content : contents) {
            for (EpisodeData data : content.episodes) {
                data.content_id = content.content_id;
                EpisodeData stored = get(data.id);
                data.download = stored != null && stored.download;
                data.epubUpdate = data.download && (stored.epubUpdate
                        || data.epub_version > stored.epub_version);
                rows.add(data);
            }
        }
        insert(rows, true);
    }
}
