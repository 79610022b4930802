/*
 * Immutable event value carrying an item's JSON text and its type string; both are set once in the
 * constructor and only read afterwards.
 */
package io.aida.plato.activities.posts;

/** Posted on the event bus when an action (such as a delete) was done on an item: its JSON and type. */
public class ActionEvent {
    private final String data;
    private final String type;

    public ActionEvent(String data, String type) {
        this.data = data;
        this.type = type;
    }

    public String data() { return data; }

    public String type() { return type; }
}
