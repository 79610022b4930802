/*
 * Caches one feature's job list document and parses it as a JSON array into Jobs on each load.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.Jobs;
import io.aida.plato.repository.base.ListRepository;
import io.aida.plato.util.json.JsonUtils;

public class JobRepository extends ListRepository<Jobs> {

    public JobRepository(Context context, String featureId, Level level) {
        super(context, level, "jobs", featureId);
    }

    @Override
    public Jobs parse(String text) {
        return new Jobs(JsonUtils.parseArray(text));
    }
}
