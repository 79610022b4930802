/*
 * Builds a padded TextView that lists every extra; keys are sorted so the order is stable, and
 * each value prints through its toString.
 */
package io.aida.plato.activities.navigation

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** Plain screen that shows the extras it was opened with, one "key: value" line each. */
open class ExtrasActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras ?: Bundle()
        // The app's class loader lets Parcelable extras such as Level be unparcelled.
        extras.classLoader = classLoader
        val text = TextView(this)
        text.setPadding(32, 32, 32, 32)
        text.text = extras.keySet().sorted().joinToString("\n") { "$it: ${extras.get(it)}" }
        setContentView(text)
    }
}
