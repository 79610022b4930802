/*
 * Shows a list of conversations as RecyclerView rows and opens the matching screen when a row is
 * tapped. onCreateViewHolder inflates a row, and its holder themes the views once when it is
 * created. onBindViewHolder fills the row from the conversation at that position. It also stores
 * that conversation and the other user on the holder, where the click listener later reads them.
 * updateConversation swaps a changed entry in place by id and redraws only that row.
 */
package io.aida.plato.activities.chats

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import `in`.imagesgroup.mrf.R

import io.aida.plato.IdentityUtils
import io.aida.plato.Level
import io.aida.plato.activities.posts.CommentsModalActivity
import io.aida.plato.ui.common.BaseViewHolder
import io.aida.plato.ui.common.ThemeHelper
import io.aida.plato.model.Announcement
import io.aida.plato.model.AppConfig
import io.aida.plato.model.ChatConversation
import io.aida.plato.model.Conversation
import io.aida.plato.model.ConversationList
import io.aida.plato.model.User
import io.aida.plato.feature.AppConfigBuilder
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils

import java.util.ArrayList
import java.util.Arrays

/**
 * conversations is written to in place by updateConversation, so the caller's list object and this
 * adapter share the same entries.
 */
class ConversationsAdapter(private val context: Context, private val conversations: ConversationList,
                           private val level: Level) : RecyclerView.Adapter<ConversationsAdapter.ConversationViewHolder>() {

    private val viewHelper = ThemeHelper(context, level)
    /**
     * Built once per adapter; only its default image url is used here, for rows where no other
     * user is found.
     */
    private val appConfig: AppConfig = AppConfigBuilder(context, level).build()
    private val inflater = LayoutInflater.from(context)

    override fun onBindViewHolder(holder: ConversationViewHolder, position: Int) {
        val conversation = conversations[position]
        holder.conversation = conversation
        // getOtherUser is given the current user's id, and the !! requires that id to be present.
        // A null result sends the row to the title branch below.
        val user = conversation.getOtherUser(IdentityUtils.getUserId(context, level)!!)
        holder.user = user

        // Show the unread count badge if there are unread messages
        if (conversation.unreadCount() > 0) {
            holder.unreadView.visibility = View.VISIBLE
            holder.unreadView.text = conversation.unreadCount().toString()
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout when there is
            // nothing unread.
            holder.unreadView.visibility = View.INVISIBLE
        }

        // Each branch sets image, name and status, so a recycled holder never keeps the previous
        // row's values.
        if (user != null) {
            holder.nameView.text = user.displayName()
            holder.statusView.text = user.status()
            //load the user profile pic from uri
            if (StringUtils.isPresent(user.profileImageUrl())) {
                Picasso.get()
                        .load(user.profileImageUrl())
                        .into(holder.imageView)
            } else {
                Picasso.get()
                        .load(R.drawable.profile_default)
                        .into(holder.imageView)
            }
        } else {
            Picasso.get()
                    .load(appConfig.appearance().defaultImageUrl())
                    .into(holder.imageView)
            holder.nameView.text = conversation.title
            holder.statusView.text = ""
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConversationViewHolder {
        val view = inflater.inflate(R.layout.conversations_item, parent, false)
        return ConversationViewHolder(view)
    }

    override fun getItemCount(): Int {
        return conversations.size
    }

    fun updateConversation(conversation: Conversation?) {
        if (conversation == null) {
            return
        }
        // Scans for the first entry with the same id. For ids [a, b, c] and an update to b the
        // index is 1. An id not in the list gives -1, so new conversations are never added here.
        val index = conversations.indices.firstOrNull { conversation.conversationId() == conversations[it].conversationId() } ?: -1

        // replace it only if found
        if (index != -1) {
            conversations[index] = conversation
            // Only that one row is rebound, so in the example above onBindViewHolder runs again
            // just for position 1.
            notifyItemChanged(index)
        }
    }

    /**
     * inner so the holder can reach the adapter's context, level and viewHelper.
     */
    inner class ConversationViewHolder(view: View) : BaseViewHolder(view) {

        val nameView = itemView.findViewById(R.id.name) as TextView
        val statusView = itemView.findViewById(R.id.status) as TextView
        val imageView = itemView.findViewById(R.id.image) as ImageView
        val unreadView = itemView.findViewById(R.id.unread) as TextView
        /**
         * Set on every bind and read by the click listener, so a tap acts on whatever the row
         * currently shows.
         */
        var conversation: Conversation? = null
        var user: User? = null

        /**
         * Theme and listener are set once per holder at creation, not on each bind.
         */
        init {
            configureHelpers()
            itemView.setOnClickListener {
                // Exact class match, so subclasses of ChatConversation or Announcement fall
                // through, and a tap on any other type does nothing.
                if (conversation!!::class.java == ChatConversation::class.java) {
                    val intent = Intent(context, ConversationModalActivity::class.java)
                    val intentBuilder = IntentBuilder(intent)
                    intentBuilder.put("level", level)
                    intentBuilder.put("conversation_id", conversation!!.conversationId())
                    // The other user is passed in its toString form; the !! requires that bind
                    // found a user for this conversation.
                    intentBuilder.put("to_user", user!!.toString())
                    intentBuilder.build()
                    context.startActivity(intent)

                    //check if it is a post
                } else if (conversation!!::class.java == Announcement::class.java) {
                    // Announcements open the comments screen keyed by identity and type instead of
                    // by conversation id.
                    val post = this.conversation as Announcement?
                    val intent = Intent(context, CommentsModalActivity::class.java)
                    val intentBuilder = IntentBuilder(intent)
                    intentBuilder.put("level", level)
                    intentBuilder.put("identity", post!!.identity)
                    intentBuilder.put("type", post.type())
                    intentBuilder.build()
                    context.startActivity(intent)
                }
            }
        }

        fun configureHelpers() {
            viewHelper.applyTheme(itemView, Arrays.asList(nameView, statusView), ArrayList())
            viewHelper.applyCounterTheme(unreadView, Arrays.asList(unreadView), ArrayList())
        }

    }
}
