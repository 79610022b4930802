/*
 * A social post whose item type is "InstagramPost"; TimelineItem.from uses TYPE to pick this
 * class.
 */
package io.aida.plato.model;

import org.json.JSONObject;

public class InstagramPost extends SocialPost {
    public static final ItemType TYPE = new ItemType("InstagramPost");

    public InstagramPost(JSONObject json) {
        super(json, TYPE);
    }
}
