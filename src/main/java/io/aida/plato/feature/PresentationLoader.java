/*
 * Binds the generic JSON data source to one feature and level. The presentations endpoint name is
 * the only thing this class supplies.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.model.JsonObjects;

/** The feature's presentations (GET "presentations"), stored by sync(). */
public final class PresentationLoader extends DataSource<JsonObjects> {

    public PresentationLoader(Context context, String featureId, Level level) {
        super(context, featureId, level, "presentations");
    }
}
