/*
 * Marks at most one of its views as selected through each view's own selected state, tracked by
 * index; -1 means none is selected.
 */
package net.talveren.estante.android.satellite.main;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one of its views selected at a time (the footer tabs).
 */
public class SelectionManager {
    private final List<View> mViews = new ArrayList<>();
    private int mSelectedIndex = -1;

    public void addView(View view) {
        mViews.add(view);
    }

    public void setSelected(View view) {
        setSelected(mViews.indexOf(view));
    }

    public void setSelected(int index) {
        // An index outside the list clears the selection rather than throwing, as does the -1 that
        // indexOf gives for an unknown view: with 3 views, setSelected(3) deselects all three.
        mSelectedIndex = index >= 0 && index < mViews.size() ? index : -1;
        for (int i = 0; i < mViews.size(); i++) {
            mViews.get(i).setSelected(i == mSelectedIndex);
        }
    }

    /**
     * The first view with that id wins; an id that matches none leaves the selection as it was.
     */
    public void setSelectedById(int id) {
        for (int i = 0; i < mViews.size(); i++) {
            if (mViews.get(i).getId() == id) {
                setSelected(i);
                return;
            }
        }
    }

    public View getSelectedView() {
        return mSelectedIndex == -1 ? null : mViews.get(mSelectedIndex);
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }
}
