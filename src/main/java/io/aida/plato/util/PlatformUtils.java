/*
 * Defers a callback to a later turn of the main looper.
 */
package io.aida.plato.util;

import android.os.Handler;
import android.os.Looper;

/** Runs work once the app's main thread is free to take it. */
public final class PlatformUtils {
    private PlatformUtils() {
    }

    public static void awaitPlatform(Callback callback) {
        // Posts only onPlatformReady, not run, so other names a callback overrides are never
        // called here.
        new Handler(Looper.getMainLooper()).post(callback::onPlatformReady);
    }
}
