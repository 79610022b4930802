/*
 * One gallery entry read from JSON, exposing its own id and the id of its album.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/** {"id","album_id",...}. */
public class GalleryItem extends BaseUser {

    public GalleryItem(JSONObject json) {
        super(json);
    }

    public String getId() {
        return str("id");
    }

    public String getAlbumId() {
        return str("album_id");
    }
}
