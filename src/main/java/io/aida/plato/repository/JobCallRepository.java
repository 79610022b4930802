/*
 * Keeps one user's job calls for one feature keyed by job id, not by a call id.
 */
package io.aida.plato.repository;

import android.content.Context;

import org.json.JSONObject;

import io.aida.plato.Level;
import io.aida.plato.model.JobCall;
import io.aida.plato.repository.base.ItemRepository;

public class JobCallRepository extends ItemRepository<JobCall> {

    public JobCallRepository(Context context, Level level, String userId, String featureId) {
        super(context, level, "job_calls", userId, featureId);
    }

    @Override
    public JobCall parse(JSONObject json) {
        return new JobCall(json);
    }

    @Override
    public String idOf(JobCall item) {
        // The job id is the key, so saving a second call for the same job replaces the first.
        return item.getJobId();
    }
}
