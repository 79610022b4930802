/*
 * Fetches the workforce settings and stores them under the "workforce_settings" scope of the
 * feature, parsing the text as one JSON object rather than a list.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.model.WorkforceSettings;
import io.aida.plato.util.json.JsonUtils;

public final class WorkforceSettingsLoader extends DataSource<WorkforceSettings> {

    public WorkforceSettingsLoader(Context context, String featureId, Level level) {
        super(context, featureId, level, repository(context, level, text -> new WorkforceSettings(JsonUtils.parse(text)), "workforce_settings", featureId));
    }

    /**
     * This constructor leaves getResourcePath() null, so every URL takes its path from this
     * override.
     */
    @Override
    protected String endpoint() {
        return "workforce_settings";
    }
}
