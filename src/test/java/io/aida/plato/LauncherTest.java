/*
 * Drives the launcher from the signed-in start that AppTest prepares. One test checks the feature
 * menu and what its first entry opens; the other walks from Agenda into a session and checks the
 * toasts for a blank question and for one that cannot be sent.
 */
package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.imagesgroup.mrf.R;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.activities.splash.SplashActivity;
import io.aida.plato.feature.AppSession;

public class LauncherTest extends AppTest {

    private static SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The menu fills in after loading, so the launch waits until the Polls entry shows.
        waitForText(splash, "Polls");
        return splash;
    }

    /** Taps the list row showing text and starts the screen it opens, once it shows shows. */
    private static Activity pick(Activity from, String text, String shows) throws Exception {
        TextView row = find(screen(from), text);
        // The found text view must be a direct child of a ListView, whose position for it is
        // looked up here.
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        // Robolectric records started activities instead of running them, so the next screen is
        // built here from that Intent, extras included.
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        waitForText(screen, shows);
        return screen;
    }

    @Test
    public void launcherListsTheFeaturesWithAScreenAndOpensOne() {
        SplashActivity splash = launch();
        // The menu is the first view set as the activity's content.
        ListView menu = (ListView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) names.add(menu.getItemAtPosition(i));
        assertEquals(Arrays.asList("My Profile", "Timeline", "Forum", "Polls", "Agenda", "Surveys", "Challenges", "My Contacts", "Tickets"), names);
        // u1 is the user that setup loaded into the session.
        assertEquals("u1", new AppSession(splash, level).getCurrentUser().getId());
        // Position 0 is My Profile; a null view is enough for the click to start its screen.
        menu.performItemClick(null, 0, 0);
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(FeatureModalActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("profile", opened.getStringExtra("feature_id"));
    }

    @Test
    public void askingABlankOrUnsentQuestionSaysWhy() throws Exception {
        Activity agenda = pick(launch(), "Agenda", "Keynote: Events that work");
        Activity session = pick(agenda, "Keynote: Events that work", "Will there be a recording?");
        tap(screen(session), "Ask");
        // Waiting is needed because Toaster posts the message to the main looper instead of
        // showing it at once.
        waitFor(() -> "Type a question to ask".equals(ShadowToast.getTextOfLatestToast()));
        // The question field is the second-last child of the content view.
        ViewGroup content = session.findViewById(R.id.content);
        ((EditText) content.getChildAt(content.getChildCount() - 2)).setText("Is there a break?");
        // A server path the app cannot send to makes the next Ask fail, which the toast checked
        // next confirms.
        Plato.setServerUrl(server.url() + "nowhere/");
        tap(screen(session), "Ask");
        waitFor(() -> "The question could not be sent".equals(ShadowToast.getTextOfLatestToast()));
    }
}
