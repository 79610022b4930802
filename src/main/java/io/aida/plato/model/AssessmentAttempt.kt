/*
 * Wraps one stored assessment attempt parsed from JSON and keyed by its assessment id. Times are
 * longs where -1 means unset, and answers are held as a JSON object keyed by question id.
 */
package io.aida.plato.model

import io.aida.plato.util.json.JsonUtils
import org.json.JSONException
import org.json.JSONObject

class AssessmentAttempt (json: JSONObject) : AnswerRecord(json.toString()){

    val assessmentId: String = JsonUtils.getString(json, "assessment_id")!!
    val assessmentAnswers: JSONObject = JsonUtils.getValue(json, "assessment_answers", JSONObject())
    val startTime: Long = JsonUtils.getValue(json, "start_time", -1L)
    val endTime: Long? = JsonUtils.getValue(json, "end_time", -1L)
    val isComplete: Boolean = JsonUtils.getValue(json, "is_complete", false)

    override fun getId(): String {
        return assessmentId
    }

    fun isInProgress() : Boolean {
        // In progress means a start time was recorded but no end time, so start 1000 with end -1
        // gives true.
        return (endTime == null || endTime == -1L) && startTime != -1L
    }

    fun getDuration() : Long {
        return if ((endTime == null || endTime != -1L) && startTime != -1L) (endTime!! - startTime) else 0
    }

    /**
     * Scans the answer keys for an exact match. An unknown id yields an Answer over an empty JSON
     * object rather than null, and a JSONException is rethrown unchecked.
     */
    fun getAnswer(id: String): Answer {
        val keys = assessmentAnswers.keys()
        try {
            while (keys.hasNext()) {
                val questionId = keys.next()
                if (questionId == id) {
                    val answer = assessmentAnswers.get(questionId) as JSONObject
                    return Answer(answer)
                }
            }
        } catch (e: JSONException) {
            throw RuntimeException(e)
        }

        return Answer(JSONObject())
    }
}
