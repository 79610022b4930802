/*
 * Base for timeline posts taken from social networks, such as InstagramPost and Tweet, reading the
 * author image and a hidden flag.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/** A post taken from a social network: timeline item JSON plus "author_image_url", "is_hidden". */
public abstract class SocialPost extends TimelineItem {

    protected SocialPost(JSONObject json, ItemType type) {
        super(json, type);
    }

    public String getAuthorImageUrl() {
        return str("author_image_url");
    }

    public boolean getHidden() {
        return bool("is_hidden");
    }

    /**
     * markHidden and markVisible write the flag through the inherited set helper, and getHidden
     * reads it back.
     */
    public void markHidden() {
        set("is_hidden", true);
    }

    public void markVisible() {
        set("is_hidden", false);
    }
}
