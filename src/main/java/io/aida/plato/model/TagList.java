/*
 * Contact tags from a JSON array, each value kept in its string form through toString.
 */
package io.aida.plato.model;

import org.json.JSONArray;

/** Contact tags, a JSON array of strings. */
public class TagList extends ModelList<String> {

    public TagList(JSONArray array) {
        super(array);
    }

    @Override
    protected String item(Object value) {
        return value.toString();
    }
}
