/*
 * Subclasses supply onFailure and onResult, and onCompleted calls exactly one of them per
 * response. level is stored for subclasses and not read here.
 */
package io.aida.plato.network;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import io.aida.plato.Level;

/**
 * Ion callback that splits a string response into a 2xx result or a failure with status code
 * (-1 when no response arrived).
 */
public abstract class ResponseHandler implements FutureCallback<Response<String>> {
    protected final Level level;

    public ResponseHandler(Level level) {
        this.level = level;
    }

    protected abstract void onFailure(int statusCode, String message);

    protected abstract void onResult(String result);

    @Override
    public void onCompleted(Exception e, Response<String> response) {
        // e is tested first, and the || short-circuits, so response is not dereferenced when Ion
        // reports an error.
        if (e != null || response.getException() != null) {
            onFailure(-1, String.valueOf(e != null ? e : response.getException()));
            return;
        }
        int code = response.getHeaders().code();
        if (code >= 200 && code < 300) {
            onResult(response.getResult());
        } else {
            // A non-2xx status keeps its code, for example 500, with the body as message;
            // String.valueOf turns a null body into "null".
            onFailure(code, String.valueOf(response.getResult()));
        }
    }
}
