/*
 * Wraps a timeline item's type string and turns a notification destination into an Intent for a
 * modal screen. The destination's feature is looked up in the level's loaded configuration to
 * decide which activity fits.
 */
package io.aida.plato.model;

import android.content.Context;
import android.content.Intent;

import io.aida.plato.Level;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.activities.posts.PostModalActivity;

/** The "type" string of a timeline item. */
public final class ItemType {
    private final String value;

    /**
     * Package-private, so item types come only from model classes here: either as constants or, in
     * TimelineItem.from, from an unknown type string.
     */
    ItemType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * The screen of a destination's feature (and item, when given; a timeline or forum item is a post); null without a feature.
     * newTask starts it in a new task (for a start from outside an activity).
     */
    public Intent intentFor(Context context, Destination destination, Level level, String id, boolean newTask) {
        if (destination.getFeatureId() == null) {
            return null;
        }
        // Loads the config on every call. A feature id the config does not know leaves feature
        // null, which counts as not a post.
        Feature feature = level.configRepository(context).load().featureById(destination.getFeatureId());
        boolean post = feature != null && (feature.isType("Timeline") || feature.isType("Forum"));
        // Example: a "Timeline" feature with item id "7" opens PostModalActivity; any destination
        // without an item id opens FeatureModalActivity, whatever the feature type.
        Intent intent = new Intent(context, destination.getItemId() == null ? FeatureModalActivity.class
                : post ? PostModalActivity.class : FeatureItemModalActivity.class);
        intent.putExtra("level", level);
        intent.putExtra("feature_id", destination.getFeatureId());
        intent.putExtra("item_id", destination.getItemId());
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
