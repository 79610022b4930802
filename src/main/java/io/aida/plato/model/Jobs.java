/*
 * Job entries kept as raw JSON objects from a JSON array.
 */
package io.aida.plato.model;

import org.json.JSONArray;

public class Jobs extends JsonObjects {

    public Jobs(JSONArray array) {
        super(array);
    }
}
