/*
 * Binds the generic JSON data source to one feature and level. The gallery_items endpoint name is
 * the only thing this class supplies.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.model.JsonObjects;

/** The gallery's items (GET "gallery_items"), stored by sync(). */
public final class GalleryLoader extends DataSource<JsonObjects> {

    public GalleryLoader(Context context, String featureId, Level level) {
        super(context, featureId, level, "gallery_items");
    }
}
