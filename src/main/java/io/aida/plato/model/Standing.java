/*
 * A standing tier read from JSON with a title, image URL and color; the image and color accessors
 * each have alias names that return the same values.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/** {"title","image_url","color":"#rrggbb"}. */
public class Standing extends BaseUser {

    public Standing(JSONObject json) {
        super(json);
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

    public String getColor() {
        return str("color");
    }

    public String color() {
        return getColor();
    }

    public String getColorKey() {
        return getColor();
    }
}
