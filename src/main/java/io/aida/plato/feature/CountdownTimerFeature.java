/*
 * Loads countdown timers for one feature alias and level through the DataSource flow, keeping them
 * in a CountdownTimerRepository; the only customisation is the resource path countdown_timers.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.model.CountdownTimers;
import io.aida.plato.repository.CountdownTimerRepository;

public final class CountdownTimerFeature extends DataSource<CountdownTimers> {

    public CountdownTimerFeature(Context context, String featureAlias, Level level) {
        super(context, featureAlias, level, new CountdownTimerRepository(context, featureAlias, level));
    }

    @Override
    protected String getResourcePath() {
        return "countdown_timers";
    }
}
