/*
 * Starts as an empty list of JSON objects; slots are added through the inherited list methods.
 */
package io.aida.plato.model;

import org.json.JSONArray;

/** The meeting slots a user asked for on a profile screen: [{slot}]. */
public class ProfileSessionStore extends JsonObjects {

    public ProfileSessionStore() {
        super(new JSONArray());
    }
}
