/*
 * Robolectric tests that drive the profile feature screen and the ticket-master screens the way a
 * user does: they find rows by their visible text, tap them, and check the intents started, the
 * events posted on the default EventBus, and the stub server's state. Each test instance registers
 * itself on the bus before the test and unregisters after it, so every event posted during one
 * test lands in `events` in posting order. The helper `feature` starts a feature screen, `opened`
 * taps a row and takes the intent it started, and `shows` launches that intent's screen to read
 * back its text. The view lookups, `waitFor`, `http` and `level` are inherited from AppTest.
 */
package io.aida.plato.activities.profile;

import static io.aida.plato.activities.challenges.ChallengesTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import in.imagesgroup.mrf.R;
import io.aida.plato.AppTest;
import io.aida.plato.activities.chats.ConversationsModalActivity;
import io.aida.plato.activities.connects.UserModalActivity;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.activities.posts.PostChangedEvent;
import io.aida.plato.activities.profile.settings.SettingsModalActivity;
import io.aida.plato.activities.splash.SplashEvent;
import io.aida.plato.activities.ticket_master.OrganisationAdapter;
import io.aida.plato.activities.ticket_master.TMTicketActivity;
import io.aida.plato.activities.ticket_master.TMTicketsActivity;
import io.aida.plato.base.events.BriefcaseEvent;
import io.aida.plato.base.events.ProfileEvent;
import io.aida.plato.model.OrganisationList;
import io.aida.plato.util.DocumentFiles;

/** The profile briefcase and the ticket master, reached as a user reaches them. */
@Config(qualifiers = "w400dp-h3000dp")
public class BriefcaseTest extends AppTest {
    /**
     * Events received while registered, in the order they were posted. JUnit 4 builds a fresh test
     * instance per test method, so each test starts with an empty list.
     */
    final List<Object> events = new ArrayList<>();

