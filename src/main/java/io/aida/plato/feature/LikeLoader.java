/*
 * Like handling for notifications, whose item URLs sit under notifications at the level rather
 * than under a feature.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.Notification;

/** Likes of notifications. */
public final class LikeLoader extends ItemLoader<Notification> {

    public LikeLoader(Context context, Level level) {
        super(context, level);
    }

    @Override
    protected String itemUrl(String identity) {
        return getLevel().createUrl("notifications/" + identity);
    }
}
