/*
 * Immutable event value holding an item's JSON and type. getPayload and getType are getter-style
 * aliases that return the same fields as data() and type().
 */
package io.aida.plato.activities.posts;

/** Posted on the event bus when an item changed on the server: its new JSON and its type. */
public class PostChangedEvent {
    private final String data;
    private final String type;

    public PostChangedEvent(String data, String type) {
        this.data = data;
        this.type = type;
    }

    public String data() { return data; }

    public String type() { return type; }

    public String getPayload() { return data; }

    public String getType() { return type; }
}
