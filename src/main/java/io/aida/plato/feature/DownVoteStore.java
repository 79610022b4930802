/*
 * The user's down votes are kept in an ItemRepository that records builds under downvotes and the
 * feature id. vote and unvote post to the post's downvote and undownvote URLs through
 * ChallengeResultListener.post. The package-private constructor lets a subclass supply its own
 * repository while reusing these methods.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.feature.base.ChallengeResultListener;
import io.aida.plato.model.DownVote;
import io.aida.plato.model.Likable;
import io.aida.plato.repository.base.ItemRepository;

/** The user's down votes on a feature's posts; vote/unvote change them on the server. The comment store (DownvoteStoreImpl) extends it. */
public class DownVoteStore extends ChallengeResultListener<DownVote> {
    private final String featureId;

    public DownVoteStore(Context context, Level level, String featureId) {
        this(context, level, featureId, records(context, level, DownVote::new, "downvotes", featureId));
    }

    DownVoteStore(Context context, Level level, String featureId, ItemRepository<DownVote> votes) {
        super(context, level, votes);
        this.featureId = featureId;
    }

    public void vote(Likable post, Callback<String> callback) {
        post(getLevel().createUpdateUrl(featureId, "posts/" + post.getIdentity() + "/downvote"), callback);
    }

    public void unvote(Likable post, Callback<String> callback) {
        post(getLevel().createUpdateUrl(featureId, "posts/" + post.getIdentity() + "/undownvote"), callback);
    }

    /**
     * downVote and removeDownVote are aliases. Because they call vote and unvote, a subclass
     * override changes them too.
     */
    public void downVote(Likable item, Callback<String> callback) {
        vote(item, callback);
    }

    public void removeDownVote(Likable item, Callback<String> callback) {
        unvote(item, callback);
    }
}
