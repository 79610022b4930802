/*
 * Caches one feature's job report document; load parses the stored text as a JSON array into
 * JobReports.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.JobReports;
import io.aida.plato.repository.base.ListRepository;
import io.aida.plato.util.json.JsonUtils;

public class JobReportRepository extends ListRepository<JobReports> {

    public JobReportRepository(Context context, String featureId, Level level) {
        super(context, level, "job_reports", featureId);
    }

    @Override
    public JobReports parse(String text) {
        return new JobReports(JsonUtils.parseArray(text));
    }
}
