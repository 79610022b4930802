/*
 * Reads the level's theme colours and paints views with them. The constructor loads the config's
 * theme object once; each colour accessor parses its key on every call and falls back to a
 * resource colour. The style methods all lead to one private style method, which may set a
 * container background and passes two view lists to paint: TextViews get a text colour, ImageViews
 * a colour filter. The many other public names only forward to styleCard, applyTheme,
 * applyHeaderTheme, styleTag, styleProfileCard, styleButtons or styleBackground with fixed
 * arguments.
 */
package io.aida.plato.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import java.util.List;

import in.imagesgroup.mrf.R;
import io.aida.plato.Level;

/**
 * Colours of the level's app config theme (keys "primary_color", "accent_color", ...), each with a
 * colour resource as fallback, and the view styling built on them. The style calls take a
 * container, its texts, and extra views drawn in the primary colour (text) or tinted (images).
 */
public class ThemeHelper {
    private final Context context;
    /**
     * Snapshot taken at construction; a config saved later is seen only by a new ThemeHelper.
     */
    private final JSONObject theme;

    public ThemeHelper(Context context, Level level) {
        this.context = context;
        // A null level gives an empty theme, so every colour comes from its resource fallback.
        this.theme = level == null ? new JSONObject() : level.configRepository(context).load().getTheme();
    }

    public ThemeHelper(Context context) {
        // For screens without a level: every colour is the resource default.
        this(context, null);
    }

    private int color(String key, int fallback) {
        // A missing key gives the empty default, which parseColor rejects, so the fallback
        // resource applies.
        String value = theme.optString(key, "");
        try {
            return Color.parseColor(value);
        } catch (RuntimeException e) {
            return ContextCompat.getColor(context, fallback);
        }
    }

    /**
     * Nothing is cached: each call reads and parses its key again.
     */
    public int primaryColor() { return color("primary_color", R.color.colorPrimary); }
    public int primaryDarkColor() { return color("primary_dark_color", R.color.colorPrimaryDark); }
    public int accentColor() { return color("accent_color", R.color.colorAccent); }
    public int secondaryColor() { return color("secondary_color", R.color.themeSecondary); }
    public int backgroundColor() { return color("background_color", R.color.themeBackground); }
    public int cardColor() { return color("card_color", R.color.themeCard); }
    public int textColor() { return color("text_color", R.color.themeText); }
    public int iconColor() { return color("icon_color", R.color.themeIcon); }
    public int contrastTextColor() { return color("contrast_text_color", R.color.themeContrastText); }

    /**
     * Each alias returns one of the nine colours above; getColor is the accent, while
     * primaryTextColor and getTintColor are the contrast text colour, not the primary or plain
     * text colour.
     */
    public int getPrimaryColor() { return primaryColor(); }
    public int getAccentColor() { return accentColor(); }
    public int getBackgroundColor() { return backgroundColor(); }
    public int getTextColor() { return textColor(); }
    public int getIconColor() { return iconColor(); }
    public int getColor() { return accentColor(); }
    public int primaryTextColor() { return contrastTextColor(); }
    public int getTintColor() { return contrastTextColor(); }
    public int separatorColor() { return secondaryColor(); }
    public int progressColor() { return primaryColor(); }
    public int tabsBackgroundColor() { return primaryColor(); }
    public int tabsIndicatorColor() { return accentColor(); }

    /** A light wash of the accent colour, so the text colour stays readable on it. */
    public int getBubbleColor() {
        int accent = accentColor();
        // Alpha 51 of 255 is 20% opacity. Example: accent #3366CC becomes 0x333366CC, the same hue
        // over whatever lies behind it.
        return Color.argb(51, Color.red(accent), Color.green(accent), Color.blue(accent));
    }

    /** A colour given as "#rrggbb"; the primary colour when it is missing or not a colour. */
    public int parseColor(String value) {
        try {
            // A null value also lands here; the fallback is the theme's primary colour, not a
            // resource.
            return Color.parseColor(value);
        } catch (RuntimeException e) {
            return primaryColor();
        }
    }

