/*
 * Tracks one selected index: selecting replaces any earlier one, and deselecting clears only a
 * matching index, so selecting 2 and then deselecting 4 leaves 2.
 */
package net.talveren.estante.android.satellite.util.selector;

/**
 * Remembers at most one selected index (-1 none).
 */
public class SingleSelector {
    private int mSelected = -1;

    public void setSelected(int index, boolean selected) {
        if (selected) {
            mSelected = index;
        } else if (mSelected == index) {
            mSelected = -1;
        }
    }

    public int getSelected() {
        return mSelected;
    }
}
