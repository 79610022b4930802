package io.aida.plato

import android.content.Context

/** Synonyms of [io.aida.plato.IdentityUtils]. */
object Session {
    val IdentityUtils = io.aida.plato.IdentityUtils

    fun getUserId(context: Context, level: Level): String? = IdentityUtils.getUserId(context, level)

    fun userId(context: Context, level: Level): String? = IdentityUtils.getUserId(context, level)

    fun isLoggedIn(context: Context, level: Level): Boolean = IdentityUtils.isLoggedIn(context, level)
}
