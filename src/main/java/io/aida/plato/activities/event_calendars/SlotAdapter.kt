/*
 * Shows each slot as a "start - end" row of short times and groups the rows under day headers for
 * the sticky header decoration. Rows and headers both use the platform one-line layout and are
 * styled through ThemeHelper. Dates and times use the default locale's formats and time zone.
 */
package io.aida.plato.activities.event_calendars

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import io.aida.plato.Level
import io.aida.plato.model.SessionClickHandler
import io.aida.plato.model.SlotAdapterHelper
import io.aida.plato.ui.common.ThemeHelper
import org.json.JSONObject
import java.text.DateFormat
import java.util.Date

/** Meeting slots {"start_at","end_at"} (epoch seconds), one row each, under a sticky header per day. */
class SlotAdapter(context: Context, private val slots: List<JSONObject>, level: Level, selected: Any?,
                  helper: SlotAdapterHelper, clickHandler: SessionClickHandler, compact: Boolean)
    : RecyclerView.Adapter<SlotAdapter.SlotViewHolder>(), StickyHeaderAdapter<SlotAdapter.SlotViewHolder> {

    private val inflater = LayoutInflater.from(context)
    private val themeHelper = ThemeHelper(context, level)
    private val dayFormat = DateFormat.getDateInstance()
    private val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)

    /**
     * Converts seconds to milliseconds, so 90 becomes 90000 ms; a missing key reads as 0, the
     * epoch.
     */
    private fun time(slot: JSONObject, key: String) = Date(slot.optLong(key) * 1000)

    /**
     * A slot's day is the formatted date of its start, so a slot that ends the next day still
     * counts under its start day.
     */
    private fun day(position: Int) = dayFormat.format(time(slots[position], "start_at"))

    override fun getItemCount() = slots.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            SlotViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun onBindViewHolder(holder: SlotViewHolder, position: Int) {
        holder.text.text = timeFormat.format(time(slots[position], "start_at")) + " - " + timeFormat.format(time(slots[position], "end_at"))
        themeHelper.applyTextColor(listOf(holder.text))
    }

    override fun getHeaderId(position: Int): Long {
        // The header id is the index of the first slot on the same day. For example, slots
        // starting on days A, A, B get ids 0, 0, 2. Slots on the same day share an id even when
        // they are not next to each other, and each call scans from index 0.
        return slots.indices.first { day(it) == day(position) }.toLong()
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup) =
            SlotViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun onBindHeaderViewHolder(viewHolder: SlotViewHolder, position: Int) {
        viewHolder.text.text = day(position)
        themeHelper.applyHeaderTheme(viewHolder.text, listOf(viewHolder.text), null)
    }

    class SlotViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
