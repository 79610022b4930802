/*
 * Wraps a caller's Intent and writes extras straight into it, returning itself so calls chain;
 * every alias routes to one of the four typed put overloads.
 */
package io.aida.plato.util;

import android.content.Intent;
import android.os.Parcelable;

/** Puts extras into the Intent it was made with; build()/commit() give that same Intent. */
public final class IntentBuilder {
    /**
     * The builder never copies this Intent, so extras added after build() still land in the Intent
     * already handed out.
     */
    private final Intent intent;

    public IntentBuilder(Intent intent) {
        this.intent = intent;
    }

    /**
     * The overload is chosen by the value's static type, so a bare null literal needs a cast to
     * pick one.
     */
    public IntentBuilder put(String key, Parcelable value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder put(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder put(String key, boolean value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder put(String key, String[] value) {
        intent.putExtra(key, value);
        return this;
    }

    public IntentBuilder extra(String key, Parcelable value) { return put(key, value); }
    public IntentBuilder extra(String key, String value) { return put(key, value); }
    public IntentBuilder extra(String key, boolean value) { return put(key, value); }
    public IntentBuilder putLevel(String key, Parcelable value) { return put(key, value); }
    public IntentBuilder putExtra(String key, Parcelable value) { return put(key, value); }
    public IntentBuilder putString(String key, String value) { return put(key, value); }
    public IntentBuilder putBoolean(String key, boolean value) { return put(key, value); }
    public IntentBuilder putStringArray(String key, String[] value) { return put(key, value); }

    /**
     * Returns the same Intent given to the constructor, not a copy; commit does the same.
     */
    public Intent build() {
        return intent;
    }

    public Intent commit() {
        return build();
    }
}
