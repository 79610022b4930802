/*
 * Lists jobs for a feature through the DataSource flow. fetchJobs adds a request for one range
 * bounded by before and after and hands the parsed Jobs straight to the caller.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.model.Jobs;
import io.aida.plato.model.User;
import io.aida.plato.network.DocumentDownloader;
import io.aida.plato.network.ResponseHandler;
import io.aida.plato.repository.JobRepository;
import io.aida.plato.repository.base.ListRepository;

public final class JobFeature extends DataSource<Jobs> {

    public JobFeature(Context context, String featureAlias, Level level) {
        super(context, featureAlias, level, new JobRepository(context, featureAlias, level));
    }

    public final void fetchJobs(String before, String after, final Callback<Jobs> callback){
        User user = getSession().getCurrentUser();
        if (user == null){
            callback.onError();
            return;
        }
        // The range URL comes from the inherited createRangeUrl with the given bounds.
        String path = createRangeUrl(before, after);
        DocumentDownloader.with(getContext().getApplicationContext(), getLevel(), user).load(path).asString().withResponse().setCallback(new ResponseHandler(getLevel()){
            @Override
            protected void onFailure(int statusCode, String message) {
                callback.onError();
            }

            @Override
            protected void onResult(String result) {
                // The job repository parses the response, and the resulting Jobs go to the
                // callback.
                callback.onSuccess(getJobRepository(JobFeature.this).parse(result));
            }
        });
    }

    @Override
    protected String getResourcePath() {
        return "jobs";
    }

    /**
     * Static accessor for the feature's repository, used by the response handler above.
     */
    public static final ListRepository<Jobs> getJobRepository(JobFeature feature) {
        return feature.getRepository();
    }
}
