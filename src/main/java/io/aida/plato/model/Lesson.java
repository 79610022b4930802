/*
 * A lesson wrapped from JSON, with no accessors beyond the inherited ones.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/** A lesson: {"id","title"}. */
public class Lesson extends BaseUser {

    public Lesson(JSONObject json) {
        super(json);
    }
}
