/*
 * Binds the generic JSON data source to one feature and level. Only the endpoint name sets it
 * apart from the sibling loaders.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.model.JsonObjects;

/** The agenda's sessions (GET "sessions"), stored by sync(). */
public final class AgendaLoader extends DataSource<JsonObjects> {

    public AgendaLoader(Context context, String featureId, Level level) {
        super(context, featureId, level, "sessions");
    }
}
