/*
 * A pending puzzle result wrapped from JSON, read for the puzzle it belongs to.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/** A puzzle result, kept until sent: {"puzzle_id",...}. */
public class PuzzleResult extends BaseUser {

    public PuzzleResult(JSONObject json) {
        super(json);
    }

    public String getPuzzleId() {
        return str("puzzle_id");
    }
}
