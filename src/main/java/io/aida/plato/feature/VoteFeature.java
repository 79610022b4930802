/*
 * Base class for voting on likable items. upVote and downVote post the current user's id to a path
 * that each subclass builds from the item's identity, then pass the raw response text to the
 * caller. Both report onError at once, with no request, when no user is signed in. Neither changes
 * the UpVote repository given to the parent, and removing a vote is left wholly to subclasses.
 */
package io.aida.plato.feature;

import android.content.Context;

import com.koushikdutta.ion.builder.Builders;
import io.aida.plato.Level;
import io.aida.plato.feature.base.ChallengeResultListener;
import io.aida.plato.model.Likable;
import io.aida.plato.model.UpVote;
import io.aida.plato.model.User;
import io.aida.plato.network.DocumentDownloader;
import io.aida.plato.network.ResponseHandler;
import io.aida.plato.repository.base.ItemRepository;

public abstract class VoteFeature extends ChallengeResultListener<UpVote> {

    public VoteFeature(Context context, Level level, ItemRepository<UpVote> upVoteRepository) {
        super(context, level, upVoteRepository);
    }

    public final void upVote(Likable likable, final Callback<String> callback){
        User user = getSession().getCurrentUser();
        if (user == null){
            callback.onError();
            return;
        }
        // The item's identity string is what the subclass receives as the challenge result id.
        String path = upVotePath(likable.getIdentity());
        Builders.Any.B request = DocumentDownloader.with(getContext().getApplicationContext(), getLevel(), user).load(path);
        request.setBodyParameter("user", user.getId());
        request.asString().withResponse().setCallback(new ResponseHandler(getLevel()){
            @Override
            protected void onFailure(int statusCode, String message) {
                callback.onError();
            }

            @Override
            protected void onResult(String result) {
                callback.onSuccess(result);
            }
        });
    }

    public final void downVote(Likable likable, final Callback<String> callback){
        User user = getSession().getCurrentUser();
        if (user == null){
            callback.onError();
            return;
        }
        String path = downVotePath(likable.getIdentity());
        // Same request as upVote apart from the path, so both send only the user id in the body.
        Builders.Any.B request = DocumentDownloader.with(getContext().getApplicationContext(), getLevel(), user).load(path);
        request.setBodyParameter("user", user.getId());
        request.asString().withResponse().setCallback(new ResponseHandler(getLevel()){
            @Override
            protected void onFailure(int statusCode, String message) {
                callback.onError();
            }

            @Override
            protected void onResult(String result) {
                callback.onSuccess(result);
            }
        });
    }

    protected abstract String upVotePath(String challengeResultId);
    protected abstract String downVotePath(String challengeResultId);

    /**
     * Unlike the vote methods, subclasses build the whole request for removing a vote, including
     * how they report through the callback.
     */
    public abstract void removeUpVote(Likable likable, Callback<String> callback);
}
