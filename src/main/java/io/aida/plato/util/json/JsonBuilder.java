/*
 * Chains puts into one JSONObject that build returns uncopied; the typed putX methods only narrow
 * what callers may pass to put.
 */
package io.aida.plato.util.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonBuilder {
    private final JSONObject json = new JSONObject();

    public JsonBuilder put(String key, Object value) {
        try {
            // Swapping null for JSONObject.NULL keeps the key with a JSON null, since org.json
            // removes a key that is put with plain null.
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public JsonBuilder putObject(String key, JSONObject value) {
        return put(key, value);
    }

    public JsonBuilder putArray(String key, JSONArray value) {
        return put(key, value);
    }

    public JsonBuilder putString(String key, String value) {
        return put(key, value);
    }

    public JsonBuilder putInt(String key, int value) {
        return put(key, value);
    }

    public JSONObject build() {
        return json;
    }
}
