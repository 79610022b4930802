/*
 * Parses a JSON array of questions, wrapping each element object in a Question.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionList extends ModelList<Question> {

    public QuestionList(JSONArray array) {
        super(array);
    }

    @Override
    protected Question item(Object value) {
        return new Question((JSONObject) value);
    }
}
