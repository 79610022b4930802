/*
 * A social post whose item type is "Tweet"; TimelineItem.from builds it.
 */
package io.aida.plato.model;

import org.json.JSONObject;

public class Tweet extends SocialPost {
    public static final ItemType TYPE = new ItemType("Tweet");

    public Tweet(JSONObject json) {
        super(json, TYPE);
    }
}
