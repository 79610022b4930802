/*
 * A timeline item of type "Notification" that reads its tag, pin state, action and icon fields
 * from JSON and wraps its destination object.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonUtils;

/** Timeline item JSON plus "destination":{Destination}, "tag_color", "tag_text", "pinned", "action_label", "action_url", "icon_url". */
public class Notification extends TimelineItem {
    /**
     * TimelineItem.from matches this type to build Notification instances.
     */
    public static final ItemType TYPE = new ItemType("Notification");

    public Notification(JSONObject json) {
        super(json, TYPE);
    }

    /**
     * The id is the inherited identity, read from "id".
     */
    public String getId() {
        return getIdentity();
    }

    public Destination getDestination() {
        // Null when there is no destination object; otherwise a new Destination is built on each
        // call.
        JSONObject destination = JsonUtils.getJsonObject(json, "destination");
        return destination == null ? null : new Destination(destination);
    }

    public String getTagColor() {
        return str("tag_color");
    }

    public String getTagText() {
        return str("tag_text");
    }

    public Boolean getPinned() {
        return bool("pinned");
    }

    public String getActionLabel() {
        return str("action_label");
    }

    public String getActionUrl() {
        return str("action_url");
    }

    public String getIconUrl() {
        return str("icon_url");
    }
}
