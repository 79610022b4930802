/*
 * Loads the level's stored config on every call and builds a Locale from its language. A null or
 * blank language uses the device default, and LocaleUtils only forwards to the same function.
 */
package io.aida.plato

import android.content.Context
import java.util.Locale

/** The level's locale: config setting "language", else the device default. */
object Locales {

    fun getLocale(context: Context, level: Level): Locale {
        val language = level.configRepository(context).load().settings().language
        return if (language.isNullOrBlank()) Locale.getDefault() else Locale(language)
    }

    object LocaleUtils {
        fun getLocale(context: Context, level: Level): Locale = Locales.getLocale(context, level)
    }
}
