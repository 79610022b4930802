/*
 * Shows polls as cards with the question, the first two options, their vote percentages, a
 * relative time, an optional image and a status label. onCreateViewHolder inflates each card, and
 * the holder styles it once in initViews. Each bind first calls resetViews to clear whatever the
 * recycled card showed before, then fills in the text. It reveals percentages for closed or
 * answered polls, and for polls where VoteLoader finds a stored vote that is also recorded.
 * Tapping a card opens that poll's screen unless the host is FeatureItemModalActivity.
 */
package io.aida.plato.activities.polls

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import `in`.imagesgroup.mrf.R
import io.aida.plato.Locales
import io.aida.plato.Level
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.components.fragments.PollIntents
import io.aida.plato.components.lists.AdapterListener
import io.aida.plato.components.lists.FilterableSortedAdapter
import io.aida.plato.ui.common.BaseViewHolder
import io.aida.plato.ui.common.ThemeHelper
import io.aida.plato.ui.common.Translator
import io.aida.plato.feature.VoteLoader
import io.aida.plato.utils.AccessGate
import io.aida.plato.util.BitmapLoader
import io.aida.plato.util.Callback
import io.aida.plato.util.StringUtils
import io.aida.plato.model.Poll
import io.aida.plato.model.PollList
import org.ocpsoft.prettytime.PrettyTime
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Arrays

/**
 * Position in every bind indexes getVisibleItems(), the list the base adapter exposes, not the raw
 * PollList passed in.
 */
class PollAdapter(context: Context, polls: PollList, listener: AdapterListener, layout: View, level: Level, featureId: String) : FilterableSortedAdapter<Poll, PollAdapter.PollViewHolder>(context, level, polls, listener, layout) {

    private val context = context
    private val level = level
    private val featureIdentity = featureId

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val styler = ThemeHelper(context, level)
    /**
     * Built once per adapter, so every card formats its time in the locale Locales returns for
     * this context and level.
     */
    private val prettyTime = PrettyTime().apply {
        setLocale(Locales.getLocale(context, level))
    }

    /**
     * Two colors are requested because initViews uses colors[0] and colors[1] as the backgrounds
     * of the two percentage badges.
     */
    private val colors = styler.generateColors(styler.primaryColor, 2)
    private val labels = Translator(context, level)

