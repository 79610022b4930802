/*
 * Reads one badge's id, title and image URL from its JSON; imageUrl() is a second name for
 * getImageUrl().
 */
package io.aida.plato.model;

import org.json.JSONObject;

/** {"id","title","image_url"}. */
public class Badge extends BaseUser {

    public Badge(JSONObject json) {
        super(json);
    }

    public String getId() {
        return str("id");
    }

    public String getTitle() {
        return str("title");
    }

    public String getImageUrl() {
        return str("image_url");
    }

    public String imageUrl() {
        return getImageUrl();
    }
}
