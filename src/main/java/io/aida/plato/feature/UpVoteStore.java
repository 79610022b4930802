/*
 * Up vote records sit in an ItemRepository under upvotes and the feature id. vote and unvote post
 * to the post's upvote and unupvote URLs.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.feature.base.ChallengeResultListener;
import io.aida.plato.model.UpVote;
import io.aida.plato.model.Likable;

/** The user's up votes on a feature's posts; vote/unvote change them on the server. */
public class UpVoteStore extends ChallengeResultListener<UpVote> {
    private final String featureId;

    public UpVoteStore(Context context, Level level, String featureId) {
        super(context, level, records(context, level, UpVote::new, "upvotes", featureId));
        this.featureId = featureId;
    }

    public void vote(Likable post, Callback<String> callback) {
        post(getLevel().createUpdateUrl(featureId, "posts/" + post.getIdentity() + "/upvote"), callback);
    }

    public void unvote(Likable post, Callback<String> callback) {
        // The undo action is unupvote, so for post 5 the URL ends in posts/5/unupvote.
        post(getLevel().createUpdateUrl(featureId, "posts/" + post.getIdentity() + "/unupvote"), callback);
    }
}