    override fun onBindViewHolder(holder: PollViewHolder, position: Int) {
        // Holders are recycled, so without this reset a card could keep the previous poll's image,
        // "more" label, status, percentages or tinted background.
        holder.resetViews()
        val poll = getVisibleItems()[position]
        val options = poll.options
        // Stored so the click listener set in the holder's init opens the poll bound most
        // recently.
        holder.poll = poll
        val questionTextView = holder.itemView.findViewById<TextView>(R.id.question)
        questionTextView.text = poll.question

        val option1 = holder.itemView.findViewById<TextView>(R.id.option_text1)
        // Options 0 and 1 are read without a size check, so each poll needs at least two options
        // or this bind throws.
        option1.text = options[0].text

        val option2 = holder.itemView.findViewById<TextView>(R.id.option_text2)
        option2.text = options[1].text

        // Both percentages are filled in on every bind, but they stay hidden until showPercentages
        // runs.
        val percentage1 = poll.percentageOf(options[0].votes)
        val percentage2 = poll.percentageOf(options[1].votes)

        val percentageText1 = holder.itemView.findViewById<TextView>(R.id.percentage_text1)
        // For example 42.0 shows "42.0%" and 100.0 shows "100%", while 99.96 rounds to "100.0%"
        // because only an exact 100.0 drops the decimal.
        percentageText1.text = formatPercentage(percentage1) + "%"

        val percentageText2 = holder.itemView.findViewById<TextView>(R.id.percentage_text2)
        percentageText2.text = formatPercentage(percentage2) + "%"

        val timeTextView = holder.itemView.findViewById<TextView>(R.id.time)
        timeTextView.text = prettyTime.format(poll.date)

        // With no image URL the image view stays GONE from resetViews; otherwise Picasso shows the
        // placeholder until the image loads.
        if(StringUtils.isNotEmpty(poll.imageUrl)) {
            val contentImage = holder.itemView.findViewById<AspectImageView>(R.id.content_image)
            contentImage.visibility = View.VISIBLE
            val builder = Picasso.get().load(poll.imageUrl)
            builder.placeholder(R.drawable.image_loading_placeholder)
            builder.into(holder.itemView.findViewById<AspectImageView>(R.id.content_image))
        }

        // The card only ever lists the first two options, so "more" appears only when further
        // options exist.
        if(options.size > 2) {
            val more_text_view = holder.itemView.findViewById<TextView>(R.id.more)
            more_text_view.visibility = View.VISIBLE
        }

        // Closed or answered polls get the background from BitmapLoader.withAlpha instead of the
        // plain primary color, and show percentages; only closed ones get the "closed" status
        // text.
        if(poll.isClosed || poll.isAnswered) {
            if(poll.isClosed) {
                val status_view = holder.itemView.findViewById<TextView>(R.id.status)
                status_view.visibility = View.VISIBLE
                status_view.text = labels.translate("polls.labels.closed")
            }

            val container = holder.itemView.findViewById<LinearLayout>(R.id.container)
            val color = BitmapLoader.withAlpha(styler.primaryColor, 0.8f)
            container.setBackgroundColor(color)
            holder.showPercentages()
        }

        // Marks the card as answered when a stored vote exists for this poll
        AccessGate.runIfAllowed(context, level, object: Callback {
            override fun onAccessGranted() {
                // A new VoteLoader is built on every bind that passes the gate, keyed by this
                // adapter's feature id and level.
                val voteLoader = VoteLoader(context, featureIdentity, level)
                val vote = voteLoader.loadVote(poll.identity)
                // A stored vote replaces any "closed" text set above with "answered".
                if(vote != null) {
                    val status_view = holder.itemView.findViewById<TextView>(R.id.status)
                    status_view.visibility = View.VISIBLE
                    status_view.text = labels.translate("polls.labels.answered")
                    // Percentages appear here only if the poll also reports the vote as recorded;
                    // a stored vote alone changes just the status text.
                    if(poll.isVoteRecorded) {
                        holder.showPercentages()
                    }
                }
            }
        })
    }

    /**
     * attachToRoot is false because the list attaches the returned view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PollViewHolder {
        val view = inflater.inflate(R.layout.poll_card, parent, false)
        return PollViewHolder(view)
    }

    /**
     * "#0.0" keeps one decimal and at least one integer digit, so 0.5 becomes "0.5"; "#0" is used
     * only for an exact 100.0.
     */
    private fun formatPercentage(percent: Double): String {
        val df = DecimalFormat("#0.0")
        val df2 = DecimalFormat("#0")
        return if(percent == 100.0) df2.format(percent) else df.format(percent)
    }

