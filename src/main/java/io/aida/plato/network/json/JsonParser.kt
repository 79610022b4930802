/*
 * Parses JSON text into an org.json array or object; malformed text throws JSONException.
 */
package io.aida.plato.network.json

import org.json.JSONArray
import org.json.JSONObject

object JsonParser {
    fun parseArray(json: String): JSONArray = JSONArray(json)

    fun parseObject(json: String): JSONObject = JSONObject(json)
}
