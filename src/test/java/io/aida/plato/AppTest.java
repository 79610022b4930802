package io.aida.plato;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.squareup.picasso.PicassoProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.aida.plato.feature.AppSession;
import io.aida.plato.feature.Callback;
import io.aida.plato.model.User;
import io.aida.plato.network.DocumentDownloader;
import stubs.server.StubServer;

/** Base of the app's tests: the stub server for the class, Picasso's provider, and the demo level's config and user loaded as the launcher loads them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;
    protected final Level level = new Level("demo");

    @BeforeClass
    public static void startServer() throws java.io.IOException {
        server = StubServer.start(0);
        System.setProperty("plato.server_url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        boolean[] done = new boolean[2];
        DocumentDownloader.with(context(), level, null).send(level.createUrl("config"), new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                level.configRepository(context()).save(data);
                done[0] = true;
            }
        }, s -> s);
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
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The texts of the shown text views under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
