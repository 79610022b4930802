/*
 * An item from JSON that exposes only its id.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/** {"id",...}. */
public class UnkeyedItem extends BaseUser {

    public UnkeyedItem(JSONObject json) {
        super(json);
    }

    public String getId() {
        return str("id");
    }
}
