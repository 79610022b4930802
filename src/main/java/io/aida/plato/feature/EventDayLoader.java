/*
 * Binds the generic JSON data source to one feature and level. The event_days endpoint name is the
 * only thing this class supplies.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.model.JsonObjects;

/** The event calendar's days (GET "event_days"), stored by sync(). */
public final class EventDayLoader extends DataSource<JsonObjects> {

    public EventDayLoader(Context context, String featureId, Level level) {
        super(context, featureId, level, "event_days");
    }
}
