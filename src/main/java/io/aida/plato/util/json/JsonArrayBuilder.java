/*
 * Appends values in order to one JSONArray; build returns that array itself, so later adds still
 * change it.
 */
package io.aida.plato.util.json;

import org.json.JSONArray;

public final class JsonArrayBuilder {
    private final JSONArray array = new JSONArray();

    public JsonArrayBuilder add(Object value) {
        array.put(value);
        return this;
    }

    public JSONArray build() {
        return array;
    }
}
