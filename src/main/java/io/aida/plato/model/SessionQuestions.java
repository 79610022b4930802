/*
 * Parses a JSON array of session questions, wrapping each element object in a SessionQuestion.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionQuestions extends ModelList<SessionQuestion> {

    public SessionQuestions(JSONArray array) {
        super(array);
    }

    @Override
    protected SessionQuestion item(Object value) {
        return new SessionQuestion((JSONObject) value);
    }
}
