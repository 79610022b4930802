/*
 * Immutable event carrying a Level. SplashActivity's handler ignores that level and reloads its
 * own.
 */
package io.aida.plato.activities.splash;

import io.aida.plato.Level;

/** Posted on the event bus when the level's app should be loaded again (e.g. after a language change). */
public class SplashEvent {
    private final Level level;

    public SplashEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }
}
