/*
 * Builds the profile screen's list of user fields as rows under sticky group headers, choosing a
 * row layout from each field's type number. The rows, their count and their group index all come
 * from AdditionalUserFieldGroups queried with the current user, so position, view type and header
 * stay in step. onCreateViewHolder picks a holder class by type and onBindViewHolder casts back to
 * that same class, so the two type mappings must agree. The base holder's click listener turns
 * taps into bus events, modal activities or links. Document rows download and then open a PDF, and
 * the badge row nests a horizontal adapter whose taps select a badge through AppSession.
 */
package io.aida.plato.activities.profile;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.builder.Builders;

import in.imagesgroup.mrf.R;

import io.aida.plato.Level;
import io.aida.plato.activities.chats.ConversationsModalActivity;
import io.aida.plato.activities.posts.PostChangedEvent;
import io.aida.plato.activities.profile.settings.SettingsModalActivity;
import io.aida.plato.activities.splash.SplashEvent;
import io.aida.plato.base.events.BriefcaseEvent;
import io.aida.plato.base.events.ProfileEvent;
import io.aida.plato.ui.common.BaseViewHolder;
import io.aida.plato.ui.common.ThemeHelper;
import io.aida.plato.ui.common.Translator;
import io.aida.plato.feature.AppConfigBuilder;
import io.aida.plato.feature.AppSession;
import io.aida.plato.feature.Callback;
import io.aida.plato.model.AdditionalUserFieldGroups;
import io.aida.plato.model.AppConfig;
import io.aida.plato.model.Badge;
import io.aida.plato.model.BadgeList;
import io.aida.plato.model.PostConstants;
import io.aida.plato.model.User;
import io.aida.plato.model.UserFieldGroup;
import io.aida.plato.model.UserFieldItem;
import io.aida.plato.util.BitmapLoader;
import io.aida.plato.network.DocumentDownloader;
import io.aida.plato.util.DocumentFiles;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.Toaster;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps its dependencies for the life of the list. The nested holder classes are inner classes and
 * read these private fields through the static accessors below.
 */
public final class MyBriefcaseAdapter extends RecyclerView.Adapter<MyBriefcaseAdapter.BriefcaseViewHolder> implements StickyHeaderAdapter<MyBriefcaseAdapter.HeaderViewHolder> {
    private final Context context;
    /**
     * Source of every row: field lookup, field count and group index are all asked of this object
     * together with the user.
     */
    private final AdditionalUserFieldGroups additionalFieldGroups;
    private final Level level;
    private final ThemeHelper themer;
    private final Translator localiser;
    /**
     * The user passed to every lookup. Its field values fill the text rows and the download URLs,
     * and its badges fill the badge row.
     */
    private final User user;
    private final ProfileFragment fragment;
    private final LayoutInflater inflater;
    /**
     * Built once at construction. The terms and privacy links are read from it only when those
     * rows are tapped.
     */
    private final AppConfig config;

    /**
     * Only the inflater and the config are derived here; every other argument is stored as given.
     */
    public MyBriefcaseAdapter(Context context, AdditionalUserFieldGroups additionalFieldGroups, Level level, ThemeHelper themer, Translator localiser, User user, ProfileFragment fragment) {
        super();
        this.context = context;
        this.additionalFieldGroups = additionalFieldGroups;
        this.level = level;
        this.themer = themer;
        this.localiser = localiser;
        this.user = user;
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(this.context);
        this.config = (new AppConfigBuilder(this.context, this.level)).build();
    }

    /**
     * Static accessor that lets inner classes and their anonymous listeners read the private
     * context; the accessors below do the same for the other fields.
     */
    public static final Context access$getContext$p(MyBriefcaseAdapter adapter) {
        return adapter.context;
    }

    /**
     * Read by the badge tap handler to check whether the fragment is still active before it
     * touches the view.
     */
    public static final ProfileFragment access$getFragment$p(MyBriefcaseAdapter adapter) {
        return adapter.fragment;
    }

    public static final Level access$getLevel$p(MyBriefcaseAdapter adapter) {
        return adapter.level;
    }

    public static final Translator access$getLocaliser$p(MyBriefcaseAdapter adapter) {
        return adapter.localiser;
    }

    public static final AppConfig access$getConfig$p(MyBriefcaseAdapter adapter) {
        return adapter.config;
    }

    public static final ThemeHelper access$getThemer$p(MyBriefcaseAdapter adapter) {
        return adapter.themer;
    }

    public static final User access$getUser$p(MyBriefcaseAdapter adapter) {
        return adapter.user;
    }

