/*
 * A survey answer whose chosen answers are the inherited Answer options.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import java.util.List;

public class SurveyAnswer extends Answer {

    public SurveyAnswer(JSONObject json) {
        super(json);
    }

    public List<String> getAnswers() {
        return getOptions();
    }
}
