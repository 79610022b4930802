/*
 * Keeps the workforce JSON list through DataSource, but syncAll skips the network fetch when the
 * feature was built disabled.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.model.JsonObjects;

/** The workforce list (GET "workforce"), synced only while workforce is enabled. */
public final class WorkforceListFeature extends DataSource<JsonObjects> {
    private final boolean enabled;

    public WorkforceListFeature(Context context, String featureId, Level level, boolean enabled) {
        super(context, featureId, level, "workforce");
        this.enabled = enabled;
    }

    @Override
    public void syncAll() {
        // Only syncAll checks the flag; a direct sync() or fetch() still downloads the list.
        if (enabled) {
            super.syncAll();
        }
    }
}
