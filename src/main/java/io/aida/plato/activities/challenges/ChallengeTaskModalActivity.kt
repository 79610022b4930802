/*
 * Parses the challenge and the task from JSON extras and chooses the content by the task's kind. A
 * QR task gets QrCodeChallengeFragment in the fragment container, with all of the intent's extras
 * as its arguments. A quiz task gets a QuizPagerAdapter on the pager. A task of neither kind
 * leaves the screen empty.
 */
package io.aida.plato.activities.challenges

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import `in`.imagesgroup.mrf.R
import io.aida.plato.Level
import io.aida.plato.activities.challenges.qrcode.QrCodeChallengeFragment
import io.aida.plato.activities.challenges.quiz.QuizPagerAdapter
import io.aida.plato.components.fragments.TabViewPager
import io.aida.plato.model.Challenge
import io.aida.plato.model.ChallengeTask
import org.json.JSONObject

/** Opens one task of a challenge: the QR scanner for QR tasks, one quiz page per question for quiz tasks. */
class ChallengeTaskModalActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The toolbar is hidden only when "hide_toolbar" is true; if the extra is missing, the
        // toolbar is shown.
        if (intent.getBooleanExtra("hide_toolbar", false)) supportActionBar?.hide()
        setContentView(R.layout.challenge_task_modal)
        // The level, challenge_task and challenge extras must be present, and feature_id too for
        // quizzes; a missing one throws at its !!.
        val level = intent.getParcelableExtra<Level>("level")!!
        val task = ChallengeTask(JSONObject(intent.getStringExtra("challenge_task")!!))
        val challenge = Challenge(JSONObject(intent.getStringExtra("challenge")!!))
        if (task.isQrTask()) {
            // After a recreation the fragment manager restores the QR fragment itself, so the
            // fragment is added only on a first create.
            if (savedInstanceState == null) {
                val fragment = QrCodeChallengeFragment()
                fragment.arguments = intent.extras
                supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
            }
        } else if (task.isQuizTask()) {
            findViewById<TabViewPager>(R.id.pager).adapter = QuizPagerAdapter(supportFragmentManager, level, this,
                    intent.getStringExtra("feature_id")!!, challenge, task)
        }
    }
}
