package io.aida.plato.helper;

import io.aida.plato.Level;
import io.aida.plato.network.ResponseHandler;

public abstract class ResultHandler extends ResponseHandler {
    public ResultHandler(Level level) {
        super(level);
    }

    @Override
    protected void onResult(String result) {
        onSuccess(result);
    }

    protected abstract void onSuccess(String result);
}
