/*
 * Immutable event holding a Level; ProfileFragment reads the signed-in user for that level and
 * opens that user's profile.
 */
package io.aida.plato.base.events;

import io.aida.plato.Level;

/** Posted on the event bus when the profile row of the briefcase list is tapped. */
public class ProfileEvent {
    private final Level level;

    public ProfileEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }
}
