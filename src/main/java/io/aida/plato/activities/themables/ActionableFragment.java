/*
 * Maps the generic toolbar action onto mute. Both default methods only forward, so an implementer
 * supplies just the mute icon resource and toggleMute.
 */
package io.aida.plato.activities.themables;

import io.aida.plato.feature.Callback;

/**
 * A fragment offering one toolbar action, a mute toggle: the host shows getActionItemId() as the
 * icon and on a tap hands its callback to setActionCallback, which runs the toggle.
 */
public interface ActionableFragment {
    int getMuteIconRes();

    void toggleMute(Callback<Object> callback);

    default int getActionItemId() {
        return getMuteIconRes();
    }

    default void setActionCallback(Callback<Object> callback) {
        toggleMute(callback);
    }
}
