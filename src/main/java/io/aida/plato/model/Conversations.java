/*
 * Holds conversations parsed from a JSON array, each element built by Conversation.from, or wraps
 * an existing collection; getConversation finds one by id.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;

public class Conversations extends ModelList<Conversation> {

    public Conversations(JSONArray array) {
        super(array);
    }

    public Conversations(Collection<Conversation> conversations) {
        super(conversations);
    }

    @Override
    protected Conversation item(Object value) {
        return Conversation.from((JSONObject) value);
    }

    public Conversation getConversation(String id) {
        // id must not be null, since equals is called on it; a conversation whose own id is null
        // never matches.
        for (Conversation conversation : this) {
            if (id.equals(conversation.getId())) {
                return conversation;
            }
        }
        return null;
    }
}
