/*
 * Loads connect items for one feature and level through the shared DataSource flow, keeping them
 * in a ConnectRepository under the resource path connect.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.model.ConnectItems;
import io.aida.plato.repository.ConnectRepository;

public final class ConnectFeature extends DataSource<ConnectItems> {
    public ConnectFeature(Context context, String featureId, Level level) {
        super(context, featureId, level, new ConnectRepository(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "connect";
    }
}
