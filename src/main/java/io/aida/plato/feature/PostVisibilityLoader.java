/*
 * Calls a post's show or hide action under the feature's update URL with a signed-in request, then
 * reads is_hidden from the reply.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.SocialPost;
import io.aida.plato.network.DocumentDownloader;
import io.aida.plato.util.json.JsonUtils;

/** Shows or hides (admin) a social post of a feature; the callback gets whether it is now visible. Needs a signed-in user. */
public final class PostVisibilityLoader {
    private final Context context;
    private final String featureId;
    private final Level level;

    public PostVisibilityLoader(Context context, String featureId, Level level) {
        this.context = context;
        this.featureId = featureId;
        this.level = level;
    }

    public void show(SocialPost post, Callback<Boolean> callback) {
        change(post, "show", callback);
    }

    public void hide(SocialPost post, Callback<Boolean> callback) {
        change(post, "hide", callback);
    }

    /**
     * show and hide differ only in the last segment of the URL.
     */
    private void change(SocialPost post, String action, Callback<Boolean> callback) {
        // Visible is the inverse of is_hidden. A reply without that field counts as not hidden, so
        // the callback then gets true.
        DocumentDownloader.signedIn(context, level).action(level.createUpdateUrl(featureId, "posts/" + post.getIdentity() + "/" + action),
                callback, text -> !JsonUtils.getValue(JsonUtils.parse(text), "is_hidden", false));
    }
}
