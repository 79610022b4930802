/*
 * Shows the options of one survey question as checkbox, radio or image cards in a RecyclerView and
 * records the user's choice. Binding asks isSelected, which combines findAnswer and
 * selectedOptions to decide each row's icon or highlight. Clicks go to OptionClickListener. For
 * anonymous surveys it toggles ids in the in-memory selections map and rebinds. Otherwise it
 * passes through AccessGate.check, whose AnswerSubmitCallback rebuilds the question's JSON answer,
 * saves it through answerStore, posts PostChangedEvent and rebinds. The holder's option field is
 * the link between a clicked row and the data.
 */
package io.aida.plato.activities.surveys

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import de.greenrobot.event.EventBus
import `in`.imagesgroup.mrf.R
import io.aida.plato.Level
import io.aida.plato.activities.posts.PostChangedEvent
import io.aida.plato.ui.common.BaseViewHolder
import io.aida.plato.ui.common.ThemeHelper
import io.aida.plato.feature.AnswerStore
import io.aida.plato.utils.AccessGate
import io.aida.plato.util.BitmapLoader
import io.aida.plato.util.Callback
import io.aida.plato.util.json.JsonArrayBuilder
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.model.Question
import io.aida.plato.model.QuestionOption
import io.aida.plato.model.Survey
import io.aida.plato.model.SurveyResponse
import org.json.JSONException
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap

class SurveyOptionAdapter : RecyclerView.Adapter<SurveyOptionAdapter.OptionViewHolder> {
    private val context: Context
    private val level: Level
    private val featureId: String
    private val inflater: LayoutInflater
    private val theme: ThemeHelper
    private val survey: Survey
    private val question: Question
    private val answerStore: AnswerStore
    /**
     * The four icons are tinted with the theme accent colour once here, so binding only swaps
     * bitmaps and never reloads them.
     */
    private val checkedIcon: Bitmap
    private val uncheckedIcon: Bitmap
    private val checkedRadio: Bitmap
    private val uncheckedRadio: Bitmap

    // selected option ids per question, used when the survey allows anonymous answers
    private val selections = HashMap<String, ArrayList<String>>()

    constructor(context: Context, level: Level, featureId: String, survey: Survey, question: Question) : super() {
        this.context = context
        this.level = level
        this.featureId = featureId
        this.inflater = LayoutInflater.from(context)
        this.theme = ThemeHelper(context, level)
        this.survey = survey
        this.question = question
        // This instance is used only for saving; findAnswer builds its own AnswerStore each time
        // it loads.
        answerStore = AnswerStore(context, featureId, level)
        checkedIcon = BitmapLoader.load(context, R.drawable.poll_checked, theme.accentColor())
        uncheckedIcon = BitmapLoader.load(context, R.drawable.poll_unchecked, theme.accentColor())
        checkedRadio = BitmapLoader.load(context, R.drawable.checked_radio, theme.accentColor())
        uncheckedRadio = BitmapLoader.load(context, R.drawable.unchecked_radio, theme.accentColor())
    }

    /**
     * Holders are recycled, so every visibility and icon is set again on each bind rather than
     * relying on a fresh layout.
     */
    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        // make sure it's visible
        holder.card.visibility = View.VISIBLE
        // Reset to the text-card layout first, because a recycled holder may have last shown an
        // image option.
        holder.imageOption.visibility = View.GONE

