/*
 * Models a survey parsed from JSON: its question bank, optional starting and ending screens with
 * audio, closing and re-answer rules, and a timestamp used for ordering. Item counts and the audio
 * list are worked out again on each access from the question bank and the screen fields. Whether
 * the survey can be answered is judged against a SurveyResponse passed in by the caller.
 */
package io.aida.plato.model

import io.aida.plato.util.StringUtils
import io.aida.plato.util.functional.Functional
import io.aida.plato.util.functional.Mapper
import io.aida.plato.util.functional.Predicate
import io.aida.plato.util.json.JsonUtils
import org.json.JSONObject
import java.util.Date

class Survey(jsonObject: JSONObject) : BaseUser(jsonObject.toString()), Comparable<Survey>, Filterable{

    companion object {
        private val TYPE_NAME = "Survey"

        fun getTypeName(): String{
            return TYPE_NAME
        }
    }

    val identity: String = JsonUtils.getString(jsonObject, "identity")!!

    val title: String? = JsonUtils.getString(jsonObject, "title")
    private val description: String? = JsonUtils.getString(jsonObject, "description")
    /**
     * Defaults to the empty string when feature_selection_id is absent, unlike the nullable text
     * fields.
     */
    private val selectedFeature: String = JsonUtils.getValue(jsonObject, "feature_selection_id", "")
    private val coverImage: CoverImage = CoverImage(JsonUtils.getJsonObject(jsonObject, "cover"))
    val closed: Boolean = JsonUtils.getValue(jsonObject, "is_closed", false)
    private val questionBank: QuestionBank = QuestionBank(JsonUtils.getValue(jsonObject, "question_bank", JSONObject()))
    val time: Date = JsonUtils.getDate(jsonObject, "time")

    private val canAnswerAgain: Boolean = JsonUtils.getValue(jsonObject, "can_answer_again", false)


    val autoRotate: Boolean? = JsonUtils.getValue(jsonObject, "auto_rotate", false)
    val isAllowAnonymous: Boolean = JsonUtils.getValue(jsonObject, "allow_anonymous", false)
    val startingTitle: String? = JsonUtils.getString(jsonObject, "starting_title")
    val startingDescription: String? = JsonUtils.getString(jsonObject, "starting_description")
    val startingAudioUrl: String? = JsonUtils.getString(jsonObject, "starting_audio_url")
    val endingTitle: String? = JsonUtils.getString(jsonObject, "ending_title")
    val endingDescription: String? = JsonUtils.getString(jsonObject, "ending_description")
    val endingAudioUrl: String? = JsonUtils.getString(jsonObject, "ending_audio_url")

    val questions: QuestionList
    get() {
        return questionBank.questions
    }

    fun getAudioUrls(): List<String?> {
        // Question audio URLs come first, in question order, with a null URL mapped to an empty
        // string; the starting and ending URLs are then appended after them.
        val audioUrls = Functional.map(questionBank.questions,object : Mapper<Question, String>() {
            override fun map(input: Question): String {
                return input.audioUrl ?: ""
            }
        })

        audioUrls.add(startingAudioUrl)
        audioUrls.add(endingAudioUrl)
        // Only entries that StringUtils.isNotBlank accepts are kept. A survey with three
        // questions, one of them with audio, plus only an ending audio URL returns two URLs.
        return Functional.select(audioUrls, object : Predicate<String>(){
            override fun test(input: String): Boolean {
                return StringUtils.isNotBlank(input)
            }
        })
    }

    val itemCount: Int get() {
        // Each screen with a title or description counts as one item, so 5 questions plus a
        // starting screen and no ending screen gives 6.
        val preQuestion = if (hasStartingContent) 1 else 0
        val postQuestion = if (hasEndingContent) 1 else 0
        return questionCount + preQuestion + postQuestion
    }

    val questionCount: Int get() {
        return questions.size
    }

    val hasEndingContent: Boolean
        get() = StringUtils.isNotBlank(endingTitle) || StringUtils.isNotBlank(endingDescription)


    val hasStartingContent: Boolean get() = StringUtils.isNotBlank(startingTitle) || StringUtils.isNotBlank(startingDescription)


    override fun compareTo(other: Survey): Int {
        // Newer surveys sort first: if this survey's time is before the other's, it returns 1 and
        // lands after it.
        if (time == other.time) {
            return 0
        } else {
            return if (time.before(other.time)) 1 else -1
        }
    }

    // False when the survey is closed, or the given response is complete and answering again is not allowed
    fun canAnswer(response: SurveyResponse?): Boolean {
        return !(closed || (!canAnswerAgain && response != null && response.isComplete!!))
    }

    /**
     * Exact negation of canAnswer, so a closed survey is always blocked.
     */
    fun isBlocked(response: SurveyResponse?): Boolean {
        return !canAnswer(response)
    }

    override fun matches(filter: String): Boolean {
        // A blank filter matches all surveys; otherwise the title must contain the filter,
        // ignoring case, and a null title never matches.
        return StringUtils.isBlank(filter) || title?.toLowerCase()?.contains(filter.toLowerCase()) == true
    }
}
