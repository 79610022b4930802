/*
 * Holds one challenge task attempt read from JSON and keyed by its challenge task id. It carries
 * answers per question id, a completion flag, an optional photo URL and a move count that defaults
 * to -1.
 */
package io.aida.plato.model

import io.aida.plato.util.json.JsonUtils
import org.json.JSONException
import org.json.JSONObject

class ChallengeAttempt(json: JSONObject) : AnswerRecord(json.toString()){

    val challengeTaskId: String = JsonUtils.getString(json, "challenge_task_id")!!
    val assessmentAnswers: JSONObject = JsonUtils.getValue(json, "assessment_answers", JSONObject())
    val isComplete: Boolean = JsonUtils.getValue(json, "is_complete", false)
    val photoUrl: String? = JsonUtils.getString(json, "photo_url")
    val moves: Int? = JsonUtils.getValue(json, "moves", -1)

    override fun getId(): String {
        return challengeTaskId
    }

    /**
     * Same lookup as for assessments: exact key match, an empty ChallengeAnswer when the id is
     * absent, and any JSONException rethrown unchecked.
     */
    fun getAnswer(id: String): ChallengeAnswer {
        val keys = assessmentAnswers.keys()
        try {
            while (keys.hasNext()) {
                val questionId = keys.next()
                if (questionId == id) {
                    val answer = assessmentAnswers.get(questionId) as JSONObject
                    return ChallengeAnswer(answer)
                }
            }
        } catch (e: JSONException) {
            throw RuntimeException(e)
        }

        return ChallengeAnswer(JSONObject())
    }
}
