/*
 * Fetches an item's comment list from the server with a signed-in download and shows it in a
 * vertical RecyclerView. reload() builds the request path from the extras, and the response
 * callback builds the adapter, so the list stays empty until the answer arrives. bindViews must
 * have run before a result comes in, because onResult dereferences list with !!.
 */
package io.aida.plato.activities.posts

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import `in`.imagesgroup.mrf.R
import io.aida.plato.activities.navigation.BaseActivity
import io.aida.plato.model.CommentList
import io.aida.plato.network.DocumentDownloader
import io.aida.plato.network.ResponseHandler
import io.aida.plato.util.Toaster
import io.aida.plato.util.json.JsonUtils

/**
 * The comments of the item named by the "identity", "type" and "feature_id" extras. With "votable"
 * the vote bar shows, its votes kept per item.
 */
open class CommentsModalActivity : BaseActivity() {
    private var list: RecyclerView? = null

    override fun getLayoutId(): Int = R.layout.comments_modal

    override fun bindViews() {
        list = findViewById(R.id.list)
        list!!.layoutManager = LinearLayoutManager(this)
    }

    override fun reload() {
        val identity = extras.getString("identity")
        // The type is lowercased and given an "s": the default "Post" with identity "42" gives
        // "posts/42/comments". A missing identity is joined in as the text "null".
        val path = extras.getString("type", "Post").lowercase() + "s/" + identity + "/comments"
        DocumentDownloader.signedIn(this, appContext()).load(appContext().createUpdateUrl(extras.getString("feature_id"), path))
                .asString().withResponse().setCallback(object : ResponseHandler(appContext()) {
                    override fun onResult(result: String) {
                        val votable = extras.getBoolean("votable")
                        val comments = CommentList(JsonUtils.parseArray(result))
                        // The adapter gets the item identity only when voting is on; otherwise it
                        // gets null.
                        list!!.adapter = CommentAdapter(this@CommentsModalActivity, appContext(), comments, if (votable) identity else null, votable)
                    }

                    override fun onFailure(statusCode: Int, message: String) {
                        // A failed load leaves any earlier adapter in place and only shows a
                        // translated error toast.
                        Toaster.showError(this@CommentsModalActivity, localizer().translate("post.message.loading_error"))
                    }
                })
    }
}
