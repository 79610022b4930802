/*
 * Robolectric tests for user profiles and contacts, run against AppTest's test server. Profiles
 * are opened with a user's JSON as the extra, as a timeline avatar opens them. Contacts are opened
 * from the contacts feature list. The tests check which cards show for the given permissions and
 * data, which intents taps start, badge giving, saving contacts with category, notes and tags, and
 * rebinding on PostChangedEvent. Network failures are produced by pointing Plato's server URL at
 * an address that gives no answer, and then restoring server.url().
 */
package io.aida.plato.activities.connects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import de.greenrobot.event.EventBus;
import in.imagesgroup.mrf.R;
import io.aida.plato.AppTest;
import io.aida.plato.Plato;
import io.aida.plato.activities.challenges.ChallengesTest;
import io.aida.plato.activities.chats.ConversationModalActivity;
import io.aida.plato.activities.event_calendars.SlotAdapter;
import io.aida.plato.activities.my_calendar.SelectSlotModalActivity;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.activities.posts.PostChangedEvent;
import io.aida.plato.feature.Callback;
import io.aida.plato.feature.ContactDataLoader;
import io.aida.plato.feature.ContactRepository;
import io.aida.plato.feature.ConversationManager;
import io.aida.plato.model.ContactEntry;
import io.aida.plato.model.User;

public class ProfilesTest extends AppTest {

    /** A user's profile, opened as a timeline card's author avatar opens it. */
    private UserModalActivity profile(String userJson) {
        // The user JSON string is passed as given. Tests edit it to hide cards.
        return Robolectric.buildActivity(UserModalActivity.class, new Intent(context(), UserModalActivity.class)
                .putExtra("level", level).putExtra("user", userJson)).setup().get();
    }

    /** A contact, opened by a tap on the name in the screen the launcher opens for My Contacts. */
    private FeatureItemModalActivity contact(String name) {
        FeatureModalActivity contacts = Robolectric.buildActivity(FeatureModalActivity.class, new Intent(context(), FeatureModalActivity.class)
                .putExtra("level", level).putExtra("feature_id", "contacts")).setup().get();
        waitForText(contacts, name);
        TextView row = find(screen(contacts), name);
        ListView names = (ListView) row.getParent();
        // An item click on the list, not a view click, runs the list's listener.
        names.performItemClick(row, names.getPositionForView(row), 0);
        // Builds the contact screen from the intent the list started and waits until it shows the
        // name.
        FeatureItemModalActivity item = Robolectric.buildActivity(FeatureItemModalActivity.class, started(contacts)).setup().get();
        waitForText(item, name);
        return item;
    }

    private static int shown(Activity a, int id) {
        // Returns the visibility of the view with that id.
        return a.findViewById(id).getVisibility();
    }

    private static int rows(Activity a, int id) {
        // Counts the rows of the adapter behind the RecyclerView with that id.
        return ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount();
    }

    private static Intent started(Activity a) {
        // Returns the next started intent, or null if nothing was started.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void profileShowsPermittedCardsBadgesSlotsAndStanding() throws Exception {
        UserModalActivity full = profile(http("GET", "users/u1", "u1", null));
        for (String text : new String[]{"Alex Morgan", "Here all day", "Product Lead", "Northwind", "+1 555 0101",
                "alex@example.org", "+1 555 0100", "Builds event apps.", "Gold"}) {
            assertTrue(text, find(screen(full), text) != null);
        }
        assertEquals(1, rows(full, R.id.badge_list));
        assertEquals(1, rows(full, R.id.sessions_list));
        // The meeting slots list gets exactly one item decoration.
        assertEquals(1, ((RecyclerView) full.findViewById(R.id.sessions_list)).getItemDecorationCount());
        assertEquals(View.VISIBLE, shown(full, R.id.standing_container));

        JSONObject user = new JSONObject(http("GET", "users/u1", "u1", null));
        // Hiding the phone through permissions, emptying the badges and slots, and removing the
        // assistant phone and standing must hide every matching card.
        user.getJSONObject("permissions").put("show_phone", false);
        user.put("badges", new JSONArray()).put("meeting_slots", new JSONArray()).remove("assistant_phone");
        user.remove("standing");
        UserModalActivity bare = profile(user.toString());
        for (int card : new int[]{R.id.phone_card, R.id.assistant_phone_card, R.id.badge_card, R.id.sessions_card, R.id.standing_container}) {
            assertEquals(View.GONE, shown(bare, card));
        }
        // The email card stays, because its permission was not changed.
        assertEquals(View.VISIBLE, shown(bare, R.id.email_card));
    }

