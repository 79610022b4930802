/*
 * Renders a MessageList as chat bubbles in a RecyclerView. A message from the current user shows
 * on the right and any other on the left, each with a relative time in the level's locale. The
 * constructor resolves the locale, inflater, theme and current user id once, and each view holder
 * tints its text and bubble backgrounds when it is created. addMessage appends to the shared list
 * and reports the insertion. getLastTimestamp returns a seconds value one past the newest message.
 */
package io.aida.plato.activities.chats

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import `in`.imagesgroup.mrf.R
import io.aida.plato.IdentityUtils
import io.aida.plato.Level
import io.aida.plato.Locales
import io.aida.plato.ui.common.BaseViewHolder
import io.aida.plato.ui.common.ThemeHelper
import io.aida.plato.model.Message
import io.aida.plato.model.MessageList
import org.ocpsoft.prettytime.PrettyTime
import java.util.Arrays

class MessagesAdapter(
        private val context: Context, private val messages: MessageList, level: Level
) : RecyclerView.Adapter<MessagesAdapter.MessageViewHolder>() {

    private val prettyTime: PrettyTime = PrettyTime()
    private val inflater: LayoutInflater
    private val themeManager: ThemeHelper
    /**
     * IdentityUtils must return a user id for the level, or !! throws during construction.
     */
    private val currentUserId: String


    init {
        // PrettyTime renders dates relative to now, for example "5 minutes ago", in the level's
        // locale.
        prettyTime.setLocale(Locales.LocaleUtils.getLocale(context, level))
        inflater = LayoutInflater.from(context)
        themeManager = ThemeHelper(context, level)
        currentUserId = IdentityUtils.getUserId(context, level)!!
    }

    fun getLastTimestamp(): String {
        var timestamp = ""
        if (messages.size > 0) {
            // Takes the last element as the newest, so this assumes the list is ordered oldest
            // first. For example, a date of 5000500 ms gives 5000 + 1 = "5001".
            val message = messages[messages.size - 1]
            // Seconds timestamp one second after the newest message
            timestamp = ((message.getDate().time / 1000) + 1).toString()
        }
        return timestamp
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = messages[position]
        // Holders are reused, so each branch both shows its own container and hides the other one.
        if (message.getUserId().equals(currentUserId)) {
            holder.rightContainer.visibility = View.VISIBLE
            holder.leftContainer.visibility = View.GONE
            holder.bindMessage(message)
            holder.rightMessage.text = message.getText()
            holder.rightTime.text = prettyTime.format(message.getDate())
        } else {
            holder.leftContainer.visibility = View.VISIBLE
            holder.rightContainer.visibility = View.GONE
            holder.bindMessage(message)
            holder.leftMessage.text = message.getText()
            holder.leftTime.text = prettyTime.format(message.getDate())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val view = inflater.inflate(R.layout.connect_message_item, parent, false)
        return MessageViewHolder(view)
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    fun addMessage(message: Message) {
        // The adapter adds to the same list object it was given, so the caller's list grows too.
        messages.add(message)

        // Only the new last position is reported, which matches an append at the end.
        notifyItemInserted(messages.size - 1)
    }

    inner class MessageViewHolder(private val view: View) : BaseViewHolder(view) {

        val rightMessage: TextView = view.findViewById(R.id.message_right)
        val rightTime: TextView = view.findViewById(R.id.time_right)
        val rightContainer: View = view.findViewById(R.id.right_container)
        val leftMessage: TextView = view.findViewById(R.id.message_left)
        val leftTime: TextView = view.findViewById(R.id.time_left)
        val leftContainer: View = view.findViewById(R.id.left_container)

        init {
            // Styling runs once per holder creation rather than on each bind.
            applyBubbleStyle()
        }

        override fun applyBubbleStyle() {
            themeManager.applyTextColor(Arrays.asList(rightMessage, rightTime,
                    leftMessage, leftTime))
            (rightContainer.background as GradientDrawable).setColor(
                    themeManager.bubbleColor)
            (leftContainer.background as GradientDrawable).setColor(
                    themeManager.bubbleColor)
        }

        fun bindMessage(message: Message) {

        }
    }
}
