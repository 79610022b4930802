/*
 * Wraps one profile row's JSON. UserFieldGroup.getFields uses getId to decide whether the row is
 * shown, and getType returns the row type as an integer.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/** A profile row: {"id" (absent for rows that show no user value),"name","type"}. */
public class UserFieldItem extends BaseUser {

    public UserFieldItem(JSONObject json) {
        super(json);
    }

    public String getId() {
        return str("id");
    }

    public String getName() {
        return str("name");
    }

    public int getType() {
        return integer("type");
    }
}