    @Test
    @Config(qualifiers = "h4000dp")
    public void anAuthorsProfileFromTheTimelineListsTheirMeetingSlotsByDay() throws Exception {
        Activity timeline = ChallengesTest.start(new Intent(context(), FeatureModalActivity.class)
                .putExtra("level", level).putExtra("feature_id", "timeline"), "Keynote");
        View card = find(screen(timeline), "Keynote");
        while (card.findViewById(R.id.logo_container) == null) card = (View) card.getParent();
        card.findViewById(R.id.logo_container).performClick();
        Activity sam = ChallengesTest.start(started(timeline), "Sam Lee");
        SlotAdapter slots = (SlotAdapter) ((RecyclerView) sam.findViewById(R.id.sessions_list)).getAdapter();
        assertEquals(3, slots.getItemCount());
        // The first two slots share a day header and the third starts a new day.
        assertEquals(slots.getHeaderId(0), slots.getHeaderId(1));
        assertNotEquals(slots.getHeaderId(1), slots.getHeaderId(2));
    }

    @Test
    public void phoneTapsDialAndEmailTapSendsMail() throws Exception {
        UserModalActivity p = profile(http("GET", "users/u1", "u1", null));
        p.findViewById(R.id.phone_card).performClick();
        Intent dial = started(p);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent's URI is "tel:" followed by the phone text exactly as shown.
        assertEquals("tel:+1 555 0101", dial.getDataString());
        p.findViewById(R.id.assistant_phone_card).performClick();
        assertEquals("tel:+1 555 0100", started(p).getDataString());
        p.findViewById(R.id.email_card).performClick();
        Intent mail = started(p);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail intent uses the RFC 822 message type with the address in EXTRA_EMAIL.
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"alex@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void meetingAndChatCardsOpenTheirScreensForASignedInUser() throws Exception {
        UserModalActivity p = profile(http("GET", "users/u2", "u1", null));
        p.findViewById(R.id.request_meeting_card).performClick();
        Intent meeting = started(p);
        assertEquals(SelectSlotModalActivity.class.getName(), meeting.getComponent().getClassName());
        assertEquals("u2", new JSONObject(meeting.getStringExtra("user")).getString("id"));
        SelectSlotModalActivity slots = Robolectric.buildActivity(SelectSlotModalActivity.class, meeting).setup().get();
        assertTrue(String.join(" ", texts(screen(slots))).contains("Sam Lee"));

        p.findViewById(R.id.chat_card).performClick();
        Intent chat = started(p);
        assertEquals(ConversationModalActivity.class.getName(), chat.getComponent().getClassName());
        // Before conversations are loaded, the chat intent has no conversation id.
        assertNull(chat.getStringExtra("conversation_id"));
        ConversationManager manager = new ConversationManager(context(), level);
        // Once the manager has c1 locally, the chat card passes its id along with the user.
        manager.loadConversations(new Callback<>() {});
        waitFor(() -> manager.getConversation("c1") != null);
        p.findViewById(R.id.chat_card).performClick();
        chat = started(p);
        assertEquals("c1", chat.getStringExtra("conversation_id"));
        assertEquals("u2", new JSONObject(chat.getStringExtra("to_user")).getString("id"));

        // When signed out, both cards start nothing.
        context().getSharedPreferences("session_demo", 0).edit().clear().commit();
        p.findViewById(R.id.request_meeting_card).performClick();
        p.findViewById(R.id.chat_card).performClick();
        assertNull(started(p));
    }

    @Test
    public void avatarTapShowsTheImageFullScreen() throws Exception {
        UserModalActivity p = profile(http("GET", "users/u1", "u1", null));
        p.findViewById(R.id.profile_image).performClick();
        Intent image = started(p);
        assertEquals(ShowImageModalActivity.class.getName(), image.getComponent().getClassName());
        // The image URL is the server URL followed by the avatar's path.
        assertEquals(server.url() + "files/u1.png", image.getStringExtra("url"));
        ShowImageModalActivity shown = Robolectric.buildActivity(ShowImageModalActivity.class, image).setup().get();
        // Picasso hands results over in batches 200 ms apart on the emulated clock.
        waitFor(() -> {
            // Idling 300 ms each pass goes past one 200 ms batch, so each poll can deliver a
            // result.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return ((ImageView) shown.findViewById(R.id.image)).getDrawable() != null;
        });
    }

    @Test
    public void badgeStripOpensTheBadgePanelAndCloseHidesIt() throws Exception {
        UserModalActivity p = profile(http("GET", "users/u1", "u1", null));
        p.findViewById(R.id.badge_click_view).performClick();
        assertEquals(View.VISIBLE, shown(p, R.id.badges_view));
        waitForText(p, "Speaker");
        assertEquals(1, rows(p, R.id.list));
        p.findViewById(R.id.close_view).performClick();
        // Close also hides the mask behind the panel.
        assertEquals(View.GONE, shown(p, R.id.badges_view));
        assertEquals(View.GONE, shown(p, R.id.mask));
    }

