/*
 * A question asked in a session, read from JSON. The participant is wrapped as a new User on each
 * call, and displayName takes that user's display name.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import java.util.Date;

/** A question asked in an agenda session: {"id","question","created_at","participant":{User}}. */
public class SessionQuestion extends BaseUser {

    public SessionQuestion(JSONObject json) {
        super(json);
    }

    public String question() {
        return str("question");
    }

    public Date createdAt() {
        return date("created_at");
    }

    public User participant() {
        return new User(obj("participant"));
    }

    public String displayName() {
        return participant().displayName();
    }
}
