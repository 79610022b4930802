/*
 * Binds the generic JSON data source to one feature and level. The attendance_summary endpoint
 * name is the only thing this class supplies.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.model.JsonObjects;

/** The signed-in user's attendance totals (GET "attendance_summary"), stored by sync(). */
public final class AttendanceSummaryLoader extends DataSource<JsonObjects> {

    public AttendanceSummaryLoader(Context context, String featureId, Level level) {
        super(context, featureId, level, "attendance_summary");
    }
}
