/*
 * Synced store of one challenge's task attempts. It is scoped by both the feature id and the
 * challenge id, so each challenge keeps its own records.
 */
package io.aida.plato.feature;

import android.content.Context;

import org.json.JSONObject;

import io.aida.plato.Level;
import io.aida.plato.feature.base.SyncedStore;
import io.aida.plato.model.ChallengeAttempt;

/** The user's attempts at one challenge's tasks, by task id. */
public final class ChallengeAnswerStore extends SyncedStore<ChallengeAttempt> {

    public ChallengeAnswerStore(Context context, String featureId, String challengeId, Level level) {
        // The attempts URL nests under the challenge, for example challenges/42/attempts within
        // the feature's update URL.
        super(context, level, level.createUpdateUrl(featureId, "challenges/" + challengeId + "/attempts"), "attempt", "attempts", featureId, challengeId);
    }

    @Override
    protected ChallengeAttempt create(JSONObject json) {
        return new ChallengeAttempt(json);
    }

    @Override
    protected String idOf(ChallengeAttempt item) {
        // The store keys its records by this id.
        return item.getId();
    }
}
