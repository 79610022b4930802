/*
 * Turns a JSON array into ChallengeTask items; a non-object element makes the cast throw
 * ClassCastException.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChallengeTaskList extends ModelList<ChallengeTask> {

    public ChallengeTaskList(JSONArray array) {
        super(array);
    }

    @Override
    protected ChallengeTask item(Object value) {
        return new ChallengeTask((JSONObject) value);
    }
}
