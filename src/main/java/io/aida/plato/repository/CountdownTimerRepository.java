/*
 * Caches one feature's countdown timer document; the stored text is parsed as a JSON array into
 * CountdownTimers on each load.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.CountdownTimers;
import io.aida.plato.repository.base.ListRepository;
import io.aida.plato.util.json.JsonUtils;

public class CountdownTimerRepository extends ListRepository<CountdownTimers> {

    public CountdownTimerRepository(Context context, String featureId, Level level) {
        super(context, level, "countdown_timers", featureId);
    }

    @Override
    public CountdownTimers parse(String text) {
        return new CountdownTimers(JsonUtils.parseArray(text));
    }
}
