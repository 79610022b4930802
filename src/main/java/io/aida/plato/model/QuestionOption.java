/*
 * One option of a question from JSON: its id, text and image URL; getTitle returns the same text
 * under another name.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/** {"id","text","image_url"}. */
public class QuestionOption extends BaseUser {

    public QuestionOption(JSONObject json) {
        super(json);
    }

    public String getIdentity() {
        return str("id");
    }

    public String getText() {
        return str("text");
    }

    public String getTitle() {
        return getText();
    }

    public String getImageUrl() {
        return str("image_url");
    }
}
