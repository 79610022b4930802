/*
 * Robolectric tests for the conversation list and chat screens, run against the test server that
 * AppTest provides, and for ConversationManager called directly. Screens are reached as a user
 * reaches them: profile feature, then "My conversations", then a row. Each step builds the
 * activity that the previous screen started. Failures are produced by pointing Plato's server URL
 * at a local address that gives no answer, and each block restores server.url() before going on.
 * Local unread counts and conversation selection go through ConversationManager and
 * ConversationSelectEvent on the default EventBus.
 */
package io.aida.plato.activities.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pnikosis.materialishprogress.ProgressWheel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import in.imagesgroup.mrf.R;
import io.aida.plato.AppTest;
import io.aida.plato.Plato;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.activities.posts.CommentsModalActivity;
import io.aida.plato.feature.Callback;
import io.aida.plato.feature.ConversationManager;
import io.aida.plato.model.Message;
import io.aida.plato.model.MessageList;

@Config(qualifiers = "w400dp-h2000dp")
public class ChatsTest extends AppTest {

    /** The list, opened from the screen the launcher opens for My Profile by a tap on "My conversations". */
    private ConversationsModalActivity openList() {
        FeatureModalActivity profile = Robolectric.buildActivity(FeatureModalActivity.class, new Intent(context(), FeatureModalActivity.class)
                .putExtra("level", level).putExtra("feature_id", "profile")).setup().get();
        waitForText(profile, "My conversations");
        tap(screen(profile), "My conversations");
        // Builds the list from the intent the profile screen started and waits for its first row.
        ConversationsModalActivity list = Robolectric.buildActivity(ConversationsModalActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        waitForText(list, "Sam Lee");
        return list;
    }

    /** The chat with Sam Lee, opened by a tap on its row. */
    private ConversationModalActivity openChat() {
        ConversationsModalActivity list = openList();
        tap(screen(list), "Sam Lee");
        ConversationModalActivity chat = Robolectric.buildActivity(ConversationModalActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        waitForText(chat, "Yes, front row.");
        return chat;
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.text)).setText(text);
        chat.findViewById(R.id.send).performClick();
    }

    private static JSONArray array(String json) throws Exception {
        return new JSONArray(json);
    }

    @Test
    public void listShowsTheUsersConversationsAndRetriesAfterAFailure() {
        ConversationsModalActivity list = openList();
        assertEquals("My conversations", list.getTitle().toString());
        // Each row shows its conversation's last message.
        assertTrue(texts(screen(list)).containsAll(List.of("At booth 12", "Welcome to Demo Summit")));
        RecyclerView rows = list.findViewById(R.id.list);
        View sam = row(list, "Sam Lee");
        // Binds Sam Lee's holder to the announcement's position. Its old message text must
        // disappear, so binding always resets every field.
        rows.getAdapter().bindViewHolder(rows.getChildViewHolder(sam), rows.getChildAdapterPosition(row(list, "Welcome to Demo Summit")));
        assertFalse(texts(sam).contains("At booth 12"));
        assertEquals(View.GONE, list.findViewById(R.id.loading_overlay).getVisibility());

        // Requests to this address fail, so the spinner shows first, then the retry overlay and an
        // error toast.
        Plato.setServerUrl("http://127.0.0.1:9/");
        ConversationsModalActivity failed = Robolectric.buildActivity(ConversationsModalActivity.class,
                new Intent(context(), ConversationsModalActivity.class).putExtra("level", level)).setup().get();
        assertTrue(((ProgressWheel) failed.findViewById(R.id.progress_wheel)).isSpinning());
        waitFor(() -> failed.findViewById(R.id.retry_overlay).getVisibility() == View.VISIBLE);
        waitFor(() -> "Messages could not be loaded".equals(ShadowToast.getTextOfLatestToast()));
        // Once the real server is back, retry reloads the list and hides the overlay.
        Plato.setServerUrl(server.url());
        failed.findViewById(R.id.retry).performClick();
        waitForText(failed, "Sam Lee");
        assertEquals(View.GONE, failed.findViewById(R.id.retry_overlay).getVisibility());
    }

