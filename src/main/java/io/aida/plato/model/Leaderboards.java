package io.aida.plato.model;

import org.json.JSONArray;

/**
 * Leaderboard entries kept as raw JSON objects from a JSON array.
 */
public class Leaderboards extends JsonObjects {

    public Leaderboards(JSONArray array) {
        super(array);
    }
}
