/*
 * Binds the generic JSON data source to one feature and level. Only the events endpoint name sets
 * this loader apart.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.model.JsonObjects;

/** The event calendar's events (GET "events"), stored by sync(). */
public final class EventLoader extends DataSource<JsonObjects> {

    public EventLoader(Context context, String featureId, Level level) {
        super(context, featureId, level, "events");
    }
}
