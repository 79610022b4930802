/*
 * A like read from JSON as the liking user's id and the liked item's id; UpVote and DownVote reuse
 * it.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/** A user's like of an item: {"user_id","item_id"}. */
public class Like extends BaseUser {

    public Like(JSONObject json) {
        super(json);
    }

    public String getUserId() {
        return str("user_id");
    }

    public String getItemId() {
        return str("item_id");
    }
}
