/*
 * Resolves the current user id and a per-install device id. getUserId prefers the system property,
 * falls back to the string resource and turns a blank result into null. getDeviceId reads the id
 * from the private "identity" preferences; on the first call it stores a new random UUID and
 * returns that.
 */
package io.aida.plato

import android.content.Context
import `in`.imagesgroup.mrf.R
import io.aida.plato.utils.AccessGate
import java.util.UUID

/** The signed-in user (stand-in: setting `user_id`, system property `plato.user_id` overrides) and this install's device id. */
object IdentityUtils {

    fun getUserId(context: Context, level: Level): String? {
        val id = System.getProperty("plato.user_id") ?: context.getString(R.string.user_id)
        return if (id.isBlank()) null else id
    }

    /** Whether a user is signed in, as AccessGate tests it: a user stored by AppSession. */
    fun isLoggedIn(context: Context, level: Level): Boolean = AccessGate.hasAccess(context, level)

    fun getDeviceId(context: Context): String {
        val prefs = context.getSharedPreferences("identity", Context.MODE_PRIVATE)
        return prefs.getString("device_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("device_id", it).apply()
        }
    }
}
