/*
 * An Answer for a challenge question; it adds nothing to Answer.
 */
package io.aida.plato.model;

import org.json.JSONObject;

public class ChallengeAnswer extends Answer {

    public ChallengeAnswer(JSONObject json) {
        super(json);
    }
}
