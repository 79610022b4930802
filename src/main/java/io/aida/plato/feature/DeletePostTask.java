/*
 * Sends a signed-in DELETE request for one post and parses the reply into a Post.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.Post;
import io.aida.plato.network.DocumentDownloader;
import io.aida.plato.util.json.JsonUtils;

/** Deletes a post of a feature; the server answers with the deleted post. */
public final class DeletePostTask {
    private final Context context;
    private final String featureId;
    private final Level level;

    public DeletePostTask(Context context, String featureId, Level level) {
        this.context = context;
        this.featureId = featureId;
        this.level = level;
    }

    public void delete(Post post, Callback<Post> callback) {
        DocumentDownloader downloader = DocumentDownloader.signedIn(context, level);
        // The URL is built from the post's identity, giving posts/<identity> under the feature's
        // update URL.
        String url = level.createUpdateUrl(featureId, "posts/" + post.getIdentity());
        // load with an explicit method builds the request, and call sends it and parses the
        // response text.
        downloader.call(downloader.load("DELETE", url), callback, text -> new Post(JsonUtils.parse(text)));
    }
}
