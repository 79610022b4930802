/*
 * Like handling for a feature's posts, plus a signed-in fetch of one post's raw JSON.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.Post;
import io.aida.plato.network.DocumentDownloader;

/** A feature's posts: loading one, and likes. */
public final class PostController extends ItemLoader<Post> {
    private final String featureId;

    public PostController(Context context, Level level, String featureId) {
        super(context, level);
        this.featureId = featureId;
    }

    @Override
    protected String itemUrl(String identity) {
        // loadPost and the inherited like and unlike all use this URL, so a like goes to
        // posts/<id>/like under the feature.
        return getLevel().createUpdateUrl(featureId, "posts/" + identity);
    }

    /** The post's JSON text goes to the callback. */
    public void loadPost(String postId, Callback<String> callback) {
        DocumentDownloader.signedIn(getContext(), getLevel()).send(itemUrl(postId), callback, text -> text);
    }
}
