/*
 * Binds the generic JSON data source to one feature and level. The speakers endpoint name is its
 * only difference from the agenda loader.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.model.JsonObjects;

/** The agenda's speakers (GET "speakers"), stored by sync(). */
public final class AgendaSpeakerLoader extends DataSource<JsonObjects> {

    public AgendaSpeakerLoader(Context context, String featureId, Level level) {
        super(context, featureId, level, "speakers");
    }
}
