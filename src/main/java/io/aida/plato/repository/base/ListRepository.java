/*
 * Subclasses give parse; the base stores the raw text under the key document and parses it again
 * on every load, so each caller gets a fresh object. storeName also names ItemRepository files.
 */
package io.aida.plato.repository.base;

import android.content.Context;
import android.content.SharedPreferences;

import io.aida.plato.Level;

/** One fetched document (the server's JSON text) kept in SharedPreferences; load() is null before the first save. */
public abstract class ListRepository<T> {
    private final SharedPreferences preferences;

    protected ListRepository(Context context, Level level, String... scope) {
        preferences = context.getSharedPreferences(storeName(level, scope), Context.MODE_PRIVATE);
    }

    /** "level_{levelId}_{scope...}". */
    static String storeName(Level level, String... scope) {
        StringBuilder name = new StringBuilder("level_").append(level.getLevelId());
        for (String part : scope) {
            // Example: level id abc with scope leaderboards and f1_monthly gives
            // level_abc_leaderboards_f1_monthly; a null part adds an empty segment, as in
            // level_abc_x_.
            name.append('_').append(part == null ? "" : part);
        }
        return name.toString();
    }

    public abstract T parse(String text);

    public T load() {
        String text = preferences.getString("document", null);
        return text == null ? null : parse(text);
    }

    public void save(String text) {
        preferences.edit().putString("document", text).apply();
    }
}
