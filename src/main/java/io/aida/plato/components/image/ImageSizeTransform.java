/*
 * A Picasso transformation that shrinks a bitmap while keeping its aspect ratio, so that its
 * longest side fits the configured size.
 */
package io.aida.plato.components.image;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/** Scales an image down so that neither side is larger than size pixels. */
public class ImageSizeTransform implements Transformation {
    private final int size;

    public ImageSizeTransform(int size) {
        this.size = size;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int longest = Math.max(source.getWidth(), source.getHeight());
        if (longest <= size) return source;
        // For a 4000x3000 source and size 1000, scale is 0.25, giving a 1000x750 bitmap.
        // Math.max(1, ...) keeps a very thin image from rounding a side down to zero.
        float scale = (float) size / longest;
        Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        if (scaled != source) source.recycle();
        return scaled;
    }

    @Override
    public String key() {
        return "size" + size;
    }
}
