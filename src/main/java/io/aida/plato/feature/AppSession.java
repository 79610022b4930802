/*
 * Keeps the current user's JSON in per-level SharedPreferences. Network calls that return a user
 * pass their text through store, which saves it and parses it, and every getter parses the saved
 * text again. The preferences file is named after the level id, so different levels never share a
 * stored user.
 */
package io.aida.plato.feature;

import android.content.Context;
import android.content.SharedPreferences;

import io.aida.plato.IdentityUtils;
import io.aida.plato.Level;
import io.aida.plato.model.User;
import io.aida.plato.network.DocumentDownloader;
import io.aida.plato.util.json.JsonUtils;

/**
 * The signed-in user of a level. Sign-in is a stand-in: loadUser fetches the user named by the
 * setting user_id and stores it; the getters return the stored user, or null before that.
 */
public final class AppSession {
    private final Context context;
    private final Level level;
    private final SharedPreferences preferences;

    public AppSession(Context context, Level level) {
        // The application context is kept, so the session holds no Activity alive.
        this.context = context.getApplicationContext();
        this.level = level;
        this.preferences = context.getSharedPreferences("session_" + level.getLevelId(), Context.MODE_PRIVATE);
    }

    public void loadUser(Callback<User> callback) {
        String userId = IdentityUtils.INSTANCE.getUserId(context, level);
        // With no user id available, the callback fails at once and no request is made.
        if (userId == null) {
            callback.onError();
            return;
        }
        // store turns the response text into the User that the callback receives, saving the text
        // along the way.
        DocumentDownloader.with(context, level, null).send(level.createUrl("users/" + userId), callback, this::store);
    }

    /** Makes the badge the user's primary one; the server answers with the updated user. */
    public void selectBadge(User user, String badgeId, Callback<User> callback) {
        DocumentDownloader.signedIn(context, level)
                .send(level.createUrl("users/" + user.getId() + "/primary_badge"), callback, this::store, "badge_id", badgeId);
    }

    private User store(String json) {
        preferences.edit().putString("user", json).apply();
        return new User(JsonUtils.parse(json));
    }

    public User getCurrentUser() {
        String json = preferences.getString("user", null);
        // Each call parses the text afresh, so callers get a new User object every time.
        return json == null ? null : new User(JsonUtils.parse(json));
    }

    public User currentUser() {
        return getCurrentUser();
    }

    public User getUser() {
        return getCurrentUser();
    }
}
