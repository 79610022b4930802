/*
 * An up vote reuses Like's user and item id accessors unchanged.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/** A user's up vote on an item: {"user_id","item_id"}. */
public class UpVote extends Like {

    public UpVote(JSONObject json) {
        super(json);
    }
}
