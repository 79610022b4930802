/*
 * A callback with a single no-argument method, onAllowed(), that returns nothing.
 */
package io.aida.plato.helpers;

/** Run when AccessGate lets an action through. */
public interface AccessListener {
    void onAllowed();
}
