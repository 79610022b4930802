/*
 * Tickets parsed from a JSON array, with a shallow copy and a case-insensitive name filter that
 * returns a new list.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

public class TMTickets extends ModelList<TMTicket> {

    public TMTickets(JSONArray array) {
        super(array);
    }

    private TMTickets(Collection<TMTicket> tickets) {
        super(tickets);
    }

    @Override
    protected TMTicket item(Object value) {
        return new TMTicket((JSONObject) value);
    }

    public TMTickets copy() {
        return new TMTickets(this);
    }

    /** The tickets whose name contains the text, ignoring case. */
    public TMTickets filter(String text) {
        ArrayList<TMTicket> found = new ArrayList<>();
        for (TMTicket ticket : this) {
            // String.valueOf keeps a null name from throwing. An empty text matches every ticket,
            // and "ann" matches "Joanne".
            if (String.valueOf(ticket.getName()).toLowerCase().contains(text.toLowerCase())) {
                found.add(ticket);
            }
        }
        return new TMTickets(found);
    }
}
