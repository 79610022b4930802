/*
 * A ticket read from JSON, with its attendee and ticket type as nested objects; each nested
 * accessor builds a new wrapper from the stored JSON on every call.
 */
package io.aida.plato.model;

import org.json.JSONObject;

/** {"id","name","registered_count","attendee":{User},"ticket_type":{"name"}}. */
public class TMTicket extends BaseUser {

    public TMTicket(JSONObject json) {
        super(json);
    }

    public String getId() {
        return str("id");
    }

    public String getName() {
        return str("name");
    }

    public User getAttendee() {
        return new User(obj("attendee"));
    }

    /**
     * The avatar name is the attendee's name, read through a new User.
     */
    public String getAvatarName() {
        return getAttendee().getName();
    }

    public TicketType getTicketType() {
        return new TicketType(obj("ticket_type"));
    }

    public String getRegisteredCount() {
        // The count is returned as text, so a count of 12 gives "12".
        return String.valueOf(integer("registered_count"));
    }

    public static final class TicketType extends BaseUser {
        TicketType(JSONObject json) {
            super(json);
        }

        public String getName() {
            return str("name");
        }
    }
}
