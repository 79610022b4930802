/*
 * Lists job reports through the DataSource flow. requestReport fetches the details of one report
 * for one day and passes the parsed JobReportDetails to the caller without storing them.
 */
package io.aida.plato.feature;

import android.content.Context;

import com.koushikdutta.ion.builder.Builders;
import io.aida.plato.Level;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.model.JobReport;
import io.aida.plato.model.JobReportDetails;
import io.aida.plato.model.JobReports;
import io.aida.plato.model.User;
import io.aida.plato.network.DocumentDownloader;
import io.aida.plato.network.ResponseHandler;
import io.aida.plato.network.json.JsonParser;
import io.aida.plato.repository.JobReportRepository;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class JobReportFeature extends DataSource<JobReports> {

    public JobReportFeature(Context context, String featureId, Level level) {
        super(context, featureId, level, new JobReportRepository(context, featureId, level));
    }

    public final void requestReport(Date date, JobReport jobReport, final Callback<JobReportDetails> callback) {
        User user = getSession().getCurrentUser();
        // SimpleDateFormat uses the device's default time zone, so the day sent is the local
        // calendar day of date, written as two-digit day, two-digit month and four-digit year
        // separated by slashes.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // /report is appended to the report id before createItemUrl builds the URL, and &date=
        // with the formatted day is added after it; report r9 gives the item URL for r9/report
        // followed by &date= and the day.
        String path = createItemUrl(jobReport.getId() + "/report") + "&date=" + simpleDateFormat.format(date);
        Builders.Any.B jobRequest = DocumentDownloader.with(getContext().getApplicationContext(), getLevel(), user)
                .load(path);
        jobRequest.asString().withResponse().setCallback(new ResponseHandler(getLevel()) {
            @Override
            protected void onFailure(int statusCode, String message) {
                callback.onError();
            }

            @Override
            protected void onResult(String result) {
                callback.onSuccess(new JobReportDetails(JsonParser.INSTANCE.parseArray(result)));
            }
        });
    }

    @Override
    protected String getIdSuffix() {
        // Returns an empty id suffix in place of the DataSource default.
        return "";
    }

    @Override
    protected String getResourcePath() {
        return "job_reports";
    }

}
