/*
 * Adapts ConversationManager's Conversations result into a ConversationList for callers. It keeps
 * only the manager, which it builds from the context and level.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.ConversationList;
import io.aida.plato.model.Conversations;

/** Reloads the conversations from the server and hands over every stored one. */
public final class ConversationLoader {
    private final ConversationManager manager;

    public ConversationLoader(Context context, Level level) {
        this.manager = new ConversationManager(context, level);
    }

    public void load(final Callback<ConversationList> callback) {
        manager.loadConversations(new Callback<Conversations>() {
            // Overriding onSuccess and onError forwards straight to the caller's own onSuccess and
            // onError. The caller's defaults therefore still run its onComplete once per call.
            @Override
            public void onSuccess(Conversations data) {
                callback.onSuccess(new ConversationList(data));
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }
}
