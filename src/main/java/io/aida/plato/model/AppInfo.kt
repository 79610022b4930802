/*
 * Reads an app's name, icon, description and splash image URLs from JSON and turns the splash URLs
 * into flat file names. Use gifPath and splashPath only after hasSplashGif or hasSplash is true,
 * since they need the URL present.
 */
package io.aida.plato.model

import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonUtils
import org.json.JSONObject

class AppInfo(json: JSONObject) : BaseUser(json.toString()){
    val appName: String? = JsonUtils.getString(json, "app_name")
    val iconUrl: String? = JsonUtils.getString(json, "icon_url")
    val shortDescription: String? = JsonUtils.getString(json, "short_description")
    val splashGifUrl: String? = JsonUtils.getString(json, "splash_gif_url")
    val splashUrl: String? = JsonUtils.getString(json, "splash_url")

    fun getName(): String? = appName

    val hasSplashGif: Boolean
    get() {
        return StringUtils.isNotBlank(splashGifUrl)
    }

    val hasSplash: Boolean
    get() {
        return StringUtils.isNotBlank(splashUrl)
    }

    val gifPath: String
    get() {
        // Keeps the URL from the gifs/ segment onward and swaps slashes for underscores, so
        // .../gifs/a/b.gif becomes gifs_a_b.gif.
        return splashGifUrl!!.substring(splashGifUrl.indexOf("gifs/"), splashGifUrl.length).replace('/','_')
    }

    val splashPath: String
    get() {
        return splashUrl!!.substring(splashUrl.indexOf("splashes/"), splashUrl.length).replace('/','_')
    }
}
