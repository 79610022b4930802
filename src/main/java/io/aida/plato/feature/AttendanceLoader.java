/*
 * Binds the generic JSON data source to one feature and level. The attendances endpoint name is
 * the only thing this class supplies.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.model.JsonObjects;

/** The signed-in user's attendance records (GET "attendances"), stored by sync(). */
public final class AttendanceLoader extends DataSource<JsonObjects> {

    public AttendanceLoader(Context context, String featureId, Level level) {
        super(context, featureId, level, "attendances");
    }
}
