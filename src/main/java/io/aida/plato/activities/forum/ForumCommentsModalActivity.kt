/*
 * Uses its own layout and, after the inherited views are bound, fills the card view with the
 * "post" extra parsed as a Post and bound at position 0.
 */
package io.aida.plato.activities.forum

import android.view.View
import `in`.imagesgroup.mrf.R
import io.aida.plato.activities.posts.CommentsModalActivity
import io.aida.plato.model.Post
import io.aida.plato.util.json.JsonUtils

/** A forum post (the "post" extra) above its comments. */
class ForumCommentsModalActivity : CommentsModalActivity() {

    override fun getLayoutId(): Int = R.layout.forum_comments_modal

    override fun bindViews() {
        super.bindViews()
        ForumPostViewHolder(findViewById<View>(R.id.card), appContext(), this, appTheme(), false, null)
                .bind(0, Post(JsonUtils.parse(extras.getString("post"))))
    }
}
