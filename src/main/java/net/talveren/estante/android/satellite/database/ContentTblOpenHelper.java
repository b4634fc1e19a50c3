package net.talveren.estante.android.satellite.database;

import android.content.Context;

import java.util.List;

import net.talveren.estante.android.satellite.api.content.ContentData;

/**
 * The contents as the contents API last sent them, in the server's order. Their episodes are in
 * EpisodeTblOpenHelper.
 */
public class ContentTblOpenHelper extends BaseTblOpenHelper<ContentData> {
    private final Context mContext;

    public ContentTblOpenHelper(Context context) {
        super(context, "ContentTbl", ContentData.class, "content_id");
        mContext = context;
    }

    /** Null when the content is not stored. */
    public ContentData get(int contentId, boolean withEpisodes) {
        ContentData data = get(contentId);
        if (data != null && withEpisodes) {
            data.episodes = new EpisodeTblOpenHelper(mContext).getEpisodesInContent(contentId);
        }
        return data;
    }

    /** All contents in the stored (server) order. */
    public List<ContentData> getAll(boolean withEpisodes) {
        List<ContentData> list = query(null);
        if (withEpisodes) {
            EpisodeTblOpenHelper episodeHelper = new EpisodeTblOpenHelper(mContext);
            for (ContentData data : list) {
                data.episodes = episodeHelper.getEpisodesInContent(data.content_id);
            }
        }
        return list;
    }

    /**
     * Replaces the stored contents with the given list (kept in its order) and their episodes
     * (see EpisodeTblOpenHelper.replaceAll).
     */
    public void replaceAll(List<ContentData> contents) {
        insert(contents, true);
        new EpisodeTblOpenHelper(mContext).replaceAll(contents);
    }
}
