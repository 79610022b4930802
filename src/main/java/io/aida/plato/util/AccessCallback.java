/*
 * No method is abstract, so callers pass anonymous classes, not lambdas.
 */
package io.aida.plato.util;

/** Run when AccessGate lets an action through; callers override the name they use. */
public interface AccessCallback {
    default void onAccessGranted() {}
    default void onGranted() {}

    /**
     * A callback that overrides both names runs both, onAccessGranted first.
     */
    default void run() {
        onAccessGranted();
        onGranted();
    }
}