    @Test
    public void rowTapsOpenTheChatOrTheAnnouncementsComments() throws Exception {
        ConversationsModalActivity list = openList();
        tap(screen(list), "Sam Lee");
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(ConversationModalActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("c1", chat.getStringExtra("conversation_id"));
        assertEquals("u2", new JSONObject(chat.getStringExtra("to_user")).getString("id"));
        // The level travels as a parcelable extra and must equal the test's level.
        assertEquals(level, chat.getParcelableExtra("level"));
        tap(screen(list), "Welcome to Demo Summit");
        // The announcement row opens the comments screen of its post, not a chat.
        waitForText(Robolectric.buildActivity(CommentsModalActivity.class, shadowOf(list).getNextStartedActivity()).setup().get(), "Is there a cloakroom?");
    }

    /** The unread badge of Sam Lee's row. */
    private static TextView unread(Activity list) {
        // The badge sits in the grandparent of the name view. This depends on the row layout.
        return ((View) find(screen(list), "Sam Lee").getParent().getParent()).findViewById(R.id.unread);
    }

    @Test
    public void selectEventRefreshesTheRowFromTheLocalStore() {
        ConversationsModalActivity list = openList();
        // An unread count of zero keeps the badge invisible but still in the layout.
        assertEquals(View.INVISIBLE, unread(list).getVisibility());
        // This only changes the local store. The select event below makes the row read it again.
        new ConversationManager(context(), level).incrementUnreadCount("c1");
        EventBus.getDefault().post(new ConversationSelectEvent("c1"));
        waitFor(() -> unread(list).getVisibility() == View.VISIBLE);
        assertEquals("1", unread(list).getText().toString());
    }

    @Test
    public void chatShowsMineRightTheirsLeftAndLaterLoadsOnlyNewerMessages() throws Exception {
        ConversationModalActivity chat = openChat();
        assertEquals("Sam Lee", chat.getTitle().toString());
        TextView mine = find(screen(chat), "Yes, front row.");
        TextView theirs = find(screen(chat), "Hi Alex, are you at the keynote?");
        // The sender decides the side: the user's own messages use the right-hand ids and the
        // other user's messages use the left-hand ids.
        assertEquals(R.id.message_right, mine.getId());
        assertEquals(R.id.message_left, theirs.getId());
        assertTrue(((TextView) ((View) mine.getParent()).findViewById(R.id.time_right)).getText().toString().endsWith("ago"));

        // A message from the other user a minute later than anything sent in this test run.
        http("POST", "conversations/c1/connect_messages", "u2", "text=Still+there%3F&created_at=" + (System.currentTimeMillis() / 1000 + 60));
        // An open event for the current conversation loads only messages newer than those shown,
        // so the existing message appears once.
        EventBus.getDefault().post(new ConversationOpenEvent("c1"));
        waitForText(chat, "Still there?");
        assertEquals(1, texts(screen(chat)).stream().filter("Yes, front row."::equals).count());

        // Starts a second conversation as u1. Opening it switches the screen over and drops the
        // first conversation's messages.
        String kim = new JSONObject(http("POST", "conversations", "u1", "to_user=u3&text=Hello+Kim")).getJSONObject("conversation").getString("id");
        EventBus.getDefault().post(new ConversationOpenEvent(kim));
        waitForText(chat, "Hello Kim");
        assertNull(find(screen(chat), "Yes, front row."));
    }

    @Test
    public void sendAppendsTheMessageIgnoresDoubleTapsAndReportsBlankOrFailedSends() throws Exception {
        ConversationModalActivity chat = openChat();
        // Text that is only spaces is rejected with a toast.
        send(chat, "  ");
        waitFor(() -> "Type a message".equals(ShadowToast.getTextOfLatestToast()));

        send(chat, "Hello there");
        // A second tap while the first send is running must not send again.
        chat.findViewById(R.id.send).performClick();
        waitForText(chat, "Hello there");
        assertEquals("", ((EditText) chat.findViewById(R.id.text)).getText().toString());
        // Counts occurrences by splitting on the quoted text: one occurrence gives two parts, so
        // the count is 1.
        assertEquals(1, http("GET", "conversations/c1/connect_messages", "u1", null).split("\"Hello there\"").length - 1);

        Plato.setServerUrl("http://127.0.0.1:9/");
        send(chat, "Lost");
        waitFor(() -> "Message could not be sent".equals(ShadowToast.getTextOfLatestToast()));
        Plato.setServerUrl(server.url());
        // After a failed send, the send button's alpha returns to fully opaque.
        assertEquals(1.0f, chat.findViewById(R.id.send).getAlpha(), 0f);
    }

    @Test
    public void firstMessageToSomeoneNewStartsTheConversationUsedFromThenOn() throws Exception {
        // There is no conversation_id extra, only the recipient, so the first send has to create
        // the conversation.
        Intent intent = new Intent(context(), ConversationModalActivity.class).putExtra("level", level)
                .putExtra("to_user", http("GET", "users/u3", "u1", null));
        ActivityController<ConversationModalActivity> controller = Robolectric.buildActivity(ConversationModalActivity.class, intent).setup();
        ConversationModalActivity chat = controller.get();
        assertEquals("Kim Park", chat.getTitle().toString());
        send(chat, "Hi Kim");
        waitForText(chat, "Hi Kim");
        send(chat, "Again");
        waitForText(chat, "Again");
        JSONArray all = array(http("GET", "conversations", "u1", null));
        List<String> withKim = new ArrayList<>();
        // Collects every conversation of u1 whose users include u3. Exactly one means the second
        // send reused the conversation the first send created.
        for (int i = 0; i < all.length(); i++) {
            if (String.valueOf(all.getJSONObject(i).opt("users")).contains("\"id\":\"u3\"")) withKim.add(all.getJSONObject(i).getString("id"));
        }
        assertEquals(1, withKim.size());
        Selected selected = new Selected();
        EventBus.getDefault().register(selected);
        // Resuming the screen posts a select event for the conversation it now holds.
        controller.pause().stop().restart().resume();
        EventBus.getDefault().unregister(selected);
        assertEquals(withKim, selected.ids);
        String messages = http("GET", "conversations/" + withKim.get(0) + "/connect_messages", "u1", null);
        assertTrue(messages.contains("Hi Kim") && messages.contains("Again"));
    }

    @Test
    public void muteToggleMutesTheConversationForThisUserOnlyAndTheIconShowsIt() throws Exception {
        ConversationModalActivity chat = openChat();
        ConversationFragment fragment = (ConversationFragment) chat.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The toolbar action starts with the unmuted icon.
        assertEquals(R.drawable.unmuted_black, chat.getActionItemId());
        // The icon view exists only after the options menu is built again.
        chat.invalidateOptionsMenu();
        waitFor(() -> chat.getIconView() != null);
        chat.getIconView().performClick();
        waitFor(() -> fragment.getMuteIconRes() == R.drawable.muted_black);
        assertEquals(1.0f, chat.getIconView().getAlpha(), 0f);
        // Muting is per user: u1 sees the conversation muted while u2 does not.
        assertTrue(http("GET", "conversations", "u1", null).contains("\"is_muted\":true"));
        assertTrue(http("GET", "conversations", "u2", null).contains("\"is_muted\":false"));
        // A request with no user gets no conversation c1.
        assertFalse(http("GET", "conversations", null, null).contains("\"c1\""));
    }

    /** Notes the ids of ConversationSelectEvents. */
    public static class Selected {
        final List<String> ids = new ArrayList<>();

        public void onEvent(ConversationSelectEvent event) {
            ids.add(event.getConversationId());
        }
    }

    @Test
    public void openingMarksReadAndAnInactiveRecipientGetsTheShareHint() throws Exception {
        ConversationManager manager = new ConversationManager(context(), level);
        manager.incrementUnreadCount("c1");
        // Waits until the local store shows one unread message, so the reset below is really
        // tested.
        waitFor(() -> manager.getConversation("c1") != null && manager.getConversation("c1").getUnreadCount() == 1);
        Selected selected = new Selected();
        EventBus.getDefault().register(selected);
        ConversationModalActivity chat = openChat();
        EventBus.getDefault().unregister(selected);
        assertTrue(selected.ids.contains("c1"));
        // Opening the chat selects it and clears its unread count.
        assertEquals(0, manager.getConversation("c1").getUnreadCount());
        // A recipient who is active gets no invite hint.
        assertEquals(View.GONE, chat.findViewById(R.id.logged_out_user_instructions).getVisibility());

        Intent intent = new Intent(context(), ConversationModalActivity.class).putExtra("level", level)
                .putExtra("to_user", http("GET", "users/u3", "u1", null));
        ConversationModalActivity kim = Robolectric.buildActivity(ConversationModalActivity.class, intent).setup().get();
        // For a recipient who has not joined, the hint opens a share intent with an invite text.
        tap(screen(kim), "This person hasn't joined yet. Tap to invite them.");
        Intent share = shadowOf(kim).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Share the app: https://example.org/demo-summit", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void managerCallsKeepTheLocalStoreAndNeedASignedInUserToSend() {
        ConversationManager manager = new ConversationManager(context(), level);
        // A fresh manager starts with an empty local store.
        assertTrue(manager.getConversations().isEmpty());
        assertEquals(null, manager.getConversation("c1"));
        List<MessageList> newer = new ArrayList<>();
        // Called with an empty string and a timestamp. The returned list starts with the
        // conversation's first message.
        manager.loadMessages("c1", "", "1717232401", new Callback<MessageList>() {
            @Override
            public void onSuccess(MessageList data) {
                newer.add(data);
            }
        });
        waitFor(() -> !newer.isEmpty());
        assertEquals("Yes, front row.", newer.get(0).get(0).getText());
        // A callback that overrides nothing is enough to fill the local store.
        manager.loadConversations(new Callback<>() {});
        waitFor(() -> manager.getConversation("c1") != null);
        assertEquals("c1", manager.getConversations().findByUser("u2").getId());
        manager.incrementUnreadCount("c1");
        manager.markRead("c1");
        assertEquals(0, manager.getConversation("c1").getUnreadCount());

        // Clearing the session preferences signs the user out.
        context().getSharedPreferences("session_demo", 0).edit().clear().commit();
        boolean[] failed = new boolean[3];
        manager.sendMessage("x", "c1", new Callback<Message>() {
            @Override
            public void onFailure() {
                failed[0] = true;
            }
        });
        manager.sendToUser("x", "u2", new Callback<String>() {
            @Override
            public void onFailure() {
                failed[1] = true;
            }
        });
        manager.setMuted("c1", true, new Callback<String>() {
            @Override
            public void onFailure() {
                failed[2] = true;
            }
        });
        // Checked right after the calls with no wait, so each failure callback must run before its
        // call returns.
        assertTrue(failed[0] && failed[1] && failed[2]);
    }
}
