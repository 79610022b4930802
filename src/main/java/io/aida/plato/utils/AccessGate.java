/*
 * Every gate comes down to hasAccess, which builds a new AppSession on each call and so sees the
 * current sign-in state; refusals show a toast only where permit is used, and the callback type
 * decides which methods run.
 */
package io.aida.plato.utils;

import android.content.Context;

import in.imagesgroup.mrf.R;
import io.aida.plato.Level;
import io.aida.plato.feature.AppSession;
import io.aida.plato.helper.Action;
import io.aida.plato.helpers.AccessListener;
import io.aida.plato.util.AccessCallback;
import io.aida.plato.util.Callback;
import io.aida.plato.util.Toaster;

/**
 * Lets actions run only for a signed-in user. The require/request/check-with-action forms tell the
 * user to sign in when there is none; the has/if/run-if forms stay silent.
 */
public final class AccessGate {
    private AccessGate() {
    }

    public static boolean hasAccess(Context context, Level level) {
        // A null context counts as no access and never reaches AppSession.
        return context != null && new AppSession(context, level).getCurrentUser() != null;
    }

    public static boolean check(Context context, Level level) {
        return hasAccess(context, level);
    }

    /** Whether the user is signed in; if not, says so. */
    private static boolean permit(Context context, Level level) {
        if (hasAccess(context, level)) return true;
        // Toaster posts the message to the main looper, so it appears after the current
        // main-thread work, whichever thread calls this.
        if (context != null) Toaster.show(context, context.getString(R.string.login_required));
        return false;
    }

    public static void runIfPermitted(Context context, Level level, Action... actions) {
        if (!hasAccess(context, level)) return;
        // Actions run in the order given; without access none of them runs and nothing is shown.
        for (Action action : actions) action.execute();
    }

    /**
     * The two overloads differ in callback type: AccessCallback.run calls onAccessGranted and
     * onGranted, and Callback.run calls all six of its names.
     */
    public static void requireAccess(Context context, Level level, AccessCallback callback) {
        if (permit(context, level)) callback.run();
    }

    public static void requireAccess(Context context, Level level, Callback callback) {
        if (permit(context, level)) callback.run();
    }

    public static void requestAccess(Context context, Level level, Callback callback) {
        requireAccess(context, level, callback);
    }

    public static void requireLogin(Context context, Level level, Callback callback) {
        requireAccess(context, level, callback);
    }

    public static void check(Context context, Level level, Callback callback) {
        requireAccess(context, level, callback);
    }

    /**
     * Calls onAllowed only; a refusal shows the same sign-in toast as the other check forms.
     */
    public static void check(Context context, Level level, AccessListener listener) {
        if (permit(context, level)) listener.onAllowed();
    }

    /**
     * Without access nothing runs and no toast is shown.
     */
    public static void requireAccessOr(Context context, Level level, AccessCallback granted) {
        if (hasAccess(context, level)) granted.run();
    }

    /**
     * Exactly one of the two callbacks runs.
     */
    public static void requireAccessOr(Context context, Level level, AccessCallback granted, AccessCallback other) {
        if (hasAccess(context, level)) granted.run();
        else other.run();
    }

    public static void checkAccess(Context context, Level level, AccessCallback granted) {
        requireAccessOr(context, level, granted);
    }

    /**
     * Works like the two-callback requireAccessOr, but with Callback, whose run calls all six
     * names.
     */
    public static void checkAccess(Context context, Level level, Callback granted, Callback denied) {
        if (hasAccess(context, level)) granted.run();
        else denied.run();
    }

    public static void ifLoggedIn(Context context, Level level, Callback callback) {
        if (hasAccess(context, level)) callback.run();
    }

    public static void runIfAllowed(Context context, Level level, Callback callback) {
        ifLoggedIn(context, level, callback);
    }
}
