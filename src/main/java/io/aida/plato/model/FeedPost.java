/*
 * A news feed post: a Post whose type is fixed to "FeedPost" through Post's protected constructor.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/** A post of a news feed (type "FeedPost"). */
public class FeedPost extends Post {
    private static final ItemType FEED_TYPE = new ItemType("FeedPost");

    public FeedPost(JSONObject json) {
        super(json, FEED_TYPE);
    }

    /**
     * TimelineItem.from compares against this string to build FeedPost instances.
     */
    public static String type() {
        return FEED_TYPE.value();
    }
}
