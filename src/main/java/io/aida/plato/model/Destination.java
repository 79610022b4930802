/*
 * Reads a notification destination's feature and item ids from its JSON; ItemType.intentFor picks
 * the screen to open from them.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/** Where a notification leads: {"feature_id","item_id"} (item_id optional). */
public class Destination extends BaseUser {

    public Destination(JSONObject json) {
        super(json);
    }

    public String getFeatureId() {
        return str("feature_id");
    }

    public String getItemId() {
        return str("item_id");
    }
}
