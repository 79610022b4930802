/*
 * Reads and refreshes the signed-in user's poll votes for one feature. loadVote looks a vote up in
 * the local store by poll id, and sync saves each vote from the server's list into that store.
 */
package io.aida.plato.feature;

import android.content.Context;

import org.json.JSONArray;

import io.aida.plato.Level;
import io.aida.plato.model.Like;
import io.aida.plato.network.DocumentDownloader;
import io.aida.plato.util.json.JsonUtils;

/** The user's votes in one polls feature. */
public final class VoteLoader extends PollLoader {
    private final String featureId;

    public VoteLoader(Context context, String featureId, Level level) {
        super(context, level, featureId);
        this.featureId = featureId;
    }

    public Like loadVote(String pollId) {
        return findById(pollId);
    }

    /** Blocking (off the main thread): stores the votes the server holds for the user. */
    public void sync() {
        String url = getLevel().createUpdateUrl(featureId, "votes");
        // Each server vote is saved with confirmed set to true. A stored vote that is missing from
        // the server's list is left as it is.
        JSONArray votes = JsonUtils.parseArray(DocumentDownloader.signedIn(getContext(), getLevel()).fetch(url));
        for (int i = 0; i < votes.length(); i++) {
            save(new Like(votes.optJSONObject(i)), true);
        }
    }
}
