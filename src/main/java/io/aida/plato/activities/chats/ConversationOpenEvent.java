/*
 * Immutable event object that carries only the id of a conversation being opened, fixed at
 * construction.
 */
package io.aida.plato.activities.chats;

public final class ConversationOpenEvent {
    private final String conversationId;

    public ConversationOpenEvent(String conversationId) {
        this.conversationId = conversationId;
    }

    public final String getConversationId() {
        return conversationId;
    }
}
