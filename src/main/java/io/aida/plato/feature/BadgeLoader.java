/*
 * Calls the level's badge endpoints through a signed-in DocumentDownloader and turns each response
 * into a model: the badge list from a JSON array, and an assignment into the updated user.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.Badge;
import io.aida.plato.model.BadgeList;
import io.aida.plato.model.User;
import io.aida.plato.network.DocumentDownloader;
import io.aida.plato.util.json.JsonUtils;

/** The level's badges, and giving one to a user. */
public final class BadgeLoader {
    private final Context context;
    private final Level level;

    public BadgeLoader(Context context, Level level) {
        this.context = context;
        this.level = level;
    }

    public void load(Callback<BadgeList> callback) {
        DocumentDownloader.signedIn(context, level).send(level.createUrl("badges"), callback, text -> new BadgeList(JsonUtils.parseArray(text)));
    }

    /** The server answers with the updated user. */
    public void assignBadge(User user, Badge badge, String comment, Callback<User> callback) {
        // Sends badge_id and comment as name-value pairs to the user's badges URL. Unlike
        // AppSession, the returned user is not stored locally.
        DocumentDownloader.signedIn(context, level).send(level.createUrl("users/" + user.getId() + "/badges"), callback,
                text -> new User(JsonUtils.parse(text)), "badge_id", badge.getId(), "comment", comment);
    }
}
