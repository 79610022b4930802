/*
 * Synced store of survey responses kept under the feature's survey_responses URL. SyncedStore does
 * the storage and uses create and idOf to parse and key each record.
 */
package io.aida.plato.feature;

import android.content.Context;

import org.json.JSONObject;

import io.aida.plato.Level;
import io.aida.plato.feature.base.SyncedStore;
import io.aida.plato.model.SurveyResponse;

/** The user's survey responses of a feature, by survey id. */
public final class AnswerStore extends SyncedStore<SurveyResponse> {

    public AnswerStore(Context context, String featureId, Level level) {
        super(context, level, level.createUpdateUrl(featureId, "survey_responses"), "survey_response", "survey_responses", featureId);
    }

    @Override
    protected SurveyResponse create(JSONObject json) {
        return new SurveyResponse(json);
    }

    @Override
    protected String idOf(SurveyResponse item) {
        return item.getId();
    }

    /**
     * The lookup uses the key that idOf produces, so it finds a response only if that response's
     * getId() equals surveyId.
     */
    public SurveyResponse load(String surveyId) {
        return find(surveyId);
    }
}
