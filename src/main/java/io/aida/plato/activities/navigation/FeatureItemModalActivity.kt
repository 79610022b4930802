/*
 * Replaces the parent's bindViews to show a single item. It re-reads the feature by "feature_id"
 * and fetches that feature's list with the parent's fetch or load. It then finds the entry whose
 * idOf equals "item_id" and renders it according to the feature's type. Everything is drawn in the
 * response callbacks, so the screen stays empty until a request returns, and stays empty if no
 * entry matches. Agenda is the exception: the item id is used directly as a session id, with no
 * list lookup.
 */
package io.aida.plato.activities.navigation

import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import `in`.imagesgroup.mrf.R
import io.aida.plato.activities.agenda.SessionQuestionsAdapter
import io.aida.plato.activities.challenges.ChallengeTaskAdapter
import io.aida.plato.activities.my_contacts.AddContactFragment
import io.aida.plato.activities.polls.PollAdapter
import io.aida.plato.activities.surveys.SurveyOptionAdapter
import io.aida.plato.feature.ChallengeAnswerStore
import io.aida.plato.feature.Callback
import io.aida.plato.feature.ContactRepository
import io.aida.plato.feature.QuestionLoader
import io.aida.plato.model.Challenge
import io.aida.plato.model.PollList
import io.aida.plato.model.Question
import io.aida.plato.model.SessionQuestions
import io.aida.plato.model.Survey
import io.aida.plato.util.Toaster
import org.json.JSONArray
import org.json.JSONObject
import kotlin.concurrent.thread

/** One item ("item_id") of a feature: a challenge's tasks, a survey, an agenda session, a contact or a poll. */
class FeatureItemModalActivity : FeatureModalActivity() {

    override fun bindViews() {
        feature = level.configRepository(this).load().featureById(extras.getString("feature_id"))
        val list = findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(this)
        val id = extras.getString("item_id")
        // A linear search by idOf; if the id is null or nothing matches, show is never called.
        val withItem = { items: JSONArray, show: (JSONObject) -> Unit ->
            objects(items).firstOrNull { idOf(it) == id }?.let(show)
        }
        when {
            // Contacts come from the level-wide users list, not from the feature's URL.
            feature.isType("MyContacts") -> fetch(level.createUrl("users")) { users ->
                withItem(users) {
                    // args is the activity's own extras bundle, so the contact string is added to
                    // the activity's extras as well as passed to the fragment.
                    val args = extras
                    val stored = ContactRepository(this, feature.id, level).find(idOf(it))
                    // Uses the stored contact when ContactRepository has one; otherwise it builds
                    // a new object that holds the server user under "user".
                    args.putString("contact", stored?.toString() ?: JSONObject().put("user", it).toString())
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.fragment_container, AddContactFragment().apply { arguments = args }).commit()
                }
            }
            feature.isType("Challenges") -> load("challenges") { items ->
                withItem(items) {
                    val challenge = Challenge(it)
                    // The adapter reads an attempt at every task: sync this challenge's attempts first.
                    thread {
                        // runCatching turns any thrown exception into a failure, so a failed sync
                        // shows a toast instead of crashing the thread.
                        val synced = runCatching { ChallengeAnswerStore(applicationContext, feature.id, challenge.getIdentity(), level).sync() }
                        runOnUiThread {
                            // The views are touched on the main thread, and only after the sync
                            // has finished, whether it succeeded or not.
                            if (synced.isSuccess) list.adapter = ChallengeTaskAdapter(this, challenge, challenge.tasks, level, feature.id)
                            else Toaster.show(this, getString(R.string.load_failed))
                        }
                    }
                }
            }
            feature.isType("Surveys") -> load("surveys") { items ->
                withItem(items) {
                    val survey = Survey(it)
                    val content = findViewById<LinearLayout>(R.id.content)
                    // Each question appends a label and its own option list to content; nothing is
                    // cleared first.
                    for (question: Question in survey.questions) {
                        content.addView(TextView(this).apply { text = question.text })
                        content.addView(RecyclerView(this).apply {
                            layoutManager = LinearLayoutManager(context)
                            adapter = SurveyOptionAdapter(context, level, feature.id, survey, question)
                        })
                    }
                }
            }
            // The item id is the session id; a missing one throws here.
            feature.isType("Agenda") -> showSession(list, id!!)
            else -> load("polls") { items ->
                withItem(items) {
                    // The one matching poll is wrapped in a one-element array so that PollAdapter
                    // receives a PollList.
                    list.adapter = PollAdapter(this, PollList(JSONArray().put(it)), this, findViewById(R.id.root), level, feature.id)
                }
            }
        }
    }

    /** Back from a task, a challenge shows its tasks as they are now. */
    override fun refresh() {
        if (feature.isType("Challenges")) bindViews()
    }

    /** The session's questions, and a box to ask a new one. */
    private fun showSession(list: RecyclerView, sessionId: String) {
        // The path is relative to the feature, so load builds ".../features/<feature
        // id>/sessions/<id>/questions".
        val questions = "sessions/$sessionId/questions"
        load(questions) { list.adapter = SessionQuestionsAdapter(this, level, SessionQuestions(it)) }
        val input = EditText(this)
        val ask = Button(this)
        ask.text = getString(R.string.ask_question)
        ask.setOnClickListener {
            // A blank question shows a toast and sends nothing.
            if (input.text.isBlank()) return@setOnClickListener Toaster.show(this, getString(R.string.question_blank))
            QuestionLoader(this, feature.id, sessionId, level).submitQuestion(input.text.toString(), object : Callback<Question> {
                override fun onSuccess(data: Question) {
                    // On success, the box is cleared and the question list is reloaded from the
                    // server.
                    input.setText("")
                    load(questions) { list.adapter = SessionQuestionsAdapter(this@FeatureItemModalActivity, level, SessionQuestions(it)) }
                }

                // On failure, the typed text stays in the box so the user can send it again.
                override fun onFailure() = Toaster.show(this@FeatureItemModalActivity, getString(R.string.question_failed))
            })
        }
        findViewById<LinearLayout>(R.id.content).apply { addView(input); addView(ask) }
    }
}