    /**
     * The parameter type is Object, so with greenrobot EventBus this subscriber matches every
     * posted event class. It runs on the posting thread, which is why tests poll with waitFor when
     * events come from background work.
     */
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void listen() {
        // Registration needs at least one onEvent method on the class, and it must come before the
        // screen starts so that events posted during start-up are captured too.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        // The default bus is a process-wide singleton, so a test instance left registered would
        // keep receiving events posted by later tests.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Opens the modal host for one feature of the test level. `shows` is handed to
     * ChallengesTest.start along with the intent, and each caller passes a row text that it looks
     * up afterwards.
     */
    Activity feature(String id, String shows) throws ClassNotFoundException {
        return start(new Intent(context(), FeatureModalActivity.class).putExtra("level", level).putExtra("feature_id", id), shows);
    }

    /** The text of a screen that shows its extras. */
    static String shows(Intent intent) throws ClassNotFoundException {
        // Resolves the started screen's class from the intent's explicit component. Class.forName
        // fails on an unknown name, and asSubclass throws ClassCastException if the target is not
        // an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the activity through create, start and resume with this exact intent, so
        // the screen renders its extras. Its texts are joined with newlines, which lets callers
        // match lines such as "my_calendar_mode: true" or several consecutive lines at once.
        return String.join("\n", texts(screen(Robolectric.buildActivity(type, intent).setup().get())));
    }

    Intent opened(Activity from, String row) {
        tap(screen(from), row);
        // getNextStartedActivity consumes the intent and returns null when the tap started
        // nothing, for example a row that only posts events or starts a download first.
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void briefcaseListsTheFieldGroupsRowsUnderStickyHeaders() throws Exception {
        Activity profile = feature("profile", "Interests");
        for (String shown : new String[]{"My briefcase", "brochure.pdf", "Mobile, Events", "Score", "120", "Badges", "My profile", "Privacy policy"}) {
            assertNotNull(shown, find(screen(profile), shown));
        }
        // Climbs two parents from the row's text view to reach the list, so this relies on the
        // text sitting directly inside the row view. Changing the row layout's nesting breaks the
        // cast.
        RecyclerView list = (RecyclerView) ((View) find(screen(profile), "Interests").getParent()).getParent();
        // The one decoration is what draws the sticky headers from the adapter's header ids.
        assertEquals(1, list.getItemDecorationCount());
        MyBriefcaseAdapter adapter = (MyBriefcaseAdapter) list.getAdapter();
        // Rows 0 and 4 share a header id and so sit under one sticky header. Row 5 gets a
        // different id, which starts the next group.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(4));
        assertNotEquals(adapter.getHeaderId(4), adapter.getHeaderId(5));
        // Builds and binds a header holder by hand, the same way the decoration does, to read the
        // title shown above row 5.
        MyBriefcaseAdapter.HeaderViewHolder header = adapter.onCreateHeaderViewHolder(list);
        adapter.onBindHeaderViewHolder(header, 5);
        assertEquals("Account", header.getTitle().getText().toString());
    }

    @Test
    public void rowTapsPostEventsOrOpenTheirScreens() throws Exception {
        Activity profile = feature("profile", "Interests");
        // The own-profile row passes the signed-in user as a JSON string extra, not as a
        // parcelable.
        Intent own = opened(profile, "My profile");
        assertEquals(UserModalActivity.class.getName(), own.getComponent().getClassName());
        assertEquals("u1", new JSONObject(own.getStringExtra("user")).getString("id"));
        Intent contacts = opened(profile, "My briefcase");
        assertEquals(FeatureModalActivity.class.getName(), contacts.getComponent().getClassName());
        assertEquals("contacts", contacts.getStringExtra("feature_id"));
        // This row starts no screen. Instead the three events below must be the first ones posted
        // in this test, in exactly this order.
        tap(screen(profile), "Language");
        assertTrue(events.get(0) instanceof ProfileEvent && events.get(1) instanceof BriefcaseEvent && events.get(2) instanceof SplashEvent);
        // The two arrays pair up by index: each row text must open the screen at the same
        // position, and every one of these screens receives the level as a parcelable extra.
        Class<?>[] screens = {EditProfileModalActivity.class, ConversationsModalActivity.class, ActivityLogModalActivity.class,
                MyQrCodeModalActivity.class, SettingsModalActivity.class};
        String[] rows = {"Edit profile", "My conversations", "Activity log", "My QR code", "Settings"};
        for (int i = 0; i < rows.length; i++) {
            Intent intent = opened(profile, rows[i]);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertNotNull(intent.getParcelableExtra("level"));
        }
        Intent calendar = opened(profile, "My calendar");
        // The calendar row reuses a calendar screen, switched into the user's own compact view by
        // two boolean extras, and the opened screen must reflect one of them.
        assertTrue(calendar.getBooleanExtra("my_calendar_mode", false) && calendar.getBooleanExtra("compressed_mode", false));
        assertTrue(shows(calendar).contains("my_calendar_mode: true"));
        // Both legal rows start view intents whose data is the link from the level's settings.
        assertEquals("https://example.org/terms", opened(profile, "Terms of service").getDataString());
        assertEquals("https://example.org/privacy", opened(profile, "Privacy policy").getDataString());
    }

    @Test
    public void documentRowDownloadsThenOpensThePdfOrAsksForAViewer() throws Exception {
        Activity profile = feature("profile", "Interests");
        // A document row starts nothing at first, because the file has to be downloaded before a
        // viewer can be launched, and the progress overlay is shown meanwhile.
        Intent pdf = opened(profile, "brochure.pdf");
        assertNull(pdf);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.progress_container).getVisibility());
        // peekNextStartedActivity looks without consuming, so the waitFor poll does not swallow
        // the viewer intent that the next line takes.
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        pdf = shadowOf(profile).getNextStartedActivity();
        assertEquals("application/pdf", pdf.getType());
        // The PDF is handed over through a content URI rather than a file path, and the downloaded
        // copy stays in the level's documents directory.
        assertEquals("content", pdf.getData().getScheme());
        assertTrue(new File(DocumentFiles.getDocumentsDir(profile, level), "brochure.pdf").length() > 0);
        assertEquals(View.GONE, profile.findViewById(R.id.progress_container).getVisibility());
        // With activity checking on, Robolectric throws ActivityNotFoundException for intents that
        // no installed activity resolves. The second tap therefore finds no PDF viewer and must
        // fall back to the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(screen(profile), "brochure.pdf");
        waitFor(() -> "Please install a PDF viewer".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void badgeTapSelectsItOnTheServer() throws Exception {
        Activity profile = feature("profile", "Interests");
        // The badge image is found through the "Badges" row's parent view.
        View image = ((View) find(screen(profile), "Badges").getParent()).findViewById(R.id.image);
        // Sets the primary badge to b2 on the server first, so that the GET reading b1 at the end
        // proves that the click itself sent the choice.
        http("POST", "users/u1/primary_badge", "u1", "badge_id=b2");
        image.performClick();
        // The image stays disabled while the request is in flight. Waiting for it to be re-enabled
        // and for an event shows that the call finished and announced the change.
        waitFor(() -> image.isEnabled() && !events.isEmpty());
        assertTrue(events.get(0) instanceof PostChangedEvent);
        assertEquals("b1", new JSONObject(http("GET", "users/u1", "u1", null)).getJSONObject("primary_badge").getString("id"));
    }

    @Test
    public void organisationsJoinWithGetAndOpenTheirTickets() throws Exception {
        Activity tickets = feature("tickets", "Northwind Expo");
        // Tapping an organisation that has not been joined yet opens nothing. Only its Get button
        // joins it.
        assertNull(opened(tickets, "Northwind Expo"));
        Button get = ((View) find(screen(tickets), "Northwind Expo").getParent()).findViewById(R.id.get);
        get.performClick();
        waitFor(() -> shadowOf(tickets).peekNextStartedActivity() != null);
        Intent list = shadowOf(tickets).getNextStartedActivity();
        assertEquals(TMTicketsActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("o1", list.getStringExtra("organisation_id"));
        // After a successful join, the Get button hides itself and the row tap (next line) opens
        // the tickets list directly.
        assertEquals(View.GONE, get.getVisibility());
        assertEquals("o1", opened(tickets, "Northwind Expo").getStringExtra("organisation_id"));

        RecyclerView rows = tickets.findViewById(R.id.list);
        // Replaces the list with a single organisation whose join fails. org.json accepts the
        // unquoted keys and values used here.
        rows.setAdapter(new OrganisationAdapter(tickets, level, new OrganisationList(new JSONArray("[{id: gone, app_info: {app_name: Gone}}]"))));
        waitFor(() -> find(screen(tickets), "Gone") != null);
        Button failing = ((View) find(screen(tickets), "Gone").getParent()).findViewById(R.id.get);
        failing.performClick();
        // After a failed join, the button must come back visible and enabled so the user can
        // retry.
        waitFor(() -> failing.getVisibility() == View.VISIBLE && failing.isEnabled());
    }

    @Test
    public void ticketsListWithCountsFilterAndOpenOne() throws Exception {
        Activity tickets = start(new Intent(context(), TMTicketsActivity.class).putExtra("level", level).putExtra("organisation_id", "o1"), "Sam Lee");
        // Ticket categories with their counts, including a category with a zero count, along with
        // the holders' names.
        for (String shown : new String[]{"VIP", "1", "2", "Kim Park", "Standard", "0"}) {
            assertNotNull(shown, find(screen(tickets), shown));
        }
        ((EditText) tickets.findViewById(R.id.search)).setText("kim");
        waitFor(() -> find(screen(tickets), "Sam Lee") == null);
        assertNotNull(find(screen(tickets), "Kim Park"));
        ((EditText) tickets.findViewById(R.id.search)).setText(" ");
        waitFor(() -> find(screen(tickets), "Sam Lee") != null);
        Intent ticket = opened(tickets, "Sam Lee");
        assertEquals(TMTicketActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals("o1", ticket.getStringExtra("organisation_id"));
        // The ticket and its logs travel as JSON strings in separate extras.
        assertEquals("tk1", new JSONObject(ticket.getStringExtra("tm_ticket")).getString("id"));
        assertEquals("l1", new JSONArray(ticket.getStringExtra("tm_ticket_logs")).getJSONObject(0).getString("id"));
        // location_id must be present even when it is null, and the opened screen lists it next to
        // the other extras.
        assertTrue(ticket.hasExtra("location_id"));
        assertTrue(shows(ticket).contains("location_id: null\norganisation_id: o1\ntm_ticket: {"));
    }
}
