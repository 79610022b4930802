/*
 * A question-bank question read from JSON: its id, text, audio URL and options, with type tests
 * that compare "question_type" against fixed strings. The multiple-choice and single-choice checks
 * are aliases of the checkbox and radio checks.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** {"id","text","audio_url","question_type":"checkbox"|"radio"|"image","options":[QuestionOption]}. */
public class Question extends BaseUser {

    public Question(JSONObject json) {
        super(json);
    }

    public String getId() {
        return str("id");
    }

    public String getIdentity() {
        return getId();
    }

    public String getText() {
        return str("text");
    }

    public String getAudioUrl() {
        return str("audio_url");
    }

    /**
     * Builds new QuestionOption wrappers from "options" on each call, in the order of the JSON
     * array.
     */
    public List<QuestionOption> getQuestionBankOptions() {
        JSONArray array = array("options");
        List<QuestionOption> options = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            options.add(new QuestionOption(array.optJSONObject(i)));
        }
        return options;
    }

    private boolean isType(String type) {
        // The constant is the receiver, so any stored value other than the three names makes every
        // type test false.
        return type.equals(str("question_type"));
    }

    public boolean isCheckbox() {
        return isType("checkbox");
    }

    public boolean isRadio() {
        return isType("radio");
    }

    public boolean isImage() {
        return isType("image");
    }

    public boolean isMultipleChoice() {
        return isCheckbox();
    }

    public boolean isSingleChoice() {
        return isRadio();
    }
}
