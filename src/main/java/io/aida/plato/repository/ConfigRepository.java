/*
 * Keeps one level's config JSON text in its own SharedPreferences file, config_ plus the level id,
 * apart from the level_ files of list and item stores. save writes asynchronously through apply,
 * and load parses the stored text into a new AppConfig on every call.
 */
package io.aida.plato.repository;

import android.content.Context;
import android.content.SharedPreferences;

import io.aida.plato.Level;
import io.aida.plato.model.AppConfig;
import io.aida.plato.util.json.JsonUtils;

/** The level's app config JSON as last loaded from the server; an empty config before the first save. */
public class ConfigRepository {
    private final SharedPreferences preferences;

    public ConfigRepository(Context context, Level level) {
        preferences = context.getSharedPreferences("config_" + level.getLevelId(), Context.MODE_PRIVATE);
    }

    public void save(String json) {
        preferences.edit().putString("config", json).apply();
    }

    public AppConfig load() {
        return new AppConfig(JsonUtils.parse(preferences.getString("config", "{}")));
    }
}
