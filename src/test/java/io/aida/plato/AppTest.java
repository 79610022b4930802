/*
 * Each test class gets one stub server on a free port, and before every test the demo config is
 * fetched and the user is loaded. The static helpers drive screens as a user would: waitFor pumps
 * the main looper, find and texts walk the view tree, tap and row climb from a found text to its
 * clickable view or list row, and http calls the server directly.
 */
package io.aida.plato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.aida.plato.feature.AppSession;
import io.aida.plato.feature.Callback;
import io.aida.plato.model.User;
import io.aida.plato.network.DocumentDownloader;
import stubs.server.StubServer;

/** Base of the app's tests: the stub server for the class, Picasso's provider, and the demo level's config and user loaded as the launcher loads them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static and shared by every test in the class: started once before them and stopped after
     * them.
     */
    protected static StubServer server;
    protected final Level level = new Level("demo");

    @BeforeClass
    public static void startServer() throws java.io.IOException {
        // Port 0 lets the system pick a free port, so no fixed port can clash.
        server = StubServer.start(0);
        // The URL is published as a system property before any test in the class starts.
        System.setProperty("plato.server_url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() throws ReflectiveOperationException {
        // Registers Picasso's content provider, which Picasso.get() relies on for its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Each test is a new app process, as on a device: FileProvider's static cache would keep the last test's folders.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // The flags are array elements because the anonymous callbacks cannot assign to outside
        // locals; only the array's contents can change.
        boolean[] done = new boolean[2];
        DocumentDownloader.with(context(), level, null).send(level.createUrl("config"), new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                // The fetched config text goes into the level's config repository, where readers
                // such as Translator load it.
                level.configRepository(context()).save(data);
                done[0] = true;
            }
        }, s -> s);
        // The user is loaded only after the config is saved, because waitFor blocks until then.
        waitFor(() -> done[0]);
        new AppSession(context(), level).loadUser(new Callback<User>() {
            @Override
            public void onSuccess(User data) {
                done[1] = true;
            }
        });
        waitFor(() -> done[1]);
    }

    protected static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        // Example: a condition that never holds throws after 20000 ms; one that already holds
        // returns at once without idling.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            // Runs every task posted to the main looper, such as Toaster messages and callbacks,
            // on this test thread.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The pause gives work on other threads, such as server calls, time to finish
                // between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A stub server call as a user ("" answers on error); form is url-encoded. */
    public static String http(String method, String path, String user, String form) throws IOException {
        // Example: path "config" gives <server url>levels/demo/config.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "levels/demo/" + path).openConnection();
        c.setRequestMethod(method);
        if (user != null) c.setRequestProperty("X-User-Id", user);
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The shown text view with this text, or null. */
    public static TextView find(View root, String text) {
        // Returning at any view that is not visible skips its whole subtree, so text under a
        // hidden parent is not found.
        if (root.getVisibility() != View.VISIBLE) return null;
        // Edit fields are skipped, so typed input never counts; the match is exact, with no
        // trimming or case folding.
        if (root instanceof TextView && !(root instanceof EditText) && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                // The search is depth-first in child order, and the first match wins.
                TextView found = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the shown text (or the row holding it), as a user does. */
    public static void tap(View root, String text) {
        // Climbs from the text view to the nearest ancestor that has a click listener, so tapping
        // a row's label clicks the row; the text must be shown first.
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** The list row showing the text. */
    public static View row(Activity screen, String text) {
        // Stops at the RecyclerView's direct child, which is the row's item view.
        View view = find(screen(screen), text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    public static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    public static void waitForText(Activity activity, String text) {
        waitFor(() -> find(screen(activity), text) != null);
    }

    /** The texts of the shown text views under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        // Unlike find, edit fields with text are included; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