    @Test
    public void assigningABadgeStoresItAndRebindsTheProfile() throws Exception {
        // Users cannot give a badge to themselves, so their own profile hides the assign card.
        assertEquals(View.GONE, shown(profile(http("GET", "users/u1", "u1", null)), R.id.assign_badge_card));
        UserModalActivity p = profile(http("GET", "users/u3", "u1", null));
        assertEquals(View.VISIBLE, shown(p, R.id.assign_badge_card));
        assertEquals(View.GONE, shown(p, R.id.badge_card));
        p.findViewById(R.id.assign_badge_card).performClick();
        waitForText(p, "Networker");
        assertEquals(3, rows(p, R.id.list));
        tap(screen(p), "Networker");
        // Picking a badge opens a dialog for a comment. The positive button sends it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment)).setText("Met everyone");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Badge given".equals(ShadowToast.getTextOfLatestToast()));
        // The profile is bound again with the new badge, so the badge card appears.
        waitFor(() -> shown(p, R.id.badge_card) == View.VISIBLE);
        // The comment is stored on the server with the badge.
        assertTrue(http("GET", "users/u3", "u1", null).contains("Met everyone"));

        Plato.setServerUrl("http://127.0.0.1:9/");
        p.findViewById(R.id.assign_badge_card).performClick();
        waitFor(() -> "Loading badges failed, please try again".equals(ShadowToast.getTextOfLatestToast()));
        Plato.setServerUrl(server.url());
        // When loading badges fails, the toast shows and the loading overlay is hidden again.
        assertEquals(View.GONE, shown(p, R.id.loading_overlay));
    }

    @Test
    public void addContactSavesCategoryNotesAndPickedTagsWhichShowAndStayWhenOpenedAgain() {
        FeatureItemModalActivity item = contact("Kim Park");
        // Waits for the contact data to be cached before tapping, so the taps work on loaded data.
        waitFor(() -> new ContactDataLoader(context(), "contacts", level).cached() != null);
        item.findViewById(R.id.warm_container).performClick();
        ((EditText) item.findViewById(R.id.notes)).setText("Met at lunch");
        // For a new contact, the add button first shows the tag picker and does not save.
        item.findViewById(R.id.add_btn).performClick();
        assertEquals(View.VISIBLE, shown(item, R.id.select_tag_container));
        waitForText(item, "Partner");
        assertEquals(4, rows(item, R.id.tags_list));
        tap(screen(item), "Partner");
        item.findViewById(R.id.save_with_tags).performClick();
        waitFor(() -> "Contact saved".equals(ShadowToast.getTextOfLatestToast()));
        // Saving with tags shows a toast and closes the contact.
        assertTrue(item.isFinishing());
        ContactEntry saved = new ContactRepository(context(), "contacts", level).find("u3");
        assertEquals(ContactEntry.warmCategory, saved.getCategory());
        assertEquals("Met at lunch", saved.getNotes());
        // Tags are stored as a JSON array of names.
        assertEquals("[\"Partner\"]", saved.getTags().toString());

        FeatureItemModalActivity again = contact("Kim Park");
        assertEquals("Met at lunch", ((EditText) again.findViewById(R.id.notes)).getText().toString());
        // Reopening shows the stored notes, the highlighted warm category and the tag.
        assertEquals(Color.parseColor("#f5f5f5"), ((TextView) again.findViewById(R.id.warm_text)).getCurrentTextColor());
        assertTrue(find(again.findViewById(R.id.badge_list), "Partner") != null);
        again.findViewById(R.id.add_btn).performClick();
        // For a saved contact, add saves at once with no tag picker, and keeps the notes and
        // category.
        assertEquals(View.GONE, shown(again, R.id.select_tag_container));
        assertTrue(again.isFinishing());
        saved = new ContactRepository(context(), "contacts", level).find("u3");
        assertEquals("Met at lunch", saved.getNotes());
        assertEquals(ContactEntry.warmCategory, saved.getCategory());
    }

    @Test
    public void aChangedUserRebindsTheOpenProfileAndContact() throws Exception {
        String json = http("GET", "users/u2", "u1", null);
        UserModalActivity p = profile(json);
        FeatureItemModalActivity c = contact("Sam Lee");
        // An event for another user id must leave both screens unchanged.
        EventBus.getDefault().post(new PostChangedEvent(new JSONObject(json).put("id", "u9").put("name", "Other").toString(), User.eventType()));
        // An event for the same id with a new name rebinds the open profile and contact.
        EventBus.getDefault().post(new PostChangedEvent(new JSONObject(json).put("name", "Sam Lee-Park").toString(), User.eventType()));
        assertTrue(find(screen(p), "Sam Lee-Park") != null && find(screen(c), "Sam Lee-Park") != null);
        assertFalse(texts(screen(p)).contains("Other") || texts(screen(c)).contains("Other"));
    }
}
