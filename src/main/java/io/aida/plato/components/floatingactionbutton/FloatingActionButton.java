/*
 * Each colour setter rebuilds the whole background as a state list of two oval shapes, pressed
 * first and default second, so the latest colour takes effect at once. Both colours are 0, fully
 * transparent, until they are set. The icon is just the image drawable.
 */
package io.aida.plato.components.floatingactionbutton;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/** A round button with an icon, in one colour normally and another while pressed. */
public class FloatingActionButton extends AppCompatImageButton {
    private int colorNormal;
    private int colorPressed;

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorNormal(int color) {
        colorNormal = color;
        updateBackground();
    }

    public void setColorPressed(int color) {
        colorPressed = color;
        updateBackground();
    }

    public void setIconDrawable(Drawable icon) {
        setImageDrawable(icon);
    }

    private void updateBackground() {
        StateListDrawable background = new StateListDrawable();
        // Order matters: StateListDrawable picks the first entry that matches, and the empty state
        // set matches everything, so it has to follow the pressed entry.
        background.addState(new int[]{android.R.attr.state_pressed}, circle(colorPressed));
        background.addState(new int[]{}, circle(colorNormal));
        setBackground(background);
    }

    private static Drawable circle(int color) {
        GradientDrawable circle = new GradientDrawable();
        // An oval fills the view's bounds, so the button is a true circle only when its width
        // equals its height.
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        return circle;
    }
}
