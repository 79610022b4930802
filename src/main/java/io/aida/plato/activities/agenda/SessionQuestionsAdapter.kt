/*
 * Shows session questions as RecyclerView rows, each with the asker's avatar, a relative creation
 * time, the question text, a display name and, if the feature is on, a standing badge. Helpers
 * shared by all rows are built once in the adapter from the context and level. onCreateViewHolder
 * inflates a row, and the holder's constructor applies the theme card styling. onBindViewHolder
 * then fills that row for a position and ends with the standing badge.
 */
package io.aida.plato.activities.agenda

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import `in`.imagesgroup.mrf.R
import io.aida.plato.Level
import io.aida.plato.Locales
import io.aida.plato.ui.common.BaseViewHolder
import io.aida.plato.ui.common.ThemeHelper
import io.aida.plato.model.SessionQuestion
import io.aida.plato.model.SessionQuestions
import io.aida.plato.model.Standing
import io.aida.plato.util.StringUtils
import io.aida.plato.util.avatar.AvatarLoader
import org.ocpsoft.prettytime.PrettyTime

class SessionQuestionsAdapter(private val context: Context, private val level: Level, private val sessionQuestions: SessionQuestions)
    : RecyclerView.Adapter<SessionQuestionsAdapter.SessionQuestionViewHolder>() {

    private val avatarLoader = AvatarLoader()
    private val inflater: LayoutInflater
    private val cardHelper = ThemeHelper(context, level)
    /**
     * The configuration is loaded once, when the adapter is built, so bindStanding checks the
     * standings flag as it stood at that moment.
     */
    private val settings = level.configRepository(context).load()
    /**
     * PrettyTime gives times relative to now, such as "5 minutes ago", worded for the level's
     * locale.
     */
    private val timeFormatter = PrettyTime().apply {
        locale = Locales.getLocale(context, level)
    }

    init {
        this.inflater = LayoutInflater.from(context)
    }

    override fun onBindViewHolder(holder: SessionQuestionsAdapter.SessionQuestionViewHolder, position: Int) {
        // Positions run from 0 to size - 1 of the same collection that getItemCount reports, so
        // this lookup stays in range.
        val sessionQuestion = sessionQuestions[position]

        avatarLoader.load(holder.view.findViewById<AvatarView>(R.id.source_image_profile),
                sessionQuestion.participant().imageUrl(),
                sessionQuestion.participant().name())

        val timeHolder = holder.view.findViewById<TextView>(R.id.created_time)
        timeHolder.text = timeFormatter.format(sessionQuestion.createdAt())

        // Visibility is set in both branches because holders are reused, so a row hidden for a
        // blank question must be shown again for a later one.
        if (StringUtils.isPresent(sessionQuestion.question())) {
            holder.view.findViewById<TextView>(R.id.question).visibility = View.VISIBLE
            holder.view.findViewById<TextView>(R.id.question).text = sessionQuestion.question()
        } else {
            holder.view.findViewById<TextView>(R.id.question).visibility = View.GONE
        }

        ///Participant Name
        val participantNameHolder = holder.view.findViewById<TextView>(R.id.name)
        participantNameHolder.text = sessionQuestion.displayName()

        holder.bindItem(sessionQuestion)

        holder.bindStanding(sessionQuestion.participant().standing())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionQuestionsAdapter.SessionQuestionViewHolder {
        val view = inflater.inflate(R.layout.session_quesions_item, parent, false)
        return SessionQuestionViewHolder(view)
    }

    override fun getItemCount(): Int {
        return sessionQuestions.size
    }

    inner class SessionQuestionViewHolder:BaseViewHolder {

        var view: View
            private set

        constructor(view: View) : super(view) {
            this.view = view
            // Card styling runs once per inflated view, not on each bind, because it does not
            // depend on the row's data.
            setupCard()
        }

        override fun setupCard() {
            val card = view.findViewById<LinearLayout>(R.id.card)

            val textViews = listOf<TextView>(view.findViewById(R.id.created_time),
                    view.findViewById(R.id.name),
                    view.findViewById(R.id.question)
            )
            cardHelper.applyCard(card, textViews, ArrayList())
        }

        fun bindItem(sessionQuestion: SessionQuestion?) {

        }

        fun bindStanding(standing: Standing?) {
            // The badge appears only when standings are enabled and the participant has one.
            // Otherwise the container is hidden, which also clears a badge left over from a reused
            // row.
            if (settings.features().isStandingsEnabled() && standing != null) {
                view.findViewById<RelativeLayout>(R.id.standing_container).visibility = View.VISIBLE


                // The image loads asynchronously. The container background must be a
                // GradientDrawable for the cast below, and it is mutated first so the new color
                // applies only to this row.
                Picasso.get().load(standing.imageUrl()).into(view.findViewById<CircleImageView>(R.id.standing_image))
                view.findViewById<TextView>(R.id.standing_title).text = standing.getTitle()

                (view.findViewById<RelativeLayout>(R.id.standing_container).background.mutate() as GradientDrawable).setColor(cardHelper.parseColor(standing.color()))

            } else {
                view.findViewById<RelativeLayout>(R.id.standing_container).visibility = View.GONE
            }
        }
    }
}
