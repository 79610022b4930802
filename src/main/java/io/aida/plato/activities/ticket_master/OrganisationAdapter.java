/*
 * Shows a list of organisations as themed cards with a name and icon, and a join button that is
 * visible only when the organisation is not yet among the locally joined ones. Rows are read from
 * filteredOrganisations, and the joined set is held in localOrgs, which both binding and the click
 * listeners consult. Tapping a joined card opens TMTicketsActivity with the level and organisation
 * id. Tapping the join button hands the organisation to OrganisationJoiner with a spinner showing.
 * On success it reloads localOrgs, rebinds every row and opens the tickets screen; on failure it
 * puts the button back.
 */
package io.aida.plato.activities.ticket_master;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import in.imagesgroup.mrf.R;

import io.aida.plato.Level;
import io.aida.plato.components.image.ImageSizeTransform;
import io.aida.plato.ui.common.BaseViewHolder;
import io.aida.plato.ui.common.ThemeHelper;
import io.aida.plato.feature.Callback;
import io.aida.plato.feature.OrganisationJoiner;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.model.AppConfig;
import io.aida.plato.model.AppInfo;
import io.aida.plato.model.OrganisationList;

import java.util.ArrayList;

import java.util.Collections;

public final class OrganisationAdapter extends RecyclerView.Adapter<OrganisationAdapter.OrganisationViewHolder> {
    private final LayoutInflater inflater;
    private final OrganisationList organisations;
    private final Level level;
    private final Context context;
    private final OrganisationJoiner orgJoiner;
    /**
     * Source of every row: getItemCount returns its size and onBindViewHolder indexes it by
     * position. It starts as organisations.copy() in the constructor.
     */
    private OrganisationList filteredOrganisations;
    /**
     * Snapshot of the organisations already joined, taken from orgJoiner. It is reloaded only
     * after a successful join, so rows reflect the old state until then.
     */
    private OrganisationList localOrgs;
    private final ThemeHelper viewHelper;

    @Override
    public void onBindViewHolder(OrganisationAdapter.OrganisationViewHolder holder, int position) {
        // The organisation is stored on the holder because its click listeners are set once in the
        // constructor and must act on whichever row the recycled holder currently shows.
        AppConfig organisation = filteredOrganisations.get(position);
        holder.setOrganisation(organisation);

        AppInfo appInfo = organisation.getAppInfo();

        TextView nameView = holder.itemView.findViewById(R.id.name);
        nameView.setText(appInfo.getName());
        // Both branches apply the same ImageSizeTransform(600). Without an icon URL the
        // placeholder drawable is loaded, so the recycled ImageView gets a fresh image instead of
        // keeping the previous row's icon.
        if (StringUtils.isPresent(appInfo.getIconUrl())) {
            RequestCreator request = Picasso.get().load(appInfo.getIconUrl());
            request.transform(new ImageSizeTransform(600));
            ImageView icon = holder.itemView.findViewById(R.id.icon);
            request.into(icon);
        } else {
            RequestCreator request = Picasso.get().load(R.drawable.image_loading_failed_placeholder);
            request.transform(new ImageSizeTransform(600));
            ImageView icon = holder.itemView.findViewById(R.id.icon);
            request.into(icon);
        }

        // Colour swatch for the organisation; it is not attached to any view
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(organisation.getColor());

        // Both branches must set the button state because holders are recycled. The else branch
        // also re-enables the button, undoing the disabled, hidden state that a join tap leaves on
        // it.
        if (this.localOrgs.hasOrganisation(organisation)) {
            Button getButton = holder.itemView.findViewById(R.id.get);
            getButton.setVisibility(View.GONE);
        } else {
            Button getButton = holder.itemView.findViewById(R.id.get);
            getButton.setEnabled(true);
            getButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public OrganisationAdapter.OrganisationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        View view = this.inflater.inflate(R.layout.tm_oraganisation_item, parent, false);
        return new OrganisationAdapter.OrganisationViewHolder(view);

    }

    @Override
    public int getItemCount() {
        return filteredOrganisations.size();
    }

    public OrganisationAdapter(Context context, Level level, OrganisationList organisations) {
        this.context = context;
        this.level = level;
        this.organisations = organisations;
        String levelId = this.level.getLevelId();
        // orgJoiner must exist before the last line reads localOrgs from it.
        this.orgJoiner = new OrganisationJoiner(this.context, levelId, this.level);
        this.filteredOrganisations = this.organisations.copy();
        this.inflater = LayoutInflater.from(this.context);
        this.viewHelper = new ThemeHelper(this.context);
        this.localOrgs = this.orgJoiner.getLocalOrganisations();
    }

    public final class OrganisationViewHolder extends BaseViewHolder {
        private final View view;
        private AppConfig organisation;

        /**
         * Called once per holder from the constructor, so theming is not repeated on each bind.
         * The name view is the only text passed to styleCard, and the second list is empty.
         */
        public void bindViews() {
            ThemeHelper helper = OrganisationAdapter.this.viewHelper;
            TextView nameView = this.itemView.findViewById(R.id.name);
            helper.styleCard(this.view, Collections.singletonList(nameView), new ArrayList());
            Button getButton = this.itemView.findViewById(R.id.get);
            helper.styleButtons(Collections.singletonList(getButton));
            ProgressWheel loading = this.itemView.findViewById(R.id.loading);
            loading.setBarColor(OrganisationAdapter.this.viewHelper.getAccentColor());
        }

        public final AppConfig getOrganisation() {
            return this.organisation;
        }

        public final void setOrganisation(AppConfig organisation) {
            this.organisation = organisation;
        }

        public OrganisationViewHolder(View view) {
            super(view);
            this.view = view;
            this.bindViews();
            this.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    OrganisationList joined = OrganisationAdapter.this.localOrgs;
                    AppConfig current = OrganisationViewHolder.this.getOrganisation();

                    // A tap on the card only navigates for joined organisations and otherwise does
                    // nothing, so joining happens through the button alone.
                    if (joined.hasOrganisation(current)) {
                        Intent intent = new Intent(OrganisationAdapter.this.context, TMTicketsActivity.class);
                        IntentBuilder builder = new IntentBuilder(intent);
                        builder.put("level", OrganisationAdapter.this.level);
                        AppConfig selected = OrganisationViewHolder.this.getOrganisation();
                        // getOrganisation is null until the holder's first bind, so the id falls
                        // back to null.
                        builder.put("organisation_id", selected != null ? selected.getId() : null);
                        builder.build();
                        OrganisationAdapter.this.context.startActivity(intent);
                    }

                }
            });

