/*
 * None of the six methods is abstract, so a lambda cannot stand for this type; callers subclass it
 * anonymously and override the one name their caller expects.
 */
package io.aida.plato.util;

/** Run when a gate lets an action through (or the platform is ready); callers override the name they use. */
public interface Callback {
    default void execute() {}
    default void onAccessGranted() {}
    default void onAllowed() {}
    default void onSubmit() {}
    default void granted() {}
    default void onPlatformReady() {}

    /** Calls every name; only the one a caller overrode does anything. */
    default void run() {
        execute();
        onAccessGranted();
        onAllowed();
        onSubmit();
        granted();
        onPlatformReady();
    }
}
