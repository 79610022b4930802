/*
 * Overriding onSuccess or onError replaces the default forwarding, so onResult, onFailure and
 * onComplete then run only if they are called explicitly.
 */
package io.aida.plato.feature;

/**
 * Result of an asynchronous call. Callers override only the pair they use; onSuccess/onError
 * forward to onResult/onFailure, and both end with onComplete.
 */
public interface Callback<T> {
    default void onSuccess(T data) {
        onResult(data);
        onComplete();
    }

    default void onResult(T data) {
    }

    default void onError() {
        onFailure();
        onComplete();
    }

    default void onFailure() {
    }

    default void onComplete() {
    }
}
