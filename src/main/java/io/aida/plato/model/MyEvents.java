package io.aida.plato.model;

import org.json.JSONArray;

/**
 * The user's events kept as raw JSON objects from a JSON array.
 */
public class MyEvents extends JsonObjects {

    public MyEvents(JSONArray array) {
        super(array);
    }
}
