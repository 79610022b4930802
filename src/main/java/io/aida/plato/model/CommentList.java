/*
 * Turns a JSON array of comment objects into Comment items, one per element, in array order.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentList extends ModelList<Comment> {

    public CommentList(JSONArray array) {
        super(array);
    }

    @Override
    protected Comment item(Object value) {
        return new Comment((JSONObject) value);
    }
}
