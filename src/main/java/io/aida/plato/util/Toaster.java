/*
 * Every variant ends in show, which posts one short toast to the main looper; info, error,
 * showError and showSuccess look the same to the user.
 */
package io.aida.plato.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Short messages for the user; safe to call from any thread, ignored without a context. */
public final class Toaster {
    private Toaster() {
    }

    public static void show(Context context, String message) {
        if (context == null) return;
        // The posted task captures the application context, or the passed context when that is
        // null, so a passed activity is not held until the task runs.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, message, Toast.LENGTH_SHORT).show());
    }

    public static void info(Context context, String message) { show(context, message); }

    public static void error(Context context, String message) { show(context, message); }

    public static void showError(Context context, String message) { show(context, message); }

    public static void showSuccess(Context context, String message) { show(context, message); }
}
