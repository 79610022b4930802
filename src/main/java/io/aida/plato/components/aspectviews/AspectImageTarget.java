/*
 * Picasso Target that writes each load stage into one ImageView: the placeholder on prepare, the
 * error drawable on failure and the bitmap on success. With keepAspect, an AspectImageView takes
 * the bitmap's own size as its ratio, while any other ImageView only adjusts its bounds.
 */
package io.aida.plato.components.aspectviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/** Picasso target showing the image in an ImageView, sized to the image's aspect when keepAspect. */
public class AspectImageTarget implements Target {
    private final ImageView imageView;
    private final boolean keepAspect;

    public AspectImageTarget(Context context, ImageView imageView, boolean keepAspect) {
        this.imageView = imageView;
        this.keepAspect = keepAspect;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        if (keepAspect) {
            // The ratio is set before the bitmap, and it triggers a new layout. For example, an
            // 800×600 bitmap sets the ratio 800:600, so a view 400 pixels wide measures 300 high.
            if (imageView instanceof AspectImageView) {
                ((AspectImageView) imageView).setAspectRatio(bitmap.getWidth(), bitmap.getHeight());
            } else {
                imageView.setAdjustViewBounds(true);
            }
        }
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        // When Picasso has no error drawable it passes null here, and the view's image is cleared.
        imageView.setImageDrawable(errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        imageView.setImageDrawable(placeHolderDrawable);
    }
}
