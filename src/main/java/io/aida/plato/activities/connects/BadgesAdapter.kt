/*
 * Lists badges with image and title. When built with the assignment constructor, it also lets the
 * user give a tapped badge to another user. Each bind stores the badge on its holder and reapplies
 * the title theme. A holder created while assignment is on gets a click listener that opens a
 * confirmation dialog with a reason field. Confirming sends the user, badge and reason through
 * BadgeLoader and shows a toast for the result. On success it also posts a PostChangedEvent with
 * the returned user on the default EventBus.
 */
package io.aida.plato.activities.connects

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import de.greenrobot.event.EventBus

import `in`.imagesgroup.mrf.R

import io.aida.plato.Level
import io.aida.plato.activities.posts.PostChangedEvent
import io.aida.plato.ui.common.BaseViewHolder
import io.aida.plato.ui.common.ThemeHelper
import io.aida.plato.ui.common.Translator
import io.aida.plato.model.Badge
import io.aida.plato.model.BadgeList
import io.aida.plato.model.User
import io.aida.plato.feature.AppSession
import io.aida.plato.feature.BadgeLoader
import io.aida.plato.feature.Callback
import io.aida.plato.util.StringUtils
import io.aida.plato.util.Toaster

import java.util.ArrayList
import java.util.Arrays

class BadgesAdapter(private val context: Context, private val badges: BadgeList, private val level: Level)
    : RecyclerView.Adapter<BadgesAdapter.BadgeViewHolder>() {

    private val translator = Translator(context, level)
    private val viewHelper = ThemeHelper(context, level)
    private val inflater = LayoutInflater.from(context)

    /**
     * canAssign only becomes true through the secondary constructor, which also sets a non-null
     * toUser, so the dialog's toUser!! holds whenever the listener exists.
     */
    private var canAssign = false
    private var toUser: User? = null

    init {
        AppSession(context, level)
    }

    /**
     * Kotlin runs the primary constructor and its initializers first, then these assignments.
     * Holders are created later, so they see the final values.
     */
    constructor(context: Context, badges: BadgeList, level: Level, canAssign: Boolean, toUser: User) : this(context, badges, level) {
        this.canAssign = canAssign
        this.toUser = toUser
    }

    override fun onBindViewHolder(holder: BadgeViewHolder, position: Int) {
        val badge = badges[position]
        holder.badge = badge
        if (StringUtils.isPresent(badge.imageUrl())) {
            Picasso.get()
                    .load(badge.imageUrl())
                    .into(holder.imageView)
        } else {
            Picasso.get()
                    .load(R.drawable.sponsors)
                    .into(holder.imageView)
        }
        holder.titleView.text = badge.title
        // The title theme is reapplied on every bind.
        holder.bindHelper()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BadgeViewHolder {
        val view = inflater.inflate(R.layout.badge_item, parent, false)
        val badgeViewHolder = BadgeViewHolder(view)
        return badgeViewHolder
    }

    override fun getItemCount(): Int {
        return badges.size
    }

    inner class BadgeViewHolder(view: View) : BaseViewHolder(view) {

        val imageView = itemView.findViewById(R.id.badge_image) as ImageView
        val titleView = itemView.findViewById(R.id.title) as TextView

        /**
         * Written on each bind and read when yes is pressed, so a recycled holder assigns the
         * badge it currently shows.
         */
        var badge: Badge? = null

        fun bindHelper() {
            viewHelper.applyTitleTheme(itemView, Arrays.asList(titleView), ArrayList())
        }

        init {

            // Checked once when the holder is created; holders made without it get no click
            // listener, so their rows stay inert.
            if (canAssign) {

                itemView.setOnClickListener({
                    //bring up the assignment dialog
                    val dialogBuilder = AlertDialog.Builder(context)
                    val inflater = LayoutInflater.from(context)
                    // Inflated with no parent because the dialog supplies the container once
                    // setView is called.
                    val dialogView = inflater.inflate(R.layout.dialog_badge_assign, null)
                    dialogBuilder.setView(dialogView)

                    val messageView = dialogView.findViewById(R.id.message) as TextView
                    val commentView = dialogView.findViewById(R.id.comment) as EditText
                    commentView.hint = translator.translate("badge_assignment.labels.reason")
                    viewHelper.applyTheme(dialogView, Arrays.asList(messageView), ArrayList())
                    viewHelper.applyInputTheme(Arrays.asList<TextView>(commentView))
                    // Built as the translated confirm text, a space, and the target user's display
                    // name.
                    messageView.text = translator.translate("badge_assignment.message.confirm") + " " + toUser!!.displayName()
                    commentView.alpha = 0.8f

                    //add on click events
                    dialogBuilder.setPositiveButton(translator.translate("badge_assignment.labels.yes"), { di, which ->
                        val reason = commentView.text.toString()
                        // The reason is read at the moment yes is tapped; an empty field is sent
                        // as an empty string.
                        val badgeLoader = BadgeLoader(context, level)
                        badgeLoader.assignBadge(toUser!!, badge!!, reason, object : Callback<User> {
                            override fun onFailure() {
                                Toaster.showError(context, translator.translate("badge_assignment.message.error"))
                            }

                            override fun onSuccess(data: User) {
                                Toaster.showSuccess(context, translator.translate("badge_assignment.message.success"))
                                // The returned user is posted as a string together with
                                // User.eventType(), so subscribers to PostChangedEvent can refresh
                                // that user.
                                EventBus.getDefault().post(PostChangedEvent(data.toString(), User.eventType()))
                            }

                        })
                    })

                    // No only closes the dialog and never calls BadgeLoader.
                    dialogBuilder.setNegativeButton(translator.translate("badge_assignment.labels.no"), { dialog, _ -> dialog.dismiss() })

                    //show the dialog
                    val alertDialog = dialogBuilder.create()
                    alertDialog.show()
                    // Focus is requested after show so the reason field is ready for typing.
                    commentView.requestFocus()

                })
            }

        }
    }
}