    /**
     * Same as parseColor.
     */
    public int colorFor(String value) { return parseColor(value); }

    /** count shades of color, from the colour itself towards white. */
    public int[] generateColors(int color, int count) {
        int[] colors = new int[count];
        for (int i = 0; i < count; i++) {
            // f runs from 0 up to (count-1)/count, so the first shade is the colour itself and
            // white is never reached. Example: red channel 100 with count 4 gives 100, 138, 177,
            // 216. Color.rgb makes every shade opaque, and count 0 gives an empty array.
            float f = (float) i / count;
            colors[i] = Color.rgb(shade(Color.red(color), f), shade(Color.green(color), f), shade(Color.blue(color), f));
        }
        return colors;
    }

    private static int shade(int c, float f) {
        // Moves c the fraction f of the way towards 255, truncating: 100 with f 0.25 gives 138.
        return (int) (c + (255 - c) * f);
    }

    private void style(View container, Integer background, List<? extends View> texts, int textColor,
                       List<? extends View> extras, int extraColor) {
        // A null background leaves the container's own background, which is how applyTheme paints
        // only texts.
        if (container != null && background != null) container.setBackgroundColor(background);
        paint(texts, textColor);
        paint(extras, extraColor);
    }

    private static void paint(List<? extends View> views, int color) {
        // Null lists are skipped. Null entries and views that are neither TextView nor ImageView
        // are left as they are.
        if (views == null) return;
        for (View view : views) {
            // Buttons and EditTexts are TextViews, so they get the text colour too.
            if (view instanceof TextView) ((TextView) view).setTextColor(color);
            else if (view instanceof ImageView) ((ImageView) view).setColorFilter(color);
        }
    }

    // Cards: card background, body text, primary-coloured titles.
    public void styleCard(View card, List<? extends View> texts, List<? extends View> titles) {
        // Either list may be null; applyCardTheme passes none and only sets the card colour.
        style(card, cardColor(), texts, textColor(), titles, primaryColor());
    }

    /**
     * All of these are styleCard under other names.
     */
    public void applyCard(View v, List<? extends View> t, List<? extends View> x) { styleCard(v, t, x); }
    public void applyTitleCard(View v, List<? extends View> t, List<? extends View> x) { styleCard(v, t, x); }
    public void applyListCard(View v, List<? extends View> t, List<? extends View> x) { styleCard(v, t, x); }
    public void applyToCard(View v, List<? extends View> t, List<? extends View> x) { styleCard(v, t, x); }
    public void applyToSectionCard(View v, List<? extends View> t, List<? extends View> x) { styleCard(v, t, x); }
    public void themeCard(View v, List<? extends View> t, List<? extends View> x) { styleCard(v, t, x); }
    public void applyStyle(View v, List<? extends View> t, List<? extends View> x) { styleCard(v, t, x); }
    public void applyStyles(View v, List<? extends View> t, List<? extends View> x) { styleCard(v, t, x); }
    public void style(View v, List<? extends View> t, List<? extends View> x) { styleCard(v, t, x); }
    /**
     * These three set only the card background.
     */
    public void applyCardTheme(View card) { styleCard(card, null, null); }
    public void themeView(View view) { styleCard(view, null, null); }
    public void applyToPanel(View view) { styleCard(view, null, null); }

    // Texts on whatever background the container has.
    public void applyTheme(View container, List<? extends View> texts, List<? extends View> titles) {
        // No background is set: texts get the text colour, titles the primary colour.
        style(container, null, texts, textColor(), titles, primaryColor());
    }

