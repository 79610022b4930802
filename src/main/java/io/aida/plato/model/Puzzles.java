/*
 * Puzzle entries kept as raw JSON objects from a JSON array.
 */
package io.aida.plato.model;

import org.json.JSONArray;

public class Puzzles extends JsonObjects {

    public Puzzles(JSONArray array) {
        super(array);
    }
}
