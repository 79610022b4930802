/*
 * Holds one mutable user id, which is null until set; the accessors do no checks.
 */
package io.aida.plato;

/** The user whose chat is on screen; null when no chat is open. */
public final class ActiveChat {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
