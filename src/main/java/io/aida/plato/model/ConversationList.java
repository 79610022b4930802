/*
 * Conversations that can start empty or wrap a collection, looked up by conversation id or by a
 * member user. Both lookups walk the list in order and return the first match, or null.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.Collection;

public class ConversationList extends Conversations {

    public ConversationList() {
        super(new ArrayList<Conversation>());
    }

    public ConversationList(Collection<Conversation> conversations) {
        super(conversations);
    }

    /**
     * Delegates to the inherited id scan, so the first conversation with an equal id wins.
     */
    public Conversation findById(String id) {
        return getConversation(id);
    }

    /** The chat whose other member is this user, or null. */
    public Conversation findByUser(String userId) {
        // Non-chat conversations are skipped even when the user belongs to them; getUser finding
        // the user marks the chat, and the first such chat in list order is returned.
        for (Conversation conversation : this) {
            if (conversation instanceof ChatConversation && conversation.getUser(userId) != null) {
                return conversation;
            }
        }
        return null;
    }
}
