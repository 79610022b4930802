/*
 * A question bank from JSON; getQuestions parses the "questions" array into a new QuestionList on
 * each call.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/** {"questions":[Question]}. */
public class QuestionBank extends BaseUser {

    public QuestionBank(JSONObject json) {
        super(json);
    }

    public QuestionList getQuestions() {
        return new QuestionList(array("questions"));
    }
}
