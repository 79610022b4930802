package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.activities.splash.SplashActivity;
import io.aida.plato.feature.AppSession;

public class LauncherTest extends AppTest {

    @Test
    public void launcherListsTheEventsFeaturesAndOpensOne() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> texts(splash.getWindow().getDecorView()).contains("Polls"));
        assertTrue(texts(splash.getWindow().getDecorView()).contains("My Profile"));
        assertEquals("u1", new AppSession(splash, level).getCurrentUser().getId());
        ListView menu = (ListView) ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        menu.performItemClick(null, 0, 0);
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(FeatureModalActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("profile", opened.getStringExtra("feature_id"));
    }
}
