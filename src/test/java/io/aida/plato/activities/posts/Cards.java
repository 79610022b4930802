/*
 * Base for the forum and timeline card tests. It counts the bus events posted during a test,
 * launches screens with the test's level, and reads back the server's copy of a post and the
 * screen a tap launched. JUnit's before and after hooks bracket registration around each test, so
 * every test's event count starts at zero.
 */
package io.aida.plato.activities.posts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import io.aida.plato.AppTest;
import io.aida.plato.activities.navigation.FeatureModalActivity;

/** Base of the card tests: the events posted on the bus, and screens and cards as a user reaches them (a tall screen shows every row). */
@Config(qualifiers = "h4000dp")
public abstract class Cards extends AppTest {
    /**
     * The onEvent methods fill this in arrival order, and tests assert its size or read an entry
     * by index.
     */
    final List<Object> events = new ArrayList<>();

    /**
     * EventBus delivers to public methods named onEvent by the posted type, so only these two
     * event types are counted.
     */
    public void onEvent(PostChangedEvent event) {
        events.add(event);
    }

    public void onEvent(ActionEvent event) {
        events.add(event);
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    <A extends Activity> ActivityController<A> start(Class<A> type, Intent intent) {
        // If a captured intent names a different class, the test fails here, so starting a screen
        // from a tap's intent also checks which screen the tap opened.
        if (intent.getComponent() != null) assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent.setClass(context(), type).putExtra("level", level)).setup();
    }

    /** The list screen the launcher opens for the feature, once it shows the text. */
    ActivityController<FeatureModalActivity> open(String id, String shows) {
        ActivityController<FeatureModalActivity> screen = start(FeatureModalActivity.class, new Intent().putExtra("feature_id", id));
        waitFor(() -> find(screen(screen.get()), shows) != null);
        return screen;
    }

    FeatureModalActivity feature(String id, String shows) {
        return open(id, shows).get();
    }

    /** Leaves the screen and comes back to it. */
    static void comeBack(ActivityController<?> screen) {
        screen.pause().stop().restart().start().resume();
    }

    static JSONObject item(String list, String id) throws Exception {
        // Fetches the list as "u1" and fails with the missing id as the message, so a test can
        // check server state apart from what the app shows.
        JSONArray items = new JSONArray(http("GET", list, "u1", null));
        for (int i = 0; i < items.length(); i++) if (items.getJSONObject(i).getString("id").equals(id)) return items.getJSONObject(i);
        throw new AssertionError(id);
    }

    static String opened(Activity host, View tapped) {
        tapped.performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each call reports one
        // launch and calls must follow the order of the taps.
        Intent next = shadowOf(host).getNextStartedActivity();
        // For an explicit intent this keeps the text after the last dot, so
        // io.aida.plato.activities.posts.CommentsModalActivity becomes CommentsModalActivity. For
        // an implicit intent it returns the action and data joined by a space.
        return next.getComponent() == null ? next.getAction() + " " + next.getData()
                : next.getComponent().getClassName().replaceAll(".*\\.", "");
    }
}
