/*
 * Binds the generic JSON data source to one feature and level. Only the blogs endpoint name sets
 * this loader apart.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.model.JsonObjects;

/** The feature's blog entries (GET "blogs"), stored by sync(). */
public final class BlogLoader extends DataSource<JsonObjects> {

    public BlogLoader(Context context, String featureId, Level level) {
        super(context, featureId, level, "blogs");
    }
}
