/*
 * A String callback that ignores both outcomes, used where a request's result is not needed.
 */
package io.aida.plato.feature;

public final class EmptyStringCallback implements Callback<String> {
    EmptyStringCallback() {
    }

    @Override
    public void onSuccess(String data) {
    }

    @Override
    public void onError() {
    }
}
