/*
 * Builds the intent that opens one poll in FeatureItemModalActivity, passing the level, the
 * feature id and the poll id as "item_id". @JvmStatic lets Java call it as a static method.
 */
package io.aida.plato.components.fragments

import android.content.Context
import android.content.Intent
import io.aida.plato.Level
import io.aida.plato.activities.navigation.FeatureItemModalActivity

object PollIntents {
    @JvmStatic
    fun createPollIntent(context: Context, level: Level, featureId: String, pollId: String): Intent {
        return Intent(context, FeatureItemModalActivity::class.java)
                .putExtra("level", level)
                .putExtra("feature_id", featureId)
                .putExtra("item_id", pollId)
    }
}
