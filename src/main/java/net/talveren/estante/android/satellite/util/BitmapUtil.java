package net.talveren.estante.android.satellite.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: decoding resources, saving files, and fitting an image to a view's width.
 */
public class BitmapUtil {

    /** adjustViewBounds sizes the view by the image from API 18 on. */
    public static boolean isSupportAdjustViewBounds() {
        return Build.VERSION.SDK_INT >= 18;
    }

    public static BitmapFactory.Options createDefaultOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }

    /** Scales bitmap to width and sizes the view's height to match. */
    public static void setImageByMatrix(ImageView imageView, Bitmap bitmap, int width) {
        if (bitmap == null || width <= 0) {
            return;
        }
        float scale = (float) width / bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(matrix);
        imageView.setImageBitmap(bitmap);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        if (lp != null) {
            lp.height = Math.round(bitmap.getHeight() * scale);
            imageView.setLayoutParams(lp);
        }
    }

    /**
     * Shows resId in imageView at its full width: through adjustViewBounds where supported,
     * otherwise by a matrix once the view has been laid out (posted on handler).
     */
    public static void adjustImageView(Handler handler, final Context context, final ImageView imageView, final int resId) {
        if (isSupportAdjustViewBounds()) {
            imageView.setAdjustViewBounds(true);
            imageView.setImageResource(resId);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                setImageByMatrix(imageView, getBitmap(context, resId, createDefaultOptions()), imageView.getWidth());
            }
        });
    }

    /** Writes bitmap as PNG; false when it cannot be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.e(e);
            return false;
        }
    }

    public static Bitmap getBitmap(Context context, int resId, BitmapFactory.Options options) {
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }
}
