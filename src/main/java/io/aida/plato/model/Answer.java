/*
 * Reads one answer from JSON and returns the chosen option ids as strings, in stored order.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One question's answer: {"answer_text","options":[option ids]}. */
public class Answer extends BaseUser {

    public Answer(JSONObject json) {
        super(json);
    }

    public List<String> getOptions() {
        JSONArray array = array("options");
        List<String> options = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // optString gives each element as text, so numeric ids come back as strings.
            options.add(array.optString(i));
        }
        return options;
    }
}
