/*
 * Loads the level's config once, in the constructor, and answers every lookup from that one loaded
 * object; get and translate give the same result.
 */
package io.aida.plato.ui.common;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.AppConfig;

/** Texts by key from the level's app config translations; an unknown key gives the key. */
public class Translator {
    private final AppConfig config;

    /**
     * Translations saved after this point are not seen by this instance.
     */
    public Translator(Context context, Level level) {
        this.config = level.configRepository(context).load();
    }

    public String translate(String key) {
        return config.translate(key);
    }

    public String get(String key) {
        return translate(key);
    }
}
