/*
 * Gives every JSON model typed reads with defaults and one write path. Integers default to 0,
 * booleans to false and objects to a new empty JSONObject. set() changes the held JSON in place,
 * so toString() reflects the change.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

import io.aida.plato.util.json.JsonUtils;

/** Base of the JSON-backed models: holds the JSON, toString() gives it back. */
public class BaseUser {
    protected final JSONObject json;

    public BaseUser(String json) {
        this(JsonUtils.parse(json));
    }

    public BaseUser(JSONObject json) {
        this.json = json;
    }

    protected String str(String key) {
        return JsonUtils.getString(json, key);
    }

    protected int integer(String key) {
        return JsonUtils.getValue(json, key, 0);
    }

    protected boolean bool(String key) {
        return JsonUtils.getValue(json, key, false);
    }

    protected Date date(String key) {
        return JsonUtils.getDate(json, key);
    }

    protected JSONObject obj(String key) {
        return JsonUtils.getObject(json, key, new JSONObject());
    }

    protected JSONArray array(String key) {
        return JsonUtils.getArray(json, key);
    }

    protected void set(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // put fails for non-finite numbers or a null key; the checked exception is rethrown
            // unchecked so that setters need no throws clause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
