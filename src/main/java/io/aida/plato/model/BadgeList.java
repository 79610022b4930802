/*
 * A list of badges built from a JSON array; each element must be a JSON object, or the cast
 * throws.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class BadgeList extends ModelList<Badge> {

    public BadgeList(JSONArray array) {
        super(array);
    }

    @Override
    protected Badge item(Object value) {
        return new Badge((JSONObject) value);
    }
}
