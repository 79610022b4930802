/*
 * Reads boolean switches from optional settings. With null settings, or with a key absent, every
 * action is allowed, and the allow methods only alias the Enabled ones.
 */
package io.aida.plato.activities.timeline

import org.json.JSONObject

/** Which actions a timeline feature's settings allow ("share", "likes", "comments"); a missing switch allows it. */
class TimelineFilter(private val settings: JSONObject?) {
    private fun enabled(key: String) = settings?.optBoolean(key, true) ?: true

    fun shareEnabled() = enabled("share")
    fun likesEnabled() = enabled("likes")
    fun commentsEnabled() = enabled("comments")

    fun allowActions() = shareEnabled()
    fun allowLikes() = likesEnabled()
    fun allowComments() = commentsEnabled()
}