        val option = question.getQuestionBankOptions().get(position)
        // Dividers only separate rows. For example, position 0 shows none and positions 1 and up
        // show one above them.
        if (position == 0) {
            holder.divider.visibility = View.GONE
        } else {
            holder.divider.visibility = View.VISIBLE
        }
        holder.title.text = option.getTitle()
        // Kept on the holder so the click listener, created once per holder, acts on whatever
        // option is currently bound to it.
        holder.option = option
        if (question.isMultipleChoice()) {
            // checkbox
            holder.status.setImageBitmap(uncheckedIcon)
            if (isSelected(option)) {
                holder.status.setImageBitmap(checkedIcon)
            } else {
                holder.status.setImageBitmap(uncheckedIcon)
            }
        } else if (question.isSingleChoice()) {
            holder.status.setImageBitmap(uncheckedRadio)
            if (isSelected(option)) {
                holder.status.setImageBitmap(checkedRadio)
            } else {
                holder.status.setImageBitmap(uncheckedRadio)
            }
        } else if (question.isImage()) {
            holder.divider.visibility = View.GONE
            holder.card.visibility = View.GONE
            holder.imageOption.visibility = View.VISIBLE
            Picasso.get().load(option.getImageUrl()).into(holder.image)

            if (isSelected(option)) {
                theme.highlight(holder.imageOption)
            } else {
                theme.unhighlight(holder.imageOption)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val view = inflater.inflate(R.layout.survey_option_card, parent, false)
        return OptionViewHolder(view)
    }

    /**
     * Returns true only when the user passes AccessGate.hasAccess or the survey is anonymous, a
     * response is found, and the option's identity appears among the selected ids. It does a
     * linear scan of that id list.
     */
    private fun isSelected(option: QuestionOption): Boolean {
        if (AccessGate.hasAccess(context, level) || survey.isAllowAnonymous) {
            val answer = findAnswer()
            if (answer != null) {
                val selectedOptions = selectedOptions(answer)
                for (id: String in selectedOptions) {
                    if (option.getIdentity() == id) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * For anonymous surveys the ids come from the local map, or an empty list if this question has
     * no entry. Otherwise they come from the stored response, so answer must be non-null on that
     * path or the !! throws.
     */
    private fun selectedOptions(answer: SurveyResponse?): List<String> {
        if (survey.isAllowAnonymous) {
            val list = selections[question.getId()]
            return list ?: ArrayList<String>()
        }
        val qa = answer!!.getQuestion(question.getId())
        return qa.getAnswers()
    }

    /**
     * Looks up the response by survey identity, from SurveyResponse.find for anonymous surveys or
     * from the answer store otherwise. A null result means nothing has been answered yet.
     */
    private fun findAnswer(): SurveyResponse? {
        if (survey.isAllowAnonymous) {
            return SurveyResponse.find(survey.identity)
        } else return AnswerStore(context, featureId, level).load(survey.identity)
    }

    override fun getItemCount(): Int {
        // Must match the list indexed in onBindViewHolder, or binding would go out of range.
        return question.getQuestionBankOptions().size
    }


    /**
     * Caches the row's views once. The single click listener attached here reads option at click
     * time, which keeps recycled holders correct.
     */
    inner class OptionViewHolder : BaseViewHolder {

        val title: TextView
        val status: ImageView
        val divider: View
        val card: RelativeLayout
        val imageOption: View
        val image: ImageView
        var option: QuestionOption? = null

        constructor(itemView: View) : super(itemView) {
            title = itemView.findViewById(R.id.title) as TextView
            status = itemView.findViewById(R.id.status) as ImageView
            divider = itemView.findViewById(R.id.divider)
            card = itemView.findViewById(R.id.card) as RelativeLayout
            imageOption = itemView.findViewById(R.id.image_option)
            image = itemView.findViewById(R.id.image)
            itemView.setOnClickListener(OptionClickListener())
            styleViews()
        }

        /**
         * The title gets the card styling, the image option gets the base styling, and the divider
         * uses the accent colour at 10% opacity.
         */
        override fun styleViews() {
            status.alpha = 1f
            val texts = Arrays.asList<TextView>(title)
            val images = ArrayList<ImageView>()
            theme.style(card, texts, images)
            theme.style(imageOption, ArrayList<TextView>(), ArrayList<ImageView>())
            divider.setBackgroundColor(theme.accentColor())
            divider.alpha = 0.1f
        }

        /**
         * Handles a click on an option: toggles the local selection for anonymous surveys,
         * otherwise records the answer once access is granted.
         */
        inner class OptionClickListener : View.OnClickListener {
            /**
             * A closed anonymous survey ignores clicks entirely. Non-anonymous surveys defer to
             * the access gate, and AnswerSubmitCallback does the recording.
             */
            override fun onClick(view: View) {
                if (survey!!.isAllowAnonymous) {
                    if (!survey!!.closed) {
                        // The event is posted before the local selection changes, so listeners
                        // learn only which option was clicked, not the resulting state.
                        EventBus.getDefault().post(OptionSelectedEvent(question!!.getId(), option!!.getIdentity()))
                        if (question!!.isMultipleChoice()) {
                            // Toggles within the existing list. For example, with [a], clicking a
                            // gives [] and clicking b gives [a, b].
                            val list = selections.get(question!!.getId()) ?: ArrayList<String>()
                            if (list!!.contains(option!!.getIdentity())) {
                                list.remove(option!!.getIdentity())
                            } else {
                                list.add(option!!.getIdentity())
                            }
                            selections.put(question!!.getId(), list)
                        } else {
                            // Single choice replaces any earlier pick with a one-element list
                            // holding the clicked option.
                            selections.put(question!!.getId(), SelectedOptionList())
                        }
                        // Every row is rebound, not just this one, because choosing a radio option
                        // must clear the icon on the others.
                        notifyDataSetChanged()
                    }
                } else {
                    AccessGate.check(context, level, AnswerSubmitCallback())
                }
            }

            /**
             * Invoked when access gates are cleared and answers go through
             */
            inner class AnswerSubmitCallback : Callback {
                override fun onSubmit() {
                    // With no stored response, a new one is created for the survey. canAnswer then
                    // decides whether anything is written.
                    val answer = findAnswer() ?: SurveyResponse.create(survey.identity)
                    if (!survey!!.canAnswer(answer)) {
                        // do nothing
                    } else {
                        // record the answer
                        val answers = answer!!.surveyAnswers
                        // Single-choice and image answers overwrite the question's entry with an
                        // empty answer_text and an options array holding just the clicked id.
                        if (question!!.isSingleChoice() || question!!.isImage()) {
                            try {
                                val builder = JsonBuilder()
                                builder.put("answer_text", "")
                                val optionsBuilder = JsonArrayBuilder()
                                optionsBuilder.add(option!!.getIdentity())
                                builder.put("options", optionsBuilder.build())
                                val built = builder.build()
                                answers.put(question!!.getId(), built)
                            } catch (e: JSONException) {
                                throw RuntimeException(e)
                            }

                        } else if (question!!.isMultipleChoice()) {
                            // Rebuilds the stored list with the clicked id toggled. For example,
                            // stored [a, b] with b clicked gives [a], and with c clicked gives [a,
                            // b, c].
                            val list = selectedOptions(answer)
                            val optionsBuilder = JsonArrayBuilder()
                            var found = false
                            for (id: String in list) {
                                if (id == option!!.getIdentity()) {
                                    found = true
                                } else {
                                    optionsBuilder.add(id)
                                }
                            }
                            if (!found) {
                                optionsBuilder.add(option!!.getIdentity())
                            }
                            val array = optionsBuilder.build()
                            if (array.length() == 0) { // nothing was answered for this guy
                                // Removing the key rather than storing an empty array leaves the
                                // question unanswered.
                                answers.remove(question!!.getId())
                            } else {
                                val builder = JsonBuilder()
                                builder.put("answer_text", "")
                                builder.put("options", array)
                                val built = builder.build()
                                try {
                                    answers.put(question!!.getId(), built)
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }

                            }
                        }

                        // The whole answers object is wrapped with the survey id and is_complete
                        // set to false, then saved as a new SurveyResponse.
                        val builder = JsonBuilder()
                        builder.put("survey_id", survey!!.identity)
                        builder.put("survey_answers", answers)
                        builder.put("is_complete", false)
                        val built = builder.build()
                        val response = SurveyResponse(built)
                        answerStore.save(response)

                        // notify listeners
                        EventBus.getDefault().post(PostChangedEvent("" + survey, Survey.Companion.getTypeName()))
                        // Rebinds so the icons reflect the answer just saved.
                        notifyDataSetChanged()
                    }
                }


            }

            /**
             * A list that starts out holding only the identity of the holder's currently bound
             * option, built at the moment of the click.
             */
            inner class SelectedOptionList : ArrayList<String> {

                constructor() : super() {
                    add(option!!.getIdentity())
                }
            }

        }
    }
}
