/*
 * A list of chat messages that is either empty or parsed from a JSON array, with each object
 * wrapped in a Message.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageList extends ModelList<Message> {

    public MessageList() {
    }

    public MessageList(JSONArray array) {
        super(array);
    }

    @Override
    protected Message item(Object value) {
        return new Message((JSONObject) value);
    }
}
