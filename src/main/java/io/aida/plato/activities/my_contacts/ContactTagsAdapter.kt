/*
 * Binds each tag to a text row, styled as a tag when the tag is in selected and as a card
 * otherwise. Taps edit the selected list in place and pass that same list object to the fragment.
 */
package io.aida.plato.activities.my_contacts

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import `in`.imagesgroup.mrf.R
import io.aida.plato.Level
import io.aida.plato.model.TagList
import io.aida.plato.ui.common.ThemeHelper

/** Contact tags, the selected ones highlighted; unless readOnly a tap adds or removes a tag from the selection. */
class ContactTagsAdapter(context: Context, private val tags: TagList, private val selected: TagList, level: Level,
                         private val fragment: AddContactFragment, private val readOnly: Boolean)
    : RecyclerView.Adapter<ContactTagsAdapter.TagViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val themeHelper = ThemeHelper(context, level)

    override fun getItemCount() = tags.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            TagViewHolder(inflater.inflate(R.layout.contact_tag_item, parent, false) as TextView)

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val tag = tags[position]
        holder.text.text = tag
        if (selected.contains(tag)) themeHelper.styleTag(holder.text, listOf(holder.text), null)
        else themeHelper.styleCard(holder.text, listOf(holder.text), null)
        // With readOnly set, no listener is attached, so rows only show the selection.
        if (!readOnly) holder.text.setOnClickListener {
            // remove returns false for a tag that is not selected, and then the tap adds it; this
            // makes each tap a toggle.
            if (!selected.remove(tag)) selected.add(tag)
            fragment.setSelectedTags(selected)
            // Only the tapped row is redrawn, restyled by the new selection.
            notifyItemChanged(position)
        }
    }

    class TagViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
