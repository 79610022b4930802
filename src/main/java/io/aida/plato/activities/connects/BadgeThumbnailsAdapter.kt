/*
 * Shows badges as image-only thumbnails in a RecyclerView. onCreateViewHolder inflates each cell,
 * and its holder themes the card once. onBindViewHolder then loads the badge image, or a bundled
 * drawable when the badge has no usable image url, and no badge state is kept on the holder.
 */
package io.aida.plato.activities.connects

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import `in`.imagesgroup.mrf.R

import io.aida.plato.Level
import io.aida.plato.ui.common.BaseViewHolder
import io.aida.plato.ui.common.ThemeHelper
import io.aida.plato.model.Badge
import io.aida.plato.model.BadgeList
import io.aida.plato.util.StringUtils

class BadgeThumbnailsAdapter(private val context: Context,
                             private val badges: BadgeList,
                             private val level: Level) : RecyclerView.Adapter<BadgeThumbnailsAdapter.BadgeThumbnailViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val viewHelper = ThemeHelper(context, level)

    override fun onBindViewHolder(holder: BadgeThumbnailViewHolder, position: Int) {
        val badge = badges[position]
        holder.bindBadge(badge)
        // Every bind sets an image, so a recycled cell never keeps the previous badge. A url that
        // StringUtils.isPresent rejects falls back to R.drawable.sponsors.
        if (StringUtils.isPresent(badge.imageUrl())) {
            Picasso.get()
                    .load(badge.imageUrl())
                    .into(holder.imageView)
        } else {
            Picasso.get()
                    .load(R.drawable.sponsors)
                    .into(holder.imageView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BadgeThumbnailViewHolder {
        val view = inflater.inflate(R.layout.badge_thumbnail_item, parent, false)
        val badgeThumbnailViewHolder = BadgeThumbnailViewHolder(view)
        return badgeThumbnailViewHolder
    }

    override fun getItemCount(): Int {
        return badges.size
    }

    /**
     * inner so the holder can use the adapter's viewHelper.
     */
    inner class BadgeThumbnailViewHolder(view: View) : BaseViewHolder(view) {

        val imageView = itemView.findViewById(R.id.image) as ImageView
        private val profileCard = itemView.findViewById(R.id.profile_card) as RelativeLayout

        /**
         * The card theme does not depend on the badge, so it is applied once when the holder is
         * created rather than on each bind.
         */
        init {
            bindHelper()
        }

        fun bindHelper() {
            viewHelper.applyCardTheme(profileCard)
        }

        // nothing is kept per badge; only the image is shown
        fun bindBadge(badge: Badge) {

        }

    }
}
