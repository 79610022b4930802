/*
 * Reads a saved contact, identified by the contact user's id, along with its category, tags and
 * notes.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/** A saved contact: {"user":{User},"category":1|2|3,"tags":[tag],"notes"}, by the contact's user id. */
public class ContactEntry extends AnswerRecord {
    public static final int hotCategory = 1;
    public static final int warmCategory = 2;
    public static final int coldCategory = 3;

    public ContactEntry(JSONObject json) {
        // Goes through text, so the entry parses its own JSONObject instead of sharing the
        // caller's.
        super(json.toString());
    }

    @Override
    public String getId() {
        return getUser().getId();
    }

    public User getUser() {
        return new User(obj("user"));
    }

    /**
     * A missing category reads 0, which matches none of the three constants.
     */
    public int getCategory() {
        return integer("category");
    }

    public TagList getTags() {
        return new TagList(array("tags"));
    }

    public String getNotes() {
        return str("notes");
    }
}
