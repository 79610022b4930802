/*
 * A thin wrapper that reads the app config from the level's config repository each time build is
 * called. It keeps no copy of its own.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.AppConfig;

/** The level's app config as last loaded from the server. */
public final class AppConfigBuilder {
    private final Context context;
    private final Level level;

    public AppConfigBuilder(Context context, Level level) {
        this.context = context;
        this.level = level;
    }

    public AppConfig build() {
        return level.configRepository(context).load();
    }
}