    /**
     * Inner class so it can reach the adapter's context, level, feature id, styler and labels.
     */
    inner class PollViewHolder(private var view: View) : BaseViewHolder(view) {
        /**
         * Null until the first bind, so the click listener's non-null assertion relies on a bind
         * happening first.
         */
        var poll: Poll? = null

        init {
            // Set once per holder. It uses whatever poll was bound last and assumes a bind
            // happened before any tap. On the poll's own screen the card opens nothing.
            view.setOnClickListener {
                if (context !is FeatureItemModalActivity) context.startActivity(PollIntents.createPollIntent(context, level, featureIdentity, this.poll!!.identity))
            }
            initViews()
        }

        /**
         * Puts back the state a fresh card should show: empty hidden status, translated labels, no
         * image or "more", unchecked icons visible, percentages hidden and the primary color as
         * background. showPercentages undoes the icon and percentage part.
         */
        fun resetViews() {
            val status = itemView.findViewById<TextView>(R.id.status)
            status.text = ""
            val label = itemView.findViewById<TextView>(R.id.poll_label)
            label.text = labels.translate("polls.action")
            val more_text_view = itemView.findViewById<TextView>(R.id.more)
            more_text_view.text = labels.translate("poll.labels.more")
            itemView.findViewById<AspectImageView>(R.id.content_image).setVisibility(View.GONE)
            itemView.findViewById<TextView>(R.id.more).setVisibility(View.GONE)
            itemView.findViewById<TextView>(R.id.status).setVisibility(View.GONE)
            itemView.findViewById<ImageView>(R.id.status1).setVisibility(View.VISIBLE)
            itemView.findViewById<ImageView>(R.id.status2).setVisibility(View.VISIBLE)
            itemView.findViewById<TextView>(R.id.percentage_text1).setVisibility(View.GONE)
            itemView.findViewById<TextView>(R.id.percentage_text2).setVisibility(View.GONE)
            itemView.findViewById<LinearLayout>(R.id.container).setBackgroundColor(styler.primaryColor)
        }

        /**
         * Runs once from init, when the holder is created, because this styling does not depend on
         * which poll is bound.
         */
        override fun initViews() {
            val container = this.itemView.findViewById<LinearLayout>(R.id.container)
            val textViews = Arrays.asList<TextView>(
                    itemView.findViewById<TextView>(R.id.poll_label),
                    itemView.findViewById<TextView>(R.id.time),
                    itemView.findViewById<TextView>(R.id.question),
                    itemView.findViewById<TextView>(R.id.option_text1),
                    itemView.findViewById<TextView>(R.id.option_text2),
                    itemView.findViewById<TextView>(R.id.more),
                    itemView.findViewById<TextView>(R.id.status)
            )
            styler.applyStyles(container, textViews, ArrayList())
            val poll_image = itemView.findViewById<AspectImageView>(R.id.poll_image)
            poll_image.setImageBitmap(BitmapLoader.loadBitmap(context, R.drawable.polls, styler.iconColor))

            val status1 = itemView.findViewById<ImageView>(R.id.status1)
            status1.setImageBitmap(BitmapLoader.loadBitmap(context, R.drawable.poll_unchecked, styler.iconColor))
            // Both unchecked icons are drawn half transparent; they mark unanswered options until
            // showPercentages hides them.
            status1.alpha = 0.5f
            val status2 = itemView.findViewById<ImageView>(R.id.status2)
            status2.setImageBitmap(BitmapLoader.loadBitmap(context, R.drawable.poll_unchecked, styler.iconColor))
            status2.alpha = 0.5f

            // The cast only succeeds if the layout gives the percentage views a GradientDrawable
            // background; any other drawable throws here.
            val percentageText1Background = itemView.findViewById<TextView>(R.id.percentage_text1).background as GradientDrawable
            percentageText1Background.setColor(colors[0])
            itemView.findViewById<TextView>(R.id.percentage_text1).setTextColor(styler.textColor)

            val percentageText2Background = itemView.findViewById<TextView>(R.id.percentage_text2).background as GradientDrawable
            percentageText2Background.setColor(colors[1])
            itemView.findViewById<TextView>(R.id.percentage_text2).setTextColor(styler.textColor)
            styler.applyStyle(itemView.findViewById<TextView>(R.id.status))
        }

        /**
         * Swaps the two unchecked icons for the percentage badges. Calling it twice in one bind
         * leaves the same result, which can happen when a closed poll also has a recorded stored
         * vote.
         */
        fun showPercentages() {
            val status1 = itemView.findViewById<ImageView>(R.id.status1)
            status1.visibility = View.GONE
            val status2 = itemView.findViewById<ImageView>(R.id.status2)
            status2.visibility = View.GONE

            val percentageText1 = itemView.findViewById<TextView>(R.id.percentage_text1)
            percentageText1.visibility = View.VISIBLE

            val percentageText2 = itemView.findViewById<TextView>(R.id.percentage_text2)
            percentageText2.visibility = View.VISIBLE
        }
    }
}
