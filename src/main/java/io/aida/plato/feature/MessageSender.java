/*
 * Posts a private message to the level's private_messages URL, either as form fields or, when
 * there is an image, as a multipart body. The reply is parsed into a Post.
 */
package io.aida.plato.feature;

import android.content.Context;

import java.io.File;

import io.aida.plato.Level;
import io.aida.plato.model.Post;
import io.aida.plato.network.DocumentDownloader;
import io.aida.plato.util.json.JsonUtils;

/** Sends a private message to the organisers, with an optional image (then as multipart). */
public final class MessageSender {
    private final Context context;
    private final Level level;

    public MessageSender(Context context, Level level) {
        this.context = context;
        this.level = level;
    }

    /** The server answers with the message as a post. */
    public void send(String text, File image, String clientId, Callback<Post> callback) {
        DocumentDownloader downloader = DocumentDownloader.signedIn(context, level);
        String url = level.createUrl("private_messages");
        if (image == null) {
            // Without an image, text and client_id are sent as plain name-value pairs.
            downloader.send(url, callback, MessageSender::post, "text", text, "client_id", clientId);
        } else {
            // The multipart form carries the same text and client_id fields, plus the image file
            // under the name image.
            downloader.call(downloader.load(url).setMultipartParameter("text", text).setMultipartParameter("client_id", clientId)
                    .setMultipartFile("image", image), callback, MessageSender::post);
        }
    }

    private static Post post(String json) {
        return new Post(JsonUtils.parse(json));
    }
}
