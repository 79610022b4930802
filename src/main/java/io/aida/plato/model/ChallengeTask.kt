/*
 * Reads one challenge task: its kind from "task_type", its questions, and the points it awards for
 * a complete attempt.
 */
package io.aida.plato.model

import org.json.JSONObject

/** {"id","title","task_type":"qr"|"photo"|"quiz"|"location"|"puzzle","points","code","questions":[Question]}. */
class ChallengeTask(json: JSONObject) : BaseUser(json) {

    companion object {
        /**
         * Names the model type; it is not one of the task_type kinds.
         */
        val TYPE = "ChallengeTask"
    }

    fun getId(): String = str("id")

    fun getIdentity(): String = getId()

    fun getTitle(): String? = str("title")

    fun getCode(): String? = str("code")

    /**
     * Kotlin's == is null-safe, so a missing task_type makes every is...Task() check false.
     */
    private fun isTaskType(type: String) = type == str("task_type")

    fun isQrTask() = isTaskType("qr")

    fun isPhotoTask() = isTaskType("photo")

    fun isQuizTask() = isTaskType("quiz")

    fun isLocationTask() = isTaskType("location")

    fun isPuzzleTask() = isTaskType("puzzle")

    /**
     * A missing points key reads 0, so hasPoints() is then false.
     */
    fun hasPoints() = integer("points") > 0

    /** The task's points once the attempt is complete, else 0. */
    fun getPoints(attempt: ChallengeAttempt?): Int = if (attempt != null && attempt.isComplete) integer("points") else 0

    fun getQuestions(): List<Question> = QuestionList(array("questions"))

    fun getQuestionCount(): Int = getQuestions().size
}
