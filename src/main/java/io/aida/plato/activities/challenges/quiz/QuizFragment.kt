/*
 * Builds one quiz page from its arguments. init parses the level, feature id, challenge and task,
 * then picks the task's question whose identity equals "question_id". onCreateView shows that
 * question's text above a list of QuizOptionAdapter rows.
 */
package io.aida.plato.activities.challenges.quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import compat.pager.base.PageFragment
import `in`.imagesgroup.mrf.R
import io.aida.plato.Level
import io.aida.plato.model.Challenge
import io.aida.plato.model.ChallengeTask
import io.aida.plato.model.Question
import org.json.JSONObject

/** One quiz page: the question named by "question_id" and its options. */
class QuizFragment : PageFragment() {
    private lateinit var level: Level
    private lateinit var featureId: String
    private lateinit var challenge: Challenge
    private lateinit var challengeTask: ChallengeTask
    private lateinit var question: Question

    /** Reads the page's arguments. */
    fun init() {
        val args = requireArguments()
        level = args.getParcelable("level")!!
        featureId = args.getString("feature_id")!!
        challenge = Challenge(JSONObject(args.getString("challenge")!!))
        challengeTask = ChallengeTask(JSONObject(args.getString("challenge_task")!!))
        // first throws NoSuchElementException when no question matches, so every page needs a
        // "question_id" taken from this task.
        question = challengeTask.getQuestions().first { it.getIdentity() == args.getString("question_id") }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The lateinit check means the arguments are parsed once per fragment instance; a view
        // rebuilt later reuses the parsed fields.
        if (!::question.isInitialized) init()
        val view = inflater.inflate(R.layout.challenge_task_quiz, container, false)
        view.findViewById<TextView>(R.id.question).text = question.getText()
        val list = view.findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(context)
        // The option adapter gets every parsed field, so init must have run before this line.
        list.adapter = QuizOptionAdapter(requireContext(), level, featureId, challenge, challengeTask, question)
        return view
    }
}
