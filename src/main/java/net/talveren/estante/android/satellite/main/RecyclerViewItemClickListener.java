package net.talveren.estante.android.satellite.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.talveren.estante.android.satellite.api.content.EpisodeData;

/**
 * A tap on an episode of the grid.
 */
public interface RecyclerViewItemClickListener {
    void onItemClick(RecyclerView parent, View view, int position, EpisodeData data);
}
