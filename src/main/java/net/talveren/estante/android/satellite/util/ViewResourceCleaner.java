/*
 * Pairs views with the bitmaps decoded for them, so a whole screen can free them in one step. Each
 * ImageViewResourceCleaner decodes its resource in the constructor and sets it on the view at
 * once. Its cleanUp detaches the bitmap from the view before recycling it. ViewResouceManager
 * keeps the cleaners of a screen keyed by view id and returns their views; its cleanUp runs every
 * cleaner and then forgets them all.
 */
package net.talveren.estante.android.satellite.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * Sets a decoded image on a view and frees it again on clean-up.
 */
public abstract class ViewResourceCleaner {

    public abstract View getView();

    public abstract void cleanUp();

    public static class ImageViewResourceCleaner extends ViewResourceCleaner {
        private final ImageView mImageView;
        private Bitmap mBitmap;

        public ImageViewResourceCleaner(ImageView imageView, Context context, int resId) {
            mImageView = imageView;
            mBitmap = BitmapUtil.getBitmap(context, resId, BitmapUtil.createDefaultOptions());
            imageView.setImageBitmap(mBitmap);
        }

        @Override
        public View getView() {
            return mImageView;
        }

        @Override
        public void cleanUp() {
            // The view is cleared first so it no longer draws a bitmap that is about to be
            // recycled.
            mImageView.setImageDrawable(null);
            if (mBitmap != null) {
                mBitmap.recycle();
                // Nulling the field makes a second cleanUp skip the recycle.
                mBitmap = null;
            }
        }
    }

    public static class ImageButtonResourceCleaner extends ImageViewResourceCleaner {
        public ImageButtonResourceCleaner(ImageButton imageButton, Context context, int resId) {
            super(imageButton, context, resId);
        }
    }

    /**
     * The cleaners of one screen by view id; cleanUp() frees them all.
     */
    public static class ViewResouceManager {
        private final SparseArray<ViewResourceCleaner> mCleaners = new SparseArray<>();

        public ViewResouceManager(Context context) {
        }

        public void add(int id, ViewResourceCleaner cleaner) {
            // SparseArray.put replaces on a repeated id, so the earlier cleaner drops out of the
            // manager and the manager's cleanUp no longer reaches it.
            mCleaners.put(id, cleaner);
        }

        public View getView(int id) {
            ViewResourceCleaner cleaner = mCleaners.get(id);
            return cleaner != null ? cleaner.getView() : null;
        }

        public void cleanUp() {
            for (int i = 0; i < mCleaners.size(); i++) {
                mCleaners.valueAt(i).cleanUp();
            }
            // After clear the manager is empty and can take new cleaners; until then getView
            // returns null for every id.
            mCleaners.clear();
        }
    }
}
