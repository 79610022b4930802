/*
 * Stores Like records under votes, either for the whole level or, through the protected
 * constructor, for one feature. ChallengeResultListener provides the storage methods.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.feature.base.ChallengeResultListener;
import io.aida.plato.model.Like;

/** The user's poll votes ({user_id, item_id: poll id, option_id}) as last synced, by poll id. */
public class PollLoader extends ChallengeResultListener<Like> {

    public PollLoader(Context context, Level level) {
        // These votes are level-wide and not tied to one feature.
        super(context, level, records(context, level, Like::new, "votes"));
    }

    /** The votes of one polls feature. */
    protected PollLoader(Context context, Level level, String featureId) {
        super(context, level, records(context, level, Like::new, "votes", featureId));
    }
}
