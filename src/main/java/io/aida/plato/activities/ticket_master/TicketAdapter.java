/*
 * Lists one organisation's tickets as themed cards showing the name, attendee avatar, ticket type,
 * checked-in count and registered count. Check-in counts come from logs that the constructor
 * groups by ticket id. filter() replaces the list of displayed tickets and rebinds all rows.
 * Tapping a card opens TMTicketActivity, passing the ticket and its logs as strings along with the
 * level, organisation id and location id.
 */
package io.aida.plato.activities.ticket_master;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.imagesgroup.mrf.R;

import io.aida.plato.Level;
import io.aida.plato.ui.common.BaseViewHolder;
import io.aida.plato.ui.common.ThemeHelper;
import io.aida.plato.util.avatar.AvatarLoader;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.model.AppConfig;
import io.aida.plato.model.TMTicket;
import io.aida.plato.model.TMTicketLogs;
import io.aida.plato.model.TMTickets;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.TicketViewHolder> {
    private final LayoutInflater inflater;
    private final AppConfig organisation;
    private final TMTickets tmTickets;
    /**
     * Maps a ticket id to that ticket's logs and is built once in the constructor by
     * groupByTicketId. A ticket with no entry yields null.
     */
    private HashMap<String, TMTicketLogs> ticketLogs;
    private final TMTicketLogs tmTicketLogs;
    private final Level level;
    private final String selectedLocationId;
    private final Context context;
    private final AvatarLoader avatarLoader;
    /**
     * The list that rows and getItemCount come from. filter() replaces it.
     */
    private TMTickets filteredTMTickets;
    private final ThemeHelper viewHelper;

    @Override
    public void onBindViewHolder(TicketAdapter.TicketViewHolder holder, int position) {

        TMTicket tmTicket = filteredTMTickets.get(position);


        holder.setTicket(tmTicket);
        // This lookup may return null. The holder keeps the result so that both the count below
        // and the click handler can use it.
        holder.setTicketLog(ticketLogs.get(tmTicket.getId()));

        TextView textView = holder.itemView.findViewById(R.id.name);
        textView.setText(tmTicket.getName());

        AvatarView avatarView = holder.itemView.findViewById(R.id.image);
        this.avatarLoader.loadImage(avatarView, tmTicket.getAttendee().getAvatarUrl(), tmTicket.getAvatarName());


        textView = holder.itemView.findViewById(R.id.ticket_type);
        textView.setText(tmTicket.getTicketType().getName());



        // The separator is hidden only on the last row of the current filtered list; with 5
        // tickets, position 4 hides it and positions 0 to 3 show it. Both branches set visibility
        // because holders are recycled.
        if (position == this.getItemCount() - 1) {
            View separator = holder.itemView.findViewById(R.id.seperator);
            separator.setVisibility(View.GONE);
        } else {
            View separator = holder.itemView.findViewById(R.id.seperator);
            separator.setVisibility(View.VISIBLE);
        }

        TMTicketLogs ticketLog = holder.getTicketLog();

        // A ticket with no logs shows a count of "0".
        if (ticketLog != null) {
            TextView checkedInCount = holder.itemView.findViewById(R.id.checked_in_count);
            checkedInCount.setText(String.valueOf(ticketLog.getCheckedInCount()));
        }
        else {
            TextView checkedInCount = holder.itemView.findViewById(R.id.checked_in_count);
            checkedInCount.setText("0");
        }

        textView = holder.itemView.findViewById(R.id.registered_count);
        textView.setText(tmTicket.getRegisteredCount());
    }

    @Override
    public TicketAdapter.TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.tm_ticket_card, parent, false);
        return new TicketAdapter.TicketViewHolder(view);
    }

    /**
     * A blank query rebuilds the list from tmTickets.copy(), and any other text uses
     * tmTickets.filter(s). notifyDataSetChanged runs in both cases because the whole list object
     * is replaced.
     */
    public final void filter(String s) {
        if (StringUtils.isBlank(s)) {
            this.filteredTMTickets = this.tmTickets.copy();
        } else {
            this.filteredTMTickets = this.tmTickets.filter(s);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filteredTMTickets.size();
    }

    public TicketAdapter(Context context, Level level, TMTickets tmTickets, TMTicketLogs tmTicketLogs, AppConfig organisation, String selectedLocationId) {
        this.context = context;
        this.level = level;
        this.tmTickets = tmTickets;
        this.tmTicketLogs = tmTicketLogs;
        this.organisation = organisation;
        this.selectedLocationId = selectedLocationId;
        this.filteredTMTickets = this.tmTickets.copy();
        this.inflater = LayoutInflater.from(this.context);
        this.viewHelper = new ThemeHelper(this.context, this.level);
        this.avatarLoader = new AvatarLoader();
        // Logs are grouped once here, and this class does not rebuild the map elsewhere.
        this.ticketLogs = this.tmTicketLogs.groupByTicketId();
    }

    public final class TicketViewHolder extends BaseViewHolder {
        private TMTicket ticket;
        private TMTicketLogs ticketLog;
        private final View view;

        public final TMTicket getTicket() {
            return this.ticket;
        }

        public final void setTicket(TMTicket ticket) {
            this.ticket = ticket;
        }

        public final TMTicketLogs getTicketLog() {
            return this.ticketLog;
        }

        public final void setTicketLog(TMTicketLogs ticketLog) {
            this.ticketLog = ticketLog;
        }

        public void bindViews() {
            ThemeHelper helper = TicketAdapter.this.viewHelper;
            View root = this.view;
            // The four detail text views and the single name view go to styleCard as separate
            // lists, and the separator is styled on its own.
            List detailViews = Arrays.asList((TextView) this.itemView.findViewById(R.id.ticket_type),
                    (TextView) this.itemView.findViewById(R.id.checked_in_count),
                    (TextView) this.itemView.findViewById(R.id.registered_count),
                    (TextView) this.itemView.findViewById(R.id.slash));
            List nameViews = Arrays.asList((TextView) this.itemView.findViewById(R.id.name));
            helper.styleCard(root, detailViews, nameViews);
            View separator = this.itemView.findViewById(R.id.seperator);
            helper.styleSeparator(separator);
        }

        public TicketViewHolder(View view) {
            super(view);
            this.view = view;
            this.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The ticket and log are read when the tap happens, so the values sent belong
                    // to the row the holder is bound to at that moment.
                    TMTicketLogs logs = TicketViewHolder.this.getTicketLog();
                    String ticketLogsJsonString;
                    if (logs != null) {
                        ticketLogsJsonString = logs.toString();
                    } else {
                        // An empty JSON array stands in when the ticket has no logs
                        ticketLogsJsonString = new JsonArrayBuilder().build().toString();
                    }

                    Intent intent = new Intent(TicketAdapter.this.context, TMTicketActivity.class);
                    IntentBuilder builder = new IntentBuilder(intent);
                    builder.put("level", TicketAdapter.this.level);
                    builder.put("organisation_id", TicketAdapter.this.organisation.getId());
                    // The ticket is sent as String.valueOf(ticket), meaning its toString() text,
                    // or "null" when nothing is bound.
                    builder.put("tm_ticket", String.valueOf(TicketViewHolder.this.getTicket()));
                    builder.put("tm_ticket_logs", ticketLogsJsonString);
                    // The location id is passed through exactly as the constructor received it.
                    builder.put("location_id", TicketAdapter.this.selectedLocationId);
                    builder.build();
                    TicketAdapter.this.context.startActivity(intent);
                }
            });
            // Theming runs once per holder, after the click listener is registered.
            this.bindViews();
        }
    }
}
