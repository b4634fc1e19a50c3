package net.talveren.estante.android.satellite.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
            // A newer cleaner may already show its own image in this view; that one stays.
            Drawable shown = mImageView.getDrawable();
            if (shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() == mBitmap) {
                mImageView.setImageDrawable(null);
            }
            if (mBitmap != null) {
                mBitmap.recycle();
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

        /** A cleaner already kept for id is cleaned up and replaced. */
        public void add(int id, ViewResourceCleaner cleaner) {
            ViewResourceCleaner old = mCleaners.get(id);
            if (old != null && old != cleaner) {
                old.cleanUp();
            }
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
            mCleaners.clear();
        }
    }
}
