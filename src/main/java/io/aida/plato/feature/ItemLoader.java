/*
 * Base for like handling. Subclasses supply itemUrl, and like and unlike post to that URL with
 * /like or /unlike added. The user's Like records share one likes repository for the level.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.feature.base.ChallengeResultListener;
import io.aida.plato.model.Likable;
import io.aida.plato.model.Like;

/** Likes of items of type X: the server action, and the user's likes kept locally by item id. */
public abstract class ItemLoader<X> extends ChallengeResultListener<Like> {

    protected ItemLoader(Context context, Level level) {
        super(context, level, records(context, level, Like::new, "likes"));
    }

    /** The item's URL; its like actions are below it. */
    protected abstract String itemUrl(String identity);

    public void like(Likable item, Callback<String> callback) {
        post(itemUrl(item.getIdentity()) + "/like", callback);
    }

    public void unlike(Likable item, Callback<String> callback) {
        post(itemUrl(item.getIdentity()) + "/unlike", callback);
    }

    /**
     * Saves locally and sends no request. The callback receives the like's string form right after
     * the save.
     */
    public void saveLike(Like like, Callback<String> callback) {
        save(like, true);
        callback.onSuccess(like.toString());
    }

    public void removeLike(Like like) {
        delete(like);
    }
}