            // Joins the organisation, then opens its tickets
            Button joinButton = this.itemView.findViewById(R.id.get);
            joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The button is disabled and hidden at once so that a second tap cannot start
                    // another join while one is pending. The spinner takes its place until a
                    // callback arrives.
                    Button getButton = itemView.findViewById(R.id.get);
                    getButton.setEnabled(false);
                    getButton.setVisibility(View.GONE);
                    ProgressWheel loading = itemView.findViewById(R.id.loading);
                    loading.setVisibility(View.VISIBLE);
                    loading.spin();
                    AppConfig current = OrganisationViewHolder.this.getOrganisation();

                    OrganisationAdapter.this.orgJoiner.join(current, new Callback<AppConfig>() {
                        @Override
                        public void onSuccess(AppConfig data) {
                            ProgressWheel loading = OrganisationViewHolder.this.itemView.findViewById(R.id.loading);
                            loading.stopSpinning();
                            loading.setVisibility(View.GONE);
                            // After a join, localOrgs is reloaded so that hasOrganisation is true
                            // for the new organisation. notifyDataSetChanged then rebinds all
                            // rows, which hides its button and lets a card tap navigate.
                            OrganisationAdapter.this.localOrgs = OrganisationAdapter.this.orgJoiner.getLocalOrganisations();
                            OrganisationAdapter.this.notifyDataSetChanged();
                            Intent intent = new Intent(OrganisationAdapter.this.context, TMTicketsActivity.class);
                            IntentBuilder builder = new IntentBuilder(intent);
                            builder.put("level", OrganisationAdapter.this.level);
                            // The id comes from the AppConfig returned by the join, not from the
                            // holder's organisation.
                            builder.put("organisation_id", data.getId());
                            builder.build();
                            OrganisationAdapter.this.context.startActivity(intent);
                        }

                        @Override
                        public void onFailure() {
                            // On failure localOrgs is left unchanged and the button is restored,
                            // so the user can try again.
                            ProgressWheel loading = OrganisationViewHolder.this.itemView.findViewById(R.id.loading);
                            loading.stopSpinning();
                            loading.setVisibility(View.GONE);
                            Button getButton = OrganisationViewHolder.this.itemView.findViewById(R.id.get);
                            getButton.setEnabled(true);
                            getButton.setVisibility(View.VISIBLE);
                        }
                    }, false);
                }
            });
        }
    }
}
