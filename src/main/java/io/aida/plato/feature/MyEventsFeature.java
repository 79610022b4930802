/*
 * Loads MyEvents for a feature and level through the DataSource flow, keeping them in a
 * MyEventsRepository and requesting the container_my_events resource.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.model.MyEvents;
import io.aida.plato.repository.MyEventsRepository;

public final class MyEventsFeature extends DataSource<MyEvents> {
    public MyEventsFeature(Context context, String featureId, Level level) {
        super(context, featureId, level, new MyEventsRepository(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "container_my_events";
    }
}
