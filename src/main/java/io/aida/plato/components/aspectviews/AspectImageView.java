/*
 * Keeps the measured width the parent allows and derives the height from a stored ratio. Until
 * setAspectRatio gets two positive numbers, it measures like a plain ImageView.
 */
package io.aida.plato.components.aspectviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An ImageView that, once given an aspect ratio, takes the height that ratio gives its width. */
public class AspectImageView extends AppCompatImageView {
    private int ratioWidth;
    private int ratioHeight;

    public AspectImageView(Context context) {
        super(context);
    }

    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        // requestLayout makes the new ratio take effect on the next measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratioWidth > 0 && ratioHeight > 0) {
            int width = getMeasuredWidth();
            // Integer division rounds down: a width of 1000 with the ratio 3:2 gives a height of
            // 666.
            setMeasuredDimension(width, width * ratioHeight / ratioWidth);
        }
    }
}
