package io.aida.plato;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import io.aida.plato.activities.chats.ConversationModalActivity;
import io.aida.plato.activities.chats.ConversationsModalActivity;
import io.aida.plato.activities.connects.ShowImageModalActivity;
import io.aida.plato.activities.connects.UserModalActivity;
import io.aida.plato.activities.posts.PostModalActivity;
import io.aida.plato.activities.posts.PostPrivateMessageActivity;

/** Each first-commit screen opens with the extras its launchers put and shows what they name. */
public class ScreensTest extends AppTest {

    private <A extends Activity> List<String> open(Class<A> type, Intent intent, String expected) {
        intent.setClass(context(), type).putExtra("level", level);
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        View screen = activity.getWindow().getDecorView();
        if (expected != null) waitFor(() -> String.join("|", texts(screen)).contains(expected));
        return texts(screen);
    }

    @Test
    public void conversationScreensShowTheChat() throws Exception {
        open(ConversationsModalActivity.class, new Intent(), "Sam Lee");
        String message = new org.json.JSONArray(http("GET", "conversations/c1/connect_messages", null, null)).getJSONObject(0).getString("text");
        open(ConversationModalActivity.class, new Intent().putExtra("conversation_id", "c1")
                .putExtra("to_user", http("GET", "users/u2", null, null)), message);
    }

    @Test
    public void userAndImageScreensShowTheirExtras() throws Exception {
        open(UserModalActivity.class, new Intent().putExtra("user", http("GET", "users/u2", null, null)), "Sam Lee");
        Intent image = new Intent().putExtra("url", server.url() + "files/u2.png");
        assertNotNull(open(ShowImageModalActivity.class, image, null));
    }

    @Test
    public void postScreensOpen() {
        open(PostModalActivity.class, new Intent().putExtra("item_id", "p1").putExtra("feature_id", "timeline"),
                "The keynote starts in the main hall at 9:00.");
        assertTrue(open(PostPrivateMessageActivity.class, new Intent(), null) != null);
    }
}
