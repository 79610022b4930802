/*
 * Builds polls from a JSON array into an ItemList, wrapping each element object in a Poll.
 */
package io.aida.plato.model;

import org.json.JSONArray;

import io.aida.plato.components.lists.ItemList;

public class PollList extends ItemList<Poll> {

    public PollList(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            add(new Poll(array.optJSONObject(i)));
        }
    }
}
