/*
 * Start screen that chains three steps: it downloads the level's config, saves it, then loads the
 * signed-in user. Only after that, whether the user loaded or not, it fills a plain ListView with
 * the main menu features FeatureModalActivity can show. A SplashEvent on the default EventBus
 * reruns the whole chain, which is why registration lasts from onCreate to onDestroy. Tapping a
 * row opens that feature by id.
 */
package io.aida.plato.activities.splash

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import de.greenrobot.event.EventBus
import `in`.imagesgroup.mrf.R
import io.aida.plato.Level
import io.aida.plato.activities.navigation.FeatureModalActivity
import io.aida.plato.feature.AppSession
import io.aida.plato.feature.Callback
import io.aida.plato.feature.FeatureLauncher
import io.aida.plato.model.User
import io.aida.plato.network.DocumentDownloader
import io.aida.plato.util.Toaster
import kotlin.concurrent.thread

/**
 * The launcher: loads the level's app config from the server, signs in the configured user,
 * starts the features' sync off the main thread and lists the main menu's features that have a screen.
 */
class SplashActivity : AppCompatActivity() {
    private lateinit var level: Level
    private lateinit var list: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The level id comes from a string resource, so each build targets one fixed level.
        level = Level(getString(R.string.level_id))
        list = ListView(this)
        setContentView(list)
        EventBus.getDefault().register(this)
        load()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    fun onEvent(event: SplashEvent) = load()

    private fun load() {
        // The final lambda returns its input unchanged, so the response text reaches onSuccess as
        // it is.
        DocumentDownloader.with(this, level, null).send(level.createUrl("config"), object : Callback<String> {
            override fun onSuccess(data: String) {
                level.configRepository(this@SplashActivity).save(data)
                AppSession(this@SplashActivity, level).loadUser(object : Callback<User> {
                    override fun onSuccess(data: User) = showFeatures()
                    // A failed user load still shows the features, so signed-out users see the
                    // list too.
                    override fun onError() = showFeatures()
                })
            }

            // On a failed config download only a toast shows. The list keeps what it had, and
            // nothing retries until another SplashEvent arrives.
            override fun onError() = Toaster.show(this@SplashActivity, getString(R.string.splash_load_failed))
        }, { it })
    }

    private fun showFeatures() {
        val context = applicationContext
        // Feature start-up runs on a new background thread with the application context, so it
        // does not hold on to this activity. Every successful load starts another such thread.
        thread { FeatureLauncher().startFeatures(context, level) }
        // Only features whose type matches one of FeatureModalActivity.TYPES are kept, and the
        // rows are built from this same filtered list.
        val features = level.configRepository(this).load().mainMenu().features().filter { f -> FeatureModalActivity.TYPES.any { f.isType(it) } }
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, features.map { it.name })
        // position indexes the filtered list the adapter was built from, so row 2 opens
        // features[2].
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(this, FeatureModalActivity::class.java)
                    .putExtra("level", level).putExtra("feature_id", features[position].id))
        }
    }
}