    /**
     * These are applyTheme under other names.
     */
    public void applyTitleTheme(View v, List<? extends View> t, List<? extends View> x) { applyTheme(v, t, x); }
    public void applyTextColors(View v, List<? extends View> t, List<? extends View> x) { applyTheme(v, t, x); }
    public void applyToLabels(View v, List<? extends View> t, List<? extends View> x) { applyTheme(v, t, x); }
    public void themeTextViews(View v, List<? extends View> t, List<? extends View> x) { applyTheme(v, t, x); }
    public void styleContainer(View v, List<? extends View> t, List<? extends View> x) { applyTheme(v, t, x); }
    public void applyOverlayTheme(View v, List<? extends View> t, List<? extends View> x) { applyTheme(v, t, x); }
    /**
     * No container: only the lists are painted; the one-list variants paint their views in the
     * text colour.
     */
    public void themeTexts(List<? extends View> t, List<? extends View> x) { applyTheme(null, t, x); }
    public void applyTextColor(List<? extends View> t) { applyTheme(null, t, null); }
    public void applyInputTheme(List<? extends View> t) { applyTheme(null, t, null); }
    public void applyInputs(List<? extends View> t) { applyTheme(null, t, null); }
    public void themeEditTexts(List<? extends View> t) { applyTheme(null, t, null); }

    /** A section header: page background, primary-coloured text. */
    public void applyHeaderTheme(View header, List<? extends View> texts, List<? extends View> extras) {
        // Both lists get the primary colour, so texts and extras match on the page background.
        style(header, backgroundColor(), texts, primaryColor(), extras, primaryColor());
    }

    /**
     * The label gets the primary colour, and with no container no background is set; a null label
     * is skipped by paint.
     */
    public void applyStyle(TextView label) { applyHeaderTheme(null, java.util.Collections.singletonList(label), null); }

    /** Views on the primary or accent colour: contrast-coloured texts. */
    public void styleTag(View tag, List<? extends View> texts, List<? extends View> extras) {
        // styleTag fills with the accent colour, styleProfileCard below with the primary; both
        // give texts and extras the contrast text colour.
        style(tag, accentColor(), texts, contrastTextColor(), extras, contrastTextColor());
    }

    /**
     * Same as styleTag.
     */
    public void applyCounterTheme(View v, List<? extends View> t, List<? extends View> x) { styleTag(v, t, x); }

    public void styleProfileCard(View card, List<? extends View> texts, List<? extends View> extras) {
        style(card, primaryColor(), texts, contrastTextColor(), extras, contrastTextColor());
    }

    /**
     * Same as styleProfileCard.
     */
    public void applyProfileCard(View v, List<? extends View> t, List<? extends View> x) { styleProfileCard(v, t, x); }

    /**
     * Each button gets a primary background and contrast text; setBackgroundColor replaces any
     * drawable background with a plain colour.
     */
    public void styleButtons(List<? extends Button> buttons) {
        if (buttons == null) return;
        for (Button button : buttons) {
            // Null entries are skipped, so sparse lists of optional buttons can be passed.
            if (button == null) continue;
            button.setBackgroundColor(primaryColor());
            button.setTextColor(contrastTextColor());
        }
    }

    /**
     * These are styleButtons under other names.
     */
    public void applyButtons(List<? extends Button> b) { styleButtons(b); }
    public void themeButtons(List<? extends Button> b) { styleButtons(b); }

    /** A screen's root view: page background. */
    public void styleBackground(View root) {
        // A null root is ignored, so this can run before a layout is inflated.
        if (root != null) root.setBackgroundColor(backgroundColor());
    }

    /**
     * These are styleBackground under other names.
     */
    public void applyBackground(View root) { styleBackground(root); }
    public void applyTo(View root) { styleBackground(root); }
    public void themeRoot(View root) { styleBackground(root); }

    public void styleSeparator(View separator) {
        // Unlike styleBackground, this and the two methods below need a non-null view.
        separator.setBackgroundColor(separatorColor());
    }

    public void highlight(View view) {
        // The accent fill marks a view; unhighlight clears it.
        view.setBackgroundColor(accentColor());
    }

    public void unhighlight(View view) {
        // Sets transparent, not the background the view had before highlight.
        view.setBackgroundColor(Color.TRANSPARENT);
    }
}
