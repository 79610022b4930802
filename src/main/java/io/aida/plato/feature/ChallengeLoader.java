/*
 * Data source that parses the challenges endpoint into Challenge objects. It gives its repository
 * a parser and overrides endpoint to match.
 */
package io.aida.plato.feature;

import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import io.aida.plato.Level;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.model.Challenge;
import io.aida.plato.util.json.JsonUtils;

/** The feature's challenges (GET "challenges"). */
public final class ChallengeLoader extends DataSource<List<Challenge>> {

    public ChallengeLoader(Context context, String featureId, Level level) {
        super(context, featureId, level, repository(context, level, ChallengeLoader::challenges, "challenges", featureId));
    }

    private static List<Challenge> challenges(String text) {
        JSONArray array = JsonUtils.parseArray(text);
        List<Challenge> challenges = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject yields null for an entry that is not an object, and that null is
            // passed to the Challenge constructor as it is.
            challenges.add(new Challenge(array.optJSONObject(i)));
        }
        return challenges;
    }

    @Override
    protected String endpoint() {
        // This is the same name that was given to repository in the constructor.
        return "challenges";
    }
}
