/*
 * Countdown timer entries kept as raw JSON objects from a JSON array.
 */
package io.aida.plato.model;

import org.json.JSONArray;

public class CountdownTimers extends JsonObjects {

    public CountdownTimers(JSONArray array) {
        super(array);
    }
}
