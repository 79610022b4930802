/*
 * A model list whose elements stay the JSON objects of the source array; many lists here extend
 * it.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONObject;

/** A fetched list whose entries the app only stores and passes on. */
public class JsonObjects extends ModelList<JSONObject> {

    public JsonObjects(JSONArray array) {
        super(array);
    }

    @Override
    protected JSONObject item(Object value) {
        return (JSONObject) value;
    }
}
