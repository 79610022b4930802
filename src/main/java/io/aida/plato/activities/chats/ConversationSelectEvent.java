/*
 * Immutable event that carries a conversation id; ConversationsFragment receives it through
 * EventBus to refresh that one conversation.
 */
package io.aida.plato.activities.chats;

public final class ConversationSelectEvent {

    private final String conversationId;

    public ConversationSelectEvent(String conversationId) {
        this.conversationId = conversationId;
    }

    public final String getConversationId() {
        return conversationId;
    }
}
