/*
 * A conversation read from JSON whose type is "Chat"; Conversation.from compares against TYPE.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/** A chat between users (type "Chat"). */
public class ChatConversation extends Conversation {
    static final String TYPE = "Chat";

    public ChatConversation(JSONObject json) {
        super(json);
    }
}
