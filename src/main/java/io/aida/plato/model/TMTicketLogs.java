/*
 * Ticket check-in logs kept as JSON objects; the check-in count is the number of log entries, and
 * groupByTicketId splits them per ticket.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/** Check-ins of tickets: [{"ticket_id","checked_in_at"}]. */
public class TMTicketLogs extends JsonObjects {

    public TMTicketLogs(JSONArray array) {
        super(array);
    }

    public int getCheckedInCount() {
        return size();
    }

    public HashMap<String, TMTicketLogs> groupByTicketId() {
        HashMap<String, TMTicketLogs> groups = new HashMap<>();
        for (JSONObject log : this) {
            // optString never returns null, so logs without a ticket_id still land together in one
            // shared group.
            String ticketId = log.optString("ticket_id");
            if (!groups.containsKey(ticketId)) {
                groups.put(ticketId, new TMTicketLogs(new JSONArray()));
            }
            // Logs keep their original order within each group.
            groups.get(ticketId).add(log);
        }
        return groups;
    }
}
