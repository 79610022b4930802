/*
 * Turns a drawable resource into a new bitmap painted in one colour wherever the drawable draws,
 * and converts dp to pixels; the short aliases all lead to load or dpToPx.
 */
package io.aida.plato.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** Drawables as bitmaps tinted in one colour, and small colour/size helpers. */
public final class BitmapLoader {
    private BitmapLoader() {
    }

    public static Bitmap load(Context context, int drawableRes, int color) {
        // mutate() gives this drawable its own state, so the colour filter does not change other
        // drawables loaded from the same resource.
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        // Drawables without an intrinsic size report -1; clamping to 1 keeps createBitmap from
        // being given a zero or negative size.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        // SRC_IN keeps the drawable's shape and alpha but replaces its colours with color.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap tinted(Context c, int res, int color) { return load(c, res, color); }
    public static Bitmap tint(Context c, int res, int color) { return load(c, res, color); }
    public static Bitmap tintedBitmap(Context c, int res, int color) { return load(c, res, color); }
    public static Bitmap getTintedBitmap(Context c, int res, int color) { return load(c, res, color); }
    public static Bitmap loadBitmap(Context c, int res, int color) { return load(c, res, color); }

    /** color with its alpha set to alpha (0..1). */
    public static int withAlpha(int color, float alpha) {
        // Example: alpha 0.5 gives round(127.5) = 128 for the alpha channel, with the red, green
        // and blue of color unchanged.
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int dpToPx(Context context, int dp) {
        // Example: 16 dp at density 2.0 gives 32 px, rounded to the nearest pixel.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp(Context context, int dp) { return dpToPx(context, dp); }
}
