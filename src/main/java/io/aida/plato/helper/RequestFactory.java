package io.aida.plato.helper;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.User;
import io.aida.plato.network.DocumentDownloader;

public final class RequestFactory {
    public static DocumentDownloader create(Context context, Level level, User user) {
        return DocumentDownloader.with(context, level, user);
    }
}
