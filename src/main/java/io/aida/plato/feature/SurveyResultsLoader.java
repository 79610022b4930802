/*
 * Binds the generic JSON data source to one feature and level. Only the survey_results endpoint
 * name sets this loader apart from the others.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.model.JsonObjects;

/** The surveys' answer counts (GET "survey_results"), stored by sync(). */
public final class SurveyResultsLoader extends DataSource<JsonObjects> {

    public SurveyResultsLoader(Context context, String featureId, Level level) {
        super(context, featureId, level, "survey_results");
    }
}
