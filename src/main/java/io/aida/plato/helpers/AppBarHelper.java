/*
 * Removes an app bar's shadow by setting its elevation to zero through ViewCompat. The class
 * cannot be instantiated.
 */
package io.aida.plato.helpers;

import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

/** Lays an app bar flat, so the tabs below it read as one bar. */
public final class AppBarHelper {
    private AppBarHelper() {
    }

    public static void setup(ViewGroup appBar) {
        ViewCompat.setElevation(appBar, 0);
    }
}
