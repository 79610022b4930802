/*
 * Keeps job call items for the current user and feature in a JobCallRepository and gives
 * UpdatableFeature the URL for each job.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.IdentityUtils;
import io.aida.plato.Level;
import io.aida.plato.feature.base.UpdatableFeature;
import io.aida.plato.model.JobCall;
import io.aida.plato.repository.JobCallRepository;

public final class JobCallFeature extends UpdatableFeature<JobCall> {

    public JobCallFeature(Context context, String featureId, Level level) {
        super(context, featureId, level, new JobCallRepository(context, level, IdentityUtils.INSTANCE.getUserId(context, level), featureId));
    }

    @Override
    public String createItemUrl(String itemId) {
        // For job 42 the path part is /jobs/42/call, and it is passed to createUpdateUrl along
        // with the feature id.
        return getLevel().createUpdateUrl(getFeatureId(), String.format("/jobs/%s/call", itemId));
    }

}
