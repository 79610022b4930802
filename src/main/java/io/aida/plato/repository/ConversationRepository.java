/*
 * Stores one user's conversations by id in an ItemRepository file scoped by the user id. getAll
 * wraps the list in Conversations. save keeps the stored unread count when the incoming
 * conversation's JSON lacks one, and setUnreadCount goes through that save.
 */
package io.aida.plato.repository;

import android.content.Context;

import org.json.JSONObject;

import io.aida.plato.Level;
import io.aida.plato.model.Conversation;
import io.aida.plato.model.Conversations;
import io.aida.plato.repository.base.ItemRepository;
import io.aida.plato.util.json.JsonUtils;

/** One user's conversations, with their local unread counts. */
public class ConversationRepository extends ItemRepository<Conversation> {

    public ConversationRepository(Context context, Level level, String userId) {
        super(context, level, "conversations", userId);
    }

    @Override
    public Conversation parse(JSONObject json) {
        return Conversation.from(json);
    }

    @Override
    public String idOf(Conversation item) {
        return item.getId();
    }

    @Override
    public Conversations getAll() {
        return new Conversations(super.getAll());
    }

    /** Unread counts live only here: a conversation saved without one keeps the stored count. */
    @Override
    public void save(Conversation conversation) {
        Conversation stored = findById(conversation.getId());
        // Example: stored count 3 and incoming JSON without unread_count saves 3; incoming JSON
        // with unread_count 0 keeps 0. A conversation not stored yet is saved unchanged.
        if (stored != null && !JsonUtils.parse(conversation.toString()).has("unread_count")) {
            conversation.setUnreadCount(stored.getUnreadCount());
        }
        super.save(conversation);
    }

    public void setUnreadCount(Conversation conversation, int count) {
        conversation.setUnreadCount(count);
        save(conversation);
    }
}
