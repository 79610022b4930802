/*
 * Immutable event carrying a Level; ProfileFragment uses that level, not its own argument, to find
 * the contacts feature.
 */
package io.aida.plato.base.events;

import io.aida.plato.Level;

/** Posted on the event bus when the briefcase row of the profile list is tapped. */
public class BriefcaseEvent {
    private final Level level;

    public BriefcaseEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }
}
