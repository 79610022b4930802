/*
 * Parses a JSON array, wrapping each element object in an UnkeyedItem.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnkeyedItems extends ModelList<UnkeyedItem> {

    public UnkeyedItems(JSONArray array) {
        super(array);
    }

    @Override
    protected UnkeyedItem item(Object value) {
        return new UnkeyedItem((JSONObject) value);
    }
}
