/*
 * Comment votes for one post. It supplies upVotePath and downVotePath to VoteFeature and records
 * up votes under comment_upvotes and the post id. DownvoteStoreImpl shares commentUrl.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.Likable;
import io.aida.plato.model.UpVote;

/** Up and down votes on the comments of one post; the user's up votes are kept locally. */
public final class VoteFeatureImpl extends VoteFeature {
    private final String postId;

    public VoteFeatureImpl(Context context, Level level, String postId) {
        super(context, level, records(context, level, UpVote::new, "comment_upvotes", postId));
        this.postId = postId;
    }

    static String commentUrl(Level level, String postId, String commentId, String action) {
        // Comment URLs hang off the level, not a feature: post 7, comment 9 and the action upvote
        // give posts/7/comments/9/upvote.
        return level.createUrl("posts/" + postId + "/comments/" + commentId + "/" + action);
    }

    @Override
    protected String upVotePath(String commentId) {
        return commentUrl(getLevel(), postId, commentId, "upvote");
    }

    @Override
    protected String downVotePath(String commentId) {
        return commentUrl(getLevel(), postId, commentId, "downvote");
    }

    @Override
    public void removeUpVote(Likable comment, Callback<String> callback) {
        // Removing an up vote posts the unupvote action to the same comment URL.
        post(commentUrl(getLevel(), postId, comment.getIdentity(), "unupvote"), callback);
    }
}
