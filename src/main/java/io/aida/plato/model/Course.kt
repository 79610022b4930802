/*
 * Course entry parsed from JSON with a required id and name, sortable and searchable by its name.
 */
package io.aida.plato.model

import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonUtils
import org.json.JSONObject

class Course(json: JSONObject) : BaseUser(json.toString()), Comparable<Course>, Filterable {

    val id: String = JsonUtils.getString(json, "id")!!
    val name: String = JsonUtils.getString(json, "name")!!
    val imageUrl: String? = JsonUtils.getString(json, "image_url")

    /**
     * Compares only the upper-cased first letter, so Apple and avocado are equal (0) and Banana
     * sorts after both.
     */
    override operator fun compareTo(another: Course): Int {
        val courseChar = name.toUpperCase()[0]
        val anotherChar = another.name.toUpperCase()[0]
        if (courseChar == anotherChar) {
            return 0
        } else {
            return if (courseChar < anotherChar) -1 else 1
        }
    }

    override fun matches(filter: String): Boolean {
        // A blank filter matches every course; otherwise this is a case-insensitive substring test
        // on the name.
        return StringUtils.isBlank(filter) || name.toLowerCase().contains(filter.toLowerCase())
    }

}
