/*
 * Sets serverUrl at startup from the system property, else from the string resource; it is ""
 * until onCreate runs. activeChat is one instance shared by the whole app.
 */
package io.aida.plato

import android.app.Application
import `in`.imagesgroup.mrf.R

class Plato : Application() {

    companion object {
        @JvmStatic
        val activeChat = ActiveChat()

        @JvmStatic
        var serverUrl: String = ""
    }

    override fun onCreate() {
        super.onCreate()
        serverUrl = System.getProperty("plato.server_url") ?: getString(R.string.server_url)
    }
}
