/*
 * Down vote store for one post's comments. Its records are stored under comment_downvotes and the
 * post id, and vote and unvote are overridden to target comment URLs built by
 * VoteFeatureImpl.commentUrl.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.DownVote;
import io.aida.plato.model.Likable;

/** The user's down votes on the comments of one post. */
public final class DownvoteStoreImpl extends DownVoteStore {
    private final String postId;

    public DownvoteStoreImpl(Context context, Level level, String postId) {
        super(context, level, postId, records(context, level, DownVote::new, "comment_downvotes", postId));
        this.postId = postId;
    }

    @Override
    public void vote(Likable comment, Callback<String> callback) {
        // For post 7 and comment 9, this posts to posts/7/comments/9/downvote under the level URL.
        post(VoteFeatureImpl.commentUrl(getLevel(), postId, comment.getIdentity(), "downvote"), callback);
    }

    @Override
    public void unvote(Likable comment, Callback<String> callback) {
        post(VoteFeatureImpl.commentUrl(getLevel(), postId, comment.getIdentity(), "undownvote"), callback);
    }
}
