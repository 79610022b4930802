/*
 * Stores gallery items by id in a file scoped by user, feature alias and container, for example
 * level_abc_gallery_items_u1_photos_c9, so every container keeps its own set.
 */
package io.aida.plato.repository;

import android.content.Context;

import org.json.JSONObject;

import io.aida.plato.Level;
import io.aida.plato.model.GalleryItem;
import io.aida.plato.repository.base.ItemRepository;

public class GalleryItemRepository extends ItemRepository<GalleryItem> {

    public GalleryItemRepository(Context context, Level level, String userId, String featureAlias, String containerId) {
        super(context, level, "gallery_items", userId, featureAlias, containerId);
    }

    @Override
    public GalleryItem parse(JSONObject json) {
        return new GalleryItem(json);
    }

    @Override
    public String idOf(GalleryItem item) {
        return item.getId();
    }
}
