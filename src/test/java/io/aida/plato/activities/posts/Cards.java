package io.aida.plato.activities.posts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import in.imagesgroup.mrf.R;
import io.aida.plato.AppTest;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.components.lists.ComponentItem;
import io.aida.plato.components.lists.TimelineItemHolder;
import io.aida.plato.model.TimelineItem;
import io.aida.plato.ui.common.ThemeHelper;

/** Base of the card tests: the events posted on the bus, and screens and cards as a user reaches them. */
public abstract class Cards extends AppTest {
    final List<Object> events = new ArrayList<>();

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
        return Robolectric.buildActivity(type, intent.setClass(context(), type).putExtra("level", level)).setup();
    }

    FeatureModalActivity feature(String id, String shows) {
        FeatureModalActivity screen = start(FeatureModalActivity.class, new Intent().putExtra("feature_id", id)).get();
        waitFor(() -> find(screen(screen), shows) != null);
        return screen;
    }

    /** The list row showing the text. */
    static View row(Activity screen, String text) {
        View view = find(screen(screen), text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** A timeline card for the item JSON, hosted by the screen (with its bottom sheet). */
    TimelineItemHolder<ComponentItem> card(Activity screen, JSONObject item) {
        View view = LayoutInflater.from(screen).inflate(R.layout.timeline_card, null);
        TimelineItemHolder<ComponentItem> holder = new TimelineItemHolder<>(view, level, screen, new ThemeHelper(screen, level),
                true, false, true, true, true, screen.findViewById(R.id.bottom_sheet));
        holder.resetViews();
        holder.bind(1, TimelineItem.from(item));
        return holder;
    }

    static JSONObject item(String list, String id) throws Exception {
        JSONArray items = new JSONArray(http("GET", list, "u1", null));
        for (int i = 0; i < items.length(); i++) if (items.getJSONObject(i).getString("id").equals(id)) return items.getJSONObject(i);
        throw new AssertionError(id);
    }

    static String opened(Activity host, View tapped) {
        tapped.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        return next.getComponent() == null ? next.getAction() + " " + next.getData()
                : next.getComponent().getClassName().replaceAll(".*\\.", "");
    }
}
