/*
 * A chat message read from JSON: sender id, text, and a creation date parsed from "created_at" by
 * the inherited date helper.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import java.util.Date;

/** A chat message: {"id","user_id","text","created_at"}. */
public class Message extends BaseUser {

    public Message(JSONObject json) {
        super(json);
    }

    public String getUserId() {
        return str("user_id");
    }

    public String getText() {
        return str("text");
    }

    public Date getDate() {
        return date("created_at");
    }
}
