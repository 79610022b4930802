/*
 * Holds a user's answers to one survey as a JSON object keyed by question id, plus completion and
 * dirty state. New empty responses come from create. Anonymous surveys reuse one in-memory
 * response per survey id through find, so repeated calls return the same instance.
 */
package io.aida.plato.model

import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonUtils
import org.json.JSONException
import org.json.JSONObject

class SurveyResponse(json: JSONObject) : AnswerRecord(json.toString()) {

    val surveyId: String = JsonUtils.getString(json, "survey_id")!!
    val surveyAnswers: JSONObject = JsonUtils.getValue(json, "survey_answers", JSONObject())
    val isComplete: Boolean? = JsonUtils.getValue(json, "is_complete", false)

    override fun getId(): String {
        return surveyId
    }

    companion object {
        fun create(surveyId: String) : SurveyResponse {
            val builder = JsonBuilder()
            builder.put("survey_id", surveyId)
            builder.put("survey_answers", JSONObject())
            val json = builder.build()
            return SurveyResponse(json)
        }

        /**
         * Lives in the companion, so cached anonymous responses are shared by all callers; nothing
         * shown removes an entry.
         */
        private val anonymous = HashMap<String, SurveyResponse>()

        /** The in-memory response of an anonymous survey, created empty on first use. */
        fun find(surveyId: String): SurveyResponse? = anonymous.getOrPut(surveyId) { create(surveyId) }
    }

    /**
     * Linear scan for the exact question id. When the id is absent it returns a SurveyAnswer over
     * an empty object rather than null.
     */
    fun getQuestion(id: String): SurveyAnswer {
        val keys = surveyAnswers.keys()
        try {
            while (keys.hasNext()) {
                val questionId = keys.next()
                if (questionId == id) {
                    val answer = surveyAnswers.get(questionId) as JSONObject
                    return SurveyAnswer(answer)
                }
            }
        } catch (e: JSONException) {
            throw RuntimeException(e)
        }

        return SurveyAnswer(JSONObject())
    }

    init {
        // The dirty key defaults to 1, so records built by create, which lack it, start dirty. Any
        // other stored value marks the record clean.
        isDirty = JsonUtils.getValue(json, "dirty", 1) == 1
    }
}
