/*
 * Reads a challenge's id, title and task list; getTasks() builds a new ChallengeTaskList from
 * "tasks" on each call.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/** {"id","title","tasks":[ChallengeTask]}. */
public class Challenge extends BaseUser {

    public Challenge(JSONObject json) {
        super(json);
    }

    public String getIdentity() {
        return str("id");
    }

    public String getTitle() {
        return str("title");
    }

    public ChallengeTaskList getTasks() {
        return new ChallengeTaskList(array("tasks"));
    }
}