    /**
     * Type 6 is tested first, so a document row wins even if a named type had the same value. The
     * nine icon types (QR code, calendar, conversations, activity log, language, settings, terms,
     * privacy, edit profile) get the icon row. The briefcase and profile event types get the
     * centered row, and badges get the nested list. All other types fall through to the plain text
     * row. For example, a score field passes every inequality, fails the event and badge checks,
     * and lands in TextViewHolder, which is the class onBindViewHolder casts it to.
     */
    @Override
    public BriefcaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Type 6 is a downloadable document field
        if (viewType == 6) {
            view = this.inflater.inflate(R.layout.my_briefcase_document, parent, false);
            return new MyBriefcaseAdapter.DocumentViewHolder(view);
        } else if (viewType != ProfileFragment.Companion.getQrCodeType() && viewType != ProfileFragment.Companion.getCalendarType() && viewType != ProfileFragment.Companion.getConversationsType() && viewType != ProfileFragment.Companion.getActivityLogType() && viewType != ProfileFragment.Companion.getLanguageType() && viewType != ProfileFragment.Companion.getSettingsType() && viewType != ProfileFragment.Companion.getTermsOfServiceType() && viewType != ProfileFragment.Companion.getPrivacyPolicyType() && viewType != ProfileFragment.Companion.getEditProfileType()) {
            // Only types outside the nine icon-row types reach this point.
            if (viewType != ProfileFragment.Companion.getBriefcaseEventType() && viewType != ProfileFragment.Companion.getProfileEventType()) {
                if (viewType == ProfileFragment.Companion.getBadgesType()) {
                    view = this.inflater.inflate(R.layout.my_briefcase_badges, parent, false);
                    return new MyBriefcaseAdapter.BadgesViewHolder(view);
                } else {
                    view = this.inflater.inflate(R.layout.my_briefcase_text, parent, false);
                    return new MyBriefcaseAdapter.TextViewHolder(view);
                }
            } else {
                view = this.inflater.inflate(R.layout.my_briefcase_text_center, parent, false);
                return new MyBriefcaseAdapter.CenteredTextViewHolder(view);
            }
        } else {
            view = this.inflater.inflate(R.layout.my_briefcase_item, parent, false);
            return new MyBriefcaseAdapter.ItemViewHolder(view);
        }
    }

    /**
     * The view type is the field's own type number. It must use the same position lookup as
     * onBindViewHolder so that the cast made there holds.
     */
    @Override
    public int getItemViewType(int position) {
        AdditionalUserFieldGroups groups = this.additionalFieldGroups;
        UserFieldItem item = groups.getFieldAt(position, this.user);
        return item.getType();
    }

    /**
     * Counted with the same user passed to the position lookups, so the count and the valid
     * positions come from one source.
     */
    @Override
    public int getItemCount() {
        return this.additionalFieldGroups.getFieldCount(this.user);
    }

    /**
     * Stores the field on the holder first, because the shared click listener reads it back on a
     * tap. It then fills the views by type, using the same order of tests as onCreateViewHolder.
     * Icon rows get a drawable tinted with the theme's primary color. The score row shows the
     * user's score, and the last text branch shows the user's stored value for the field id.
     */
    @Override
    public void onBindViewHolder(MyBriefcaseAdapter.BriefcaseViewHolder holder, int position) {
        UserFieldItem item = this.additionalFieldGroups.getFieldAt(position, this.user);
        holder.setItem(item);
        // Document rows also keep the field in item2, which their own click listener reads to
        // build the file name and the download URL.
        if (item.getType() == 6) {
            MyBriefcaseAdapter.DocumentViewHolder documentHolder = (MyBriefcaseAdapter.DocumentViewHolder) holder;
            documentHolder.setItem2(item);
            documentHolder.getTitle().setText(item.getName());
            // Hidden on each bind, so a reused holder starts without a visible progress indicator.
            documentHolder.getProgressContainer().setVisibility(View.GONE);
            documentHolder.getImage().setImageBitmap(BitmapLoader.getTintedBitmap(this.context, R.drawable.documents, this.themer.getPrimaryColor()));
        } else if (item.getType() == ProfileFragment.Companion.getQrCodeType()) {
            MyBriefcaseAdapter.ItemViewHolder qrHolder = (MyBriefcaseAdapter.ItemViewHolder) holder;
            qrHolder.getTitle().setText(item.getName());
            qrHolder.getImage().setImageBitmap(BitmapLoader.getTintedBitmap(this.context, R.drawable.qr, this.themer.getPrimaryColor()));
        } else if (item.getType() == ProfileFragment.Companion.getCalendarType()) {
            MyBriefcaseAdapter.ItemViewHolder calendarHolder = (MyBriefcaseAdapter.ItemViewHolder) holder;
            calendarHolder.getTitle().setText(item.getName());
            calendarHolder.getImage().setImageBitmap(BitmapLoader.getTintedBitmap(this.context, R.drawable.agenda, this.themer.getPrimaryColor()));
        } else if (item.getType() == ProfileFragment.Companion.getScoreType()) {
            MyBriefcaseAdapter.TextViewHolder scoreHolder = (MyBriefcaseAdapter.TextViewHolder) holder;
            scoreHolder.getTitle().setText(item.getName());
            // String.valueOf turns the score into text, so a score of 42 shows as 42.
            scoreHolder.getContent().setText(String.valueOf(this.user.getScore()));
        } else if (item.getType() == ProfileFragment.Companion.getConversationsType()) {
            MyBriefcaseAdapter.ItemViewHolder chatHolder = (MyBriefcaseAdapter.ItemViewHolder) holder;
            chatHolder.getTitle().setText(item.getName());
            chatHolder.getImage().setImageBitmap(BitmapLoader.getTintedBitmap(this.context, R.drawable.chat_black, this.themer.getPrimaryColor()));
        } else if (item.getType() == ProfileFragment.Companion.getActivityLogType()) {
            MyBriefcaseAdapter.ItemViewHolder activityLogHolder = (MyBriefcaseAdapter.ItemViewHolder) holder;
            activityLogHolder.getTitle().setText(item.getName());
            activityLogHolder.getImage().setImageBitmap(BitmapLoader.getTintedBitmap(this.context, R.drawable.activity_log, this.themer.getPrimaryColor()));
        } else if (item.getType() == ProfileFragment.Companion.getEditProfileType()) {
            MyBriefcaseAdapter.ItemViewHolder profileHolder = (MyBriefcaseAdapter.ItemViewHolder) holder;
            profileHolder.getTitle().setText(item.getName());
            profileHolder.getImage().setImageBitmap(BitmapLoader.getTintedBitmap(this.context, R.drawable.profile, this.themer.getPrimaryColor()));
        } else if (item.getType() == ProfileFragment.Companion.getLanguageType()) {
            MyBriefcaseAdapter.ItemViewHolder languageHolder = (MyBriefcaseAdapter.ItemViewHolder) holder;
            languageHolder.getTitle().setText(item.getName());
            languageHolder.getImage().setImageBitmap(BitmapLoader.getTintedBitmap(this.context, R.drawable.translate, this.themer.getPrimaryColor()));
        } else if (item.getType() == ProfileFragment.Companion.getSettingsType()) {
            MyBriefcaseAdapter.ItemViewHolder settingsHolder = (MyBriefcaseAdapter.ItemViewHolder) holder;
            settingsHolder.getTitle().setText(item.getName());
            settingsHolder.getImage().setImageBitmap(BitmapLoader.getTintedBitmap(this.context, R.drawable.settings, this.themer.getPrimaryColor()));
        } else if (item.getType() == ProfileFragment.Companion.getTermsOfServiceType()) {
            MyBriefcaseAdapter.ItemViewHolder termsHolder = (MyBriefcaseAdapter.ItemViewHolder) holder;
            termsHolder.getTitle().setText(item.getName());
            termsHolder.getImage().setImageBitmap(BitmapLoader.getTintedBitmap(this.context, R.drawable.tos, this.themer.getPrimaryColor()));
        } else if (item.getType() == ProfileFragment.Companion.getPrivacyPolicyType()) {
            MyBriefcaseAdapter.ItemViewHolder privacyHolder = (MyBriefcaseAdapter.ItemViewHolder) holder;
            privacyHolder.getTitle().setText(item.getName());
            privacyHolder.getImage().setImageBitmap(BitmapLoader.getTintedBitmap(this.context, R.drawable.privacy_policy, this.themer.getPrimaryColor()));
        } else if (item.getType() != ProfileFragment.Companion.getBriefcaseEventType() && item.getType() != ProfileFragment.Companion.getProfileEventType()) {
            if (item.getType() == ProfileFragment.Companion.getBadgesType()) {
                MyBriefcaseAdapter.BadgesViewHolder badgesHolder = (MyBriefcaseAdapter.BadgesViewHolder) holder;
                badgesHolder.getTitle().setText(item.getName());
                // A fresh layout manager and badges adapter are made on every bind, so the badge
                // list is read from the user each time the row binds.
                LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false);
                // Built from the user's current BadgeList and the level. The inner adapter makes
                // its own ThemeHelper from these.
                MyBriefcaseAdapter.BadgesAdapter badgesAdapter = new MyBriefcaseAdapter.BadgesAdapter(this.context, this.user.getBadges(), this.level);
                badgesHolder.getList().setLayoutManager(layoutManager);
                badgesHolder.getList().setAdapter(badgesAdapter);
            } else {
                MyBriefcaseAdapter.TextViewHolder textHolder = (MyBriefcaseAdapter.TextViewHolder) holder;
                textHolder.getTitle().setText(item.getName());
                // Shows whatever value the user holds for this field's id.
                textHolder.getContent().setText(this.user.getUserFieldValue(item.getId()));
            }
        } else {
            MyBriefcaseAdapter.CenteredTextViewHolder centeredHolder = (MyBriefcaseAdapter.CenteredTextViewHolder) holder;
            centeredHolder.getTitle().setText(item.getName());
        }

    }

    /**
     * Rows that return the same group index share one sticky header. For example, if positions 0
     * to 2 return 0 and position 3 returns 1, a new header starts at position 3.
     */
    @Override
    public long getHeaderId(int position) {
        return this.additionalFieldGroups.getGroupIndexForFieldAt(position, this.user);
    }

    @Override
    public MyBriefcaseAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        View view = this.inflater.inflate(R.layout.text_header_item, viewGroup, false);
        return new MyBriefcaseAdapter.HeaderViewHolder(view);
    }

    /**
     * Resolves the same group index as getHeaderId and shows that group's name, so the header's id
     * and its text come from one lookup.
     */
    @Override
    public void onBindHeaderViewHolder(MyBriefcaseAdapter.HeaderViewHolder headerViewHolder, int position) {
        AdditionalUserFieldGroups groups = this.additionalFieldGroups;
        UserFieldGroup group = groups.get(groups.getGroupIndexForFieldAt(position, this.user));
        headerViewHolder.getTitle().setText(group.getName());
    }

    /**
     * Label-and-value row, used for the score and for any field type without its own layout.
     */
    public final class TextViewHolder extends MyBriefcaseAdapter.BriefcaseViewHolder {
        private final TextView title;
        private final TextView content;

        public TextViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
            this.content = itemView.findViewById(R.id.content);
            this.applyTheme();
        }

        public final TextView getContent() {
            return this.content;
        }

        public final TextView getTitle() {
            return this.title;
        }

        /**
         * Themes the whole row with both text views and an empty list of extra views.
         */
        public void applyTheme() {
            ThemeHelper themeHelper = MyBriefcaseAdapter.access$getThemer$p(MyBriefcaseAdapter.this);
            View view = this.itemView;
            List textViews = Arrays.asList(new TextView[]{this.title, this.content});
            themeHelper.applyTheme(view, textViews, new ArrayList());
        }
    }

    /**
     * Document row. It keeps its own copy of the field in item, separate from the base holder's
     * copy, for its download listener.
     */
    public final class DocumentViewHolder extends MyBriefcaseAdapter.BriefcaseViewHolder {
        private UserFieldItem item;
        private View container;
        private ImageView image;
        private TextView title;
        private ProgressBar progressBar;
        private View progressContainer;
        private final ImageView moreButton;
        private View root;

        /**
         * Static entry to the private openPdf, called from the tap handler and from the download
         * callback.
         */
        public static final void access$openPdf(MyBriefcaseAdapter.DocumentViewHolder holder, File file) {
            holder.openPdf(file);
        }

        public DocumentViewHolder(View view) {
            super(view);
            // root is the same view the superclass stored as itemView, so the listener set below
            // replaces the base holder's listener. Document taps never reach the type checks in
            // BriefcaseViewHolder.
            this.root = view;
            this.container = this.root.findViewById(R.id.container);
            this.image = this.root.findViewById(R.id.image);
            this.title = this.root.findViewById(R.id.title);
            this.progressBar = this.root.findViewById(R.id.progress);
            this.progressContainer = this.root.findViewById(R.id.progress_container);
            this.moreButton = this.itemView.findViewById(R.id.more_button);
            // Opens the stored document, downloading it first when it is not on disk yet
            this.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    File file;
                    try {
                        // The local path is the documents directory plus the field's name. Two
                        // fields with the same name therefore map to one file, and the second tap
                        // opens whatever is already there.
                        File documentsDir = DocumentFiles.getDocumentsDir(MyBriefcaseAdapter.access$getContext$p(MyBriefcaseAdapter.this), MyBriefcaseAdapter.access$getLevel$p(MyBriefcaseAdapter.this));
                        UserFieldItem documentItem = MyBriefcaseAdapter.DocumentViewHolder.this.getItem2();
                        String fileName = documentItem.getName();
                        file = new File(documentsDir, fileName);
                    } catch (IOException exception) {
                        Toaster.show(MyBriefcaseAdapter.access$getContext$p(MyBriefcaseAdapter.this), MyBriefcaseAdapter.access$getLocaliser$p(MyBriefcaseAdapter.this).translate("global.message.unable_to_allocate_space"));
                        return;
                    }

                    // An existing file is opened as it is, without downloading it again.
                    if (file.exists()) {
                        MyBriefcaseAdapter.DocumentViewHolder.access$openPdf(MyBriefcaseAdapter.DocumentViewHolder.this, file);
                        return;
                    }

                    // Made visible before the request starts, and hidden again in both outcomes of
                    // the callback.
                    MyBriefcaseAdapter.DocumentViewHolder.this.getProgressContainer().setVisibility(View.VISIBLE);
                    DocumentDownloader downloader = DocumentDownloader.getInstance(MyBriefcaseAdapter.access$getContext$p(MyBriefcaseAdapter.this), MyBriefcaseAdapter.access$getLevel$p(MyBriefcaseAdapter.this), null);
                    User owner = MyBriefcaseAdapter.access$getUser$p(MyBriefcaseAdapter.this);
                    UserFieldItem documentItem = MyBriefcaseAdapter.DocumentViewHolder.this.getItem2();
                    // The download URL is the user's value for this field's id.
                    Builders.Any.B request = downloader.load(owner.getUserFieldValue(documentItem.getId()));
                    // Ties the request's progress to this row's progress bar.
                    request.progressBar(MyBriefcaseAdapter.DocumentViewHolder.this.getProgressBar());
                    request.progress((downloaded, total) -> {
                    });
                    // Writes the response body to the local file. The callback then gets either
                    // the written file or an error.
                    request.write(file).setCallback(new FutureCallback<File>() {
                        @Override
                        public final void onCompleted(Exception error, File downloadedFile) {
                            // The document opens only when there is no error and the file exists
                            // afterwards; a failure hides the progress and says so.
                            if (error == null && downloadedFile.exists()) {
                                MyBriefcaseAdapter.DocumentViewHolder.this.getProgressContainer().setVisibility(View.GONE);
                                MyBriefcaseAdapter.DocumentViewHolder.access$openPdf(MyBriefcaseAdapter.DocumentViewHolder.this, downloadedFile);
                            } else {
                                l.d.b_2.a(error);
                                MyBriefcaseAdapter.DocumentViewHolder.this.getProgressContainer().setVisibility(View.GONE);
                                Toaster.show(MyBriefcaseAdapter.access$getContext$p(MyBriefcaseAdapter.this), MyBriefcaseAdapter.access$getLocaliser$p(MyBriefcaseAdapter.this).translate("additionalUserField.message.download_error"));
                            }

                        }
                    });
                }
            });
            this.applyTheme();
        }

        // Sends the user to the store page of a PDF viewer
        private final void openPdfInStore() {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.pdfviewer"));

            // If no app can open the store link, the failure is dropped without a further message,
            // since openPdf has already shown its toast.
            try {
                MyBriefcaseAdapter.access$getContext$p(MyBriefcaseAdapter.this).startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                return;
            }

        }

        /**
         * setFlags replaces any flags already on the intent. When no app handles PDFs, the user gets
         * a toast and is then sent to the store.
         */
        private final void openPdf(File file) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FileProvider turns the local file into a content URI under the app's authority, and
            // the PDF MIME type selects apps that handle PDFs.
            intent.setDataAndType(FileProvider.getUriForFile(MyBriefcaseAdapter.access$getContext$p(MyBriefcaseAdapter.this), "in.imagesgroup.mrf.fileprovider", file), "application/pdf");
            // The read-permission flag lets the viewer open the content URI. NO_HISTORY keeps the
            // viewer activity out of the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                MyBriefcaseAdapter.access$getContext$p(MyBriefcaseAdapter.this).startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                Toaster.show(MyBriefcaseAdapter.access$getContext$p(MyBriefcaseAdapter.this), MyBriefcaseAdapter.access$getLocaliser$p(MyBriefcaseAdapter.this).translate("additionalUserField.message.install_pdf_viewer"));
                this.openPdfInStore();
            }

        }

        /**
         * Field set by onBindViewHolder and read by the tap handler for the file name and the URL
         * lookup.
         */
        public final UserFieldItem getItem2() {
            return this.item;
        }

        public final void setItem2(UserFieldItem item) {
            this.item = item;
        }

        public final ImageView getImage() {
            return this.image;
        }

        public final ProgressBar getProgressBar() {
            return this.progressBar;
        }

        public final View getProgressContainer() {
            return this.progressContainer;
        }

        public final TextView getTitle() {
            return this.title;
        }

        /**
         * Themes the container rather than itemView, with only the title as a text view. It then
         * tints the more icon with the primary color.
         */
        public void applyTheme() {
            ThemeHelper themeHelper = MyBriefcaseAdapter.access$getThemer$p(MyBriefcaseAdapter.this);
            View view = this.container;
            List textViews = Arrays.asList(new TextView[]{this.title});
            themeHelper.applyTheme(view, textViews, new ArrayList());
            this.moreButton.setImageBitmap(BitmapLoader.getTintedBitmap(MyBriefcaseAdapter.access$getContext$p(MyBriefcaseAdapter.this), R.drawable.faqs_more, MyBriefcaseAdapter.access$getThemer$p(MyBriefcaseAdapter.this).getPrimaryColor()));
        }
    }

    /**
     * Horizontal list of the user's badges inside the badge row. A new instance is created each
     * time that row binds.
     */
    public final class BadgesAdapter extends RecyclerView.Adapter<MyBriefcaseAdapter.BadgesAdapter.BadgeViewHolder> {
        private final Context context;
        private final BadgeList badges;
        private final Level level;
        private final LayoutInflater inflater;
        /**
         * Its own ThemeHelper, built from the context and level in the constructor rather than
         * shared with the outer adapter.
         */
        private final ThemeHelper themer;

        public static final Context access$getContext$p(MyBriefcaseAdapter.BadgesAdapter adapter) {
            return adapter.context;
        }

        public static final Level access$getLevel$p(MyBriefcaseAdapter.BadgesAdapter adapter) {
            return adapter.level;
        }

        public static final ThemeHelper access$getThemer$p(MyBriefcaseAdapter.BadgesAdapter adapter) {
            return adapter.themer;
        }

        @Override
        public MyBriefcaseAdapter.BadgesAdapter.BadgeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = this.inflater.inflate(R.layout.user_badge_item, parent, false);
            return MyBriefcaseAdapter.BadgesAdapter.this.new BadgeViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // One item per badge in the list given at construction.
            return this.badges.size();
        }

        /**
         * Keeps the badge on the holder for the tap handler, then loads its image URL into the
         * image view with Picasso.
         */
        @Override
        public void onBindViewHolder(MyBriefcaseAdapter.BadgesAdapter.BadgeViewHolder holder, int position) {
            Badge badge = this.badges.get(position);
            holder.setBadge(badge);
            Picasso.get().load(badge.getImageUrl()).into(holder.getImage());
        }

        public BadgesAdapter(Context context, BadgeList badges, Level level) {
            super();
            this.context = context;
            this.badges = badges;
            this.level = level;
            this.inflater = LayoutInflater.from(this.context);
            this.themer = new ThemeHelper(this.context, this.level);
        }

        public final class BadgeViewHolder extends BaseViewHolder {
            private final View view;
            private final ImageView image;
            private final RelativeLayout profileCard;
            /**
             * Set on each bind. The tap handler sends this badge's id.
             */
            private Badge badge;

            public final Badge getBadge() {
                return this.badge;
            }

            public final void setBadge(Badge badge) {
                this.badge = badge;
            }

            public final ImageView getImage() {
                return this.image;
            }

            /**
             * Applies card theming to the profile card only.
             */
            public void applyTheme() {
                MyBriefcaseAdapter.BadgesAdapter.access$getThemer$p(MyBriefcaseAdapter.BadgesAdapter.this).applyCardTheme(this.profileCard);
            }

            public BadgeViewHolder(View view) {
                super(view);
                this.view = view;
                this.image = this.view.findViewById(R.id.image);
                this.profileCard = this.view.findViewById(R.id.profile_card);
                this.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View clicked) {
                        // The image is disabled on tap so repeated taps do not send more selection
                        // requests. It is re-enabled when the request fails, or succeeds while the
                        // fragment is still active.
                        MyBriefcaseAdapter.BadgesAdapter.BadgeViewHolder.this.getImage().setEnabled(false);
                        AppSession session = new AppSession(MyBriefcaseAdapter.BadgesAdapter.access$getContext$p(MyBriefcaseAdapter.BadgesAdapter.this), MyBriefcaseAdapter.BadgesAdapter.access$getLevel$p(MyBriefcaseAdapter.BadgesAdapter.this));
                        User owner = MyBriefcaseAdapter.access$getUser$p(MyBriefcaseAdapter.this);
                        Badge selected = MyBriefcaseAdapter.BadgesAdapter.BadgeViewHolder.this.getBadge();
                        // Asks the session to select this badge id for the outer adapter's user.
                        // The result comes back through the callback below.
                        session.selectBadge(owner, selected.getId(), new Callback<User>() {
                            @Override
                            public void onSuccess(User data) {
                                if (MyBriefcaseAdapter.access$getFragment$p(MyBriefcaseAdapter.this).isActive()) {
                                    MyBriefcaseAdapter.BadgesAdapter.BadgeViewHolder.this.getImage().setEnabled(true);
                                    // Subscribers on the default bus get a PostChangedEvent that
                                    // carries an empty string and the default post constant.
                                    EventBus.getDefault().post(new PostChangedEvent("", PostConstants.Companion.getDefault()));
                                }

                            }

                            @Override
                            public void onFailure() {
                                MyBriefcaseAdapter.BadgesAdapter.BadgeViewHolder.this.getImage().setEnabled(true);
                            }
                        });
                    }
                });
                this.applyTheme();
            }
        }
    }

    /**
     * Base for the row holders. It stores the bound field and owns the click listener that acts on
     * the field's type.
     */
    public abstract class BriefcaseViewHolder extends BaseViewHolder {
        private UserFieldItem item;

        public final UserFieldItem getItem() {
            return this.item;
        }

        public final void setItem(UserFieldItem item) {
            this.item = item;
        }

        public BriefcaseViewHolder(View itemView) {
            super(itemView);
            // Each type test re-reads the bound item and runs on its own, so one tap can match at
            // most as many branches as there are equal type constants. Types with no test here,
            // such as score, badges and plain text, do nothing on tap. The listener relies on
            // setItem having run in onBindViewHolder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    UserFieldItem current = BriefcaseViewHolder.this.getItem();

                    // The profile event, briefcase event and language rows only post an event that
                    // carries the level; what happens next is left to the bus subscribers.
                    if (current.getType() == ProfileFragment.Companion.getProfileEventType()) {
                        EventBus.getDefault().post(new ProfileEvent(MyBriefcaseAdapter.access$getLevel$p(MyBriefcaseAdapter.this)));
                    }

                    current = BriefcaseViewHolder.this.getItem();

                    Intent intent;
                    IntentBuilder builder;
                    if (current.getType() == ProfileFragment.Companion.getBriefcaseEventType()) {
                        EventBus.getDefault().post(new BriefcaseEvent(MyBriefcaseAdapter.access$getLevel$p(MyBriefcaseAdapter.this)));
                    }

                    current = BriefcaseViewHolder.this.getItem();

                    if (current.getType() == ProfileFragment.Companion.getLanguageType()) {
                        EventBus.getDefault().post(new SplashEvent(MyBriefcaseAdapter.access$getLevel$p(MyBriefcaseAdapter.this)));
                    }

                    current = BriefcaseViewHolder.this.getItem();

                    if (current.getType() == ProfileFragment.Companion.getEditProfileType()) {
                        // Each of these modal activities gets the level under the key level
                        // through IntentBuilder before startActivity is called.
                        intent = new Intent(MyBriefcaseAdapter.access$getContext$p(MyBriefcaseAdapter.this), EditProfileModalActivity.class);
                        builder = new IntentBuilder(intent);
                        builder.put("level", MyBriefcaseAdapter.access$getLevel$p(MyBriefcaseAdapter.this));
                        builder.build();
                        MyBriefcaseAdapter.access$getContext$p(MyBriefcaseAdapter.this).startActivity(intent);
                    }

                    current = BriefcaseViewHolder.this.getItem();

                    if (current.getType() == ProfileFragment.Companion.getConversationsType()) {
                        intent = new Intent(MyBriefcaseAdapter.access$getContext$p(MyBriefcaseAdapter.this), ConversationsModalActivity.class);
                        builder = new IntentBuilder(intent);
                        builder.put("level", MyBriefcaseAdapter.access$getLevel$p(MyBriefcaseAdapter.this));
                        builder.build();
                        MyBriefcaseAdapter.access$getContext$p(MyBriefcaseAdapter.this).startActivity(intent);
                    }

                    current = BriefcaseViewHolder.this.getItem();

                    if (current.getType() == ProfileFragment.Companion.getActivityLogType()) {
                        intent = new Intent(MyBriefcaseAdapter.access$getContext$p(MyBriefcaseAdapter.this), ActivityLogModalActivity.class);
                        builder = new IntentBuilder(intent);
                        builder.put("level", MyBriefcaseAdapter.access$getLevel$p(MyBriefcaseAdapter.this));
                        builder.build();
                        MyBriefcaseAdapter.access$getContext$p(MyBriefcaseAdapter.this).startActivity(intent);
                    }

                    current = BriefcaseViewHolder.this.getItem();

                    if (current.getType() == ProfileFragment.Companion.getCalendarType()) {
                        intent = new Intent(MyBriefcaseAdapter.access$getContext$p(MyBriefcaseAdapter.this), MyCalendarModalActivity.class);
                        builder = new IntentBuilder(intent);
                        builder.put("level", MyBriefcaseAdapter.access$getLevel$p(MyBriefcaseAdapter.this));
                        // The calendar also gets my_calendar_mode and compressed_mode, both set to
                        // true.
                        builder.put("my_calendar_mode", true);
                        builder.put("compressed_mode", true);
                        builder.build();
                        MyBriefcaseAdapter.access$getContext$p(MyBriefcaseAdapter.this).startActivity(intent);
                    }

                    current = BriefcaseViewHolder.this.getItem();

                    if (current.getType() == ProfileFragment.Companion.getQrCodeType()) {
                        intent = new Intent(MyBriefcaseAdapter.access$getContext$p(MyBriefcaseAdapter.this), MyQrCodeModalActivity.class);
                        builder = new IntentBuilder(intent);
                        builder.put("level", MyBriefcaseAdapter.access$getLevel$p(MyBriefcaseAdapter.this));
                        builder.build();
                        MyBriefcaseAdapter.access$getContext$p(MyBriefcaseAdapter.this).startActivity(intent);
                    }

                    current = BriefcaseViewHolder.this.getItem();

                    if (current.getType() == ProfileFragment.Companion.getSettingsType()) {
                        intent = new Intent(MyBriefcaseAdapter.access$getContext$p(MyBriefcaseAdapter.this), SettingsModalActivity.class);
                        builder = new IntentBuilder(intent);
                        builder.put("level", MyBriefcaseAdapter.access$getLevel$p(MyBriefcaseAdapter.this));
                        builder.build();
                        MyBriefcaseAdapter.access$getContext$p(MyBriefcaseAdapter.this).startActivity(intent);
                    }

                    current = BriefcaseViewHolder.this.getItem();

                    if (current.getType() == ProfileFragment.Companion.getTermsOfServiceType()) {
                        // Terms and privacy parse their URLs from the app config and open them in
                        // whichever app handles ACTION_VIEW.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MyBriefcaseAdapter.access$getConfig$p(MyBriefcaseAdapter.this).getLinks().getTermsOfServiceUrl()));
                        MyBriefcaseAdapter.access$getContext$p(MyBriefcaseAdapter.this).startActivity(intent);
                    }

                    current = BriefcaseViewHolder.this.getItem();

                    if (current.getType() == ProfileFragment.Companion.getPrivacyPolicyType()) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MyBriefcaseAdapter.access$getConfig$p(MyBriefcaseAdapter.this).getLinks().getPrivacyPolicyUrl()));
                        MyBriefcaseAdapter.access$getContext$p(MyBriefcaseAdapter.this).startActivity(intent);
                    }

                }
            });
        }
    }

    /**
     * Row with a title and a nested RecyclerView. onBindViewHolder gives the list its layout
     * manager and adapter.
     */
    public final class BadgesViewHolder extends MyBriefcaseAdapter.BriefcaseViewHolder {
        private final TextView title;
        private final RecyclerView list;

        public BadgesViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
            this.list = itemView.findViewById(R.id.list);
            this.applyTheme();
        }

        public final RecyclerView getList() {
            return this.list;
        }

        public final TextView getTitle() {
            return this.title;
        }

        public void applyTheme() {
            ThemeHelper themeHelper = MyBriefcaseAdapter.access$getThemer$p(MyBriefcaseAdapter.this);
            View view = this.itemView;
            List textViews = Arrays.asList(new TextView[]{this.title});
            themeHelper.applyTheme(view, textViews, new ArrayList());
        }
    }

    /**
     * Row for the briefcase and profile event fields, showing only a title.
     */
    public final class CenteredTextViewHolder extends MyBriefcaseAdapter.BriefcaseViewHolder {
        private final TextView title;

        public CenteredTextViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
            this.applyTheme();
        }

        public final TextView getTitle() {
            return this.title;
        }

        public void applyTheme() {
            ThemeHelper themeHelper = MyBriefcaseAdapter.access$getThemer$p(MyBriefcaseAdapter.this);
            View view = this.itemView;
            List textViews = Arrays.asList(new TextView[]{this.title});
            themeHelper.applyTheme(view, textViews, new ArrayList());
            // Set after applyTheme so the primary color replaces whatever text color the theme
            // call gave the title.
            this.title.setTextColor(MyBriefcaseAdapter.access$getThemer$p(MyBriefcaseAdapter.this).getPrimaryColor());
        }
    }

    /**
     * Sticky header for one group, themed with applyHeaderTheme rather than the row theme.
     */
    public final class HeaderViewHolder extends BaseViewHolder {
        private final TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
            this.applyTheme();
        }

        public final TextView getTitle() {
            return this.title;
        }

        public void applyTheme() {
            ThemeHelper themeHelper = MyBriefcaseAdapter.access$getThemer$p(MyBriefcaseAdapter.this);
            View view = this.itemView;
            List textViews = Arrays.asList(new TextView[]{this.title});
            themeHelper.applyHeaderTheme(view, textViews, new ArrayList());
        }
    }

    /**
     * Icon row with a title, a row icon and a more icon, used for the types that open screens,
     * open links or post the language event.
     */
    public final class ItemViewHolder extends MyBriefcaseAdapter.BriefcaseViewHolder {
        private final TextView title;
        private final ImageView image;
        private final ImageView moreButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
            this.image = itemView.findViewById(R.id.image);
            this.moreButton = itemView.findViewById(R.id.more_button);
            this.applyTheme();
        }

        public final ImageView getImage() {
            return this.image;
        }

        public final TextView getTitle() {
            return this.title;
        }

        /**
         * Tints the more icon once, at construction. The row icon itself is tinted on each bind in
         * onBindViewHolder.
         */
        public void applyTheme() {
            ThemeHelper themeHelper = MyBriefcaseAdapter.access$getThemer$p(MyBriefcaseAdapter.this);
            View view = this.itemView;
            List textViews = Arrays.asList(new TextView[]{this.title});
            themeHelper.applyTheme(view, textViews, new ArrayList());
            this.moreButton.setImageBitmap(BitmapLoader.getTintedBitmap(MyBriefcaseAdapter.access$getContext$p(MyBriefcaseAdapter.this), R.drawable.faqs_more, MyBriefcaseAdapter.access$getThemer$p(MyBriefcaseAdapter.this).getPrimaryColor()));
        }
    }
}
