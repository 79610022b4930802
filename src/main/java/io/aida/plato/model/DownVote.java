/*
 * A down vote reuses Like's user and item id accessors unchanged.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/** A user's down vote on an item: {"user_id","item_id"}. */
public class DownVote extends Like {

    public DownVote(JSONObject json) {
        super(json);
    }
}
