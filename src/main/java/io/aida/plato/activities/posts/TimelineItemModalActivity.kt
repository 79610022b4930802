/*
 * Shows one timeline item through a single holder built over the layout's container. bindViews
 * parses the "data" extra into a TimelineItem and binds it at position 0, and onPause lets the
 * holder's player go.
 */
package io.aida.plato.activities.posts

import android.view.View
import `in`.imagesgroup.mrf.R
import io.aida.plato.activities.navigation.BaseActivity
import io.aida.plato.components.lists.ComponentItem
import io.aida.plato.components.lists.TimelineItemHolder
import io.aida.plato.model.TimelineItem
import io.aida.plato.util.json.JsonUtils

/** One timeline item (the "data" extra) on its own card, with the actions the "show_*" extras allow. */
class TimelineItemModalActivity : BaseActivity() {
    private var holder: TimelineItemHolder<ComponentItem>? = null

    override fun getLayoutId(): Int = R.layout.timeline_item_modal

    override fun bindViews() {
        holder = TimelineItemHolder(findViewById<View>(R.id.container), appContext(), this, appTheme(), false, false,
                extras.getBoolean("show_comments"), extras.getBoolean("show_likes"), extras.getBoolean("show_share"), null)
        // resetViews runs before the first bind, so the bind works on freshly reset views.
        holder!!.resetViews()
        holder!!.bind(0, TimelineItem.from(JsonUtils.parse(extras.getString("data"))))
    }

    override fun onPause() {
        // If bindViews never ran, holder is null and the release is skipped. The player is
        // released before the superclass pause runs.
        holder?.releasePlayer()
        super.onPause()
    }
}
