/*
 * Wraps a cover JSON object, keeping the given reference as it is.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/** A survey's cover: {"image_url"}; absent when the survey has none. */
public class CoverImage {
    private final JSONObject json;

    public CoverImage(JSONObject json) {
        this.json = json;
    }

}
