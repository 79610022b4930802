/*
 * Gives typed read access to one main-menu feature's JSON, with isType for comparing its type
 * string. The settings object is reachable under three method names, and all three read the same
 * "settings" key.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/** A main-menu entry: {"id","type","name","color","action_text","settings":{...}}. */
public class Feature extends BaseUser {

    public Feature(JSONObject json) {
        super(json);
    }

    public String getId() {
        return str("id");
    }

    public String getType() {
        return str("type");
    }

    /**
     * The argument must be non-null; the result is false whenever the stored type is not an equal
     * string.
     */
    public boolean isType(String type) {
        return type.equals(getType());
    }

    public String getName() {
        return str("name");
    }

    public String getColor() {
        return str("color");
    }

    public String getActionText() {
        return str("action_text");
    }

    public JSONObject settings() {
        return obj("settings");
    }

    public JSONObject getSettings() {
        return settings();
    }

    public JSONObject getOptions() {
        return settings();
    }
}
