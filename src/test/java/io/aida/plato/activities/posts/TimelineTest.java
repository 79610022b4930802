package io.aida.plato.activities.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import de.greenrobot.event.EventBus;
import in.imagesgroup.mrf.R;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.activities.polls.PollAdapter;
import io.aida.plato.components.lists.AdapterListener;
import io.aida.plato.components.lists.ComponentItem;
import io.aida.plato.components.lists.TimelineItemHolder;
import io.aida.plato.feature.PostController;
import io.aida.plato.model.Poll;
import io.aida.plato.model.PollList;

/** Timeline cards, the filterable list and the single-post screen, reached as a user reaches them (issue 5). */
public class TimelineTest extends Cards {
    @Test
    public void cardsBindEveryItemType() throws Exception {
        FeatureModalActivity screen = feature("timeline", "Keynote");
        assertTrue(texts(row(screen, "Keynote")).containsAll(Arrays.asList("Keynote",
                "The keynote starts in the main hall at 9:00.", "2", "1", "Kim Park likes this")));
        View note = card(screen, item("notifications", "n1")).itemView;
        assertTrue(texts(note).containsAll(Arrays.asList("Room change", "Update", "Map")));
        assertEquals(View.VISIBLE, note.findViewById(R.id.pin_image).getVisibility());
        assertTrue(texts(card(screen, item("features/polls/polls", "pl1")).itemView).contains("Vote now"));
        assertTrue(texts(card(screen, item("features/polls/polls", "pl2")).itemView).contains("Closed"));
        View insta = card(screen, item("features/timeline/posts", "p3")).itemView;
        assertTrue(texts(insta).contains("via Instagram"));
        assertEquals(View.VISIBLE, insta.findViewById(R.id.delete).getVisibility());
        JSONObject tweet = new JSONObject().put("id", "t1").put("type", "Tweet").put("title", "@demo").put("feature_id", "timeline");
        assertTrue(texts(card(screen, tweet).itemView).contains("via Twitter"));
        JSONObject news = new JSONObject().put("id", "a1").put("type", "Announcement").put("text", "Doors open").put("comments_count", 3);
        assertTrue(texts(card(screen, news).itemView).containsAll(Arrays.asList("Doors open", "3")));
        assertTrue(texts(card(screen, new JSONObject().put("type", "Profile")).itemView).contains("Alex Morgan"));
    }

    @Test
    public void cardTapsOpenTheirScreens() throws Exception {
        FeatureModalActivity screen = feature("timeline", "Keynote");
        assertEquals("TimelineItemModalActivity", opened(screen, row(screen, "Keynote")));
        TimelineItemHolder<ComponentItem> post = card(screen, item("features/timeline/posts", "p1"));
        assertEquals("CommentsModalActivity", opened(screen, post.itemView.findViewById(R.id.comment)));
        assertEquals("LikesModalActivity", opened(screen, post.itemView.findViewById(R.id.likers_text)));
        assertEquals("UserModalActivity", opened(screen, post.itemView.findViewById(R.id.logo_container)));
        View own = card(screen, item("features/timeline/posts", "p2")).itemView;
        assertEquals("FeatureModalActivity", opened(screen, own.findViewById(R.id.logo_container)));
        assertEquals("FeatureItemModalActivity", opened(screen, card(screen, item("features/polls/polls", "pl1")).itemView));
        View note = card(screen, item("notifications", "n1")).itemView;
        assertEquals("FeatureModalActivity", opened(screen, note));
        assertEquals("android.intent.action.VIEW http://example.org/map", opened(screen, note.findViewById(R.id.action_button)));
        TimelineItemModalActivity detail = start(TimelineItemModalActivity.class, new Intent()
                .putExtra("data", item("features/timeline/posts", "p2").toString()).putExtra("type", "Post")).get();
        assertEquals("ShowImageModalActivity", opened(detail, detail.findViewById(R.id.content_image)));
    }

    @Test
    public void likeAndShareAPost() {
        FeatureModalActivity screen = feature("timeline", "Keynote");
        View card = row(screen, "Keynote");
        PostController likes = new PostController(context(), level, "timeline");
        card.findViewById(R.id.like).performClick();
        waitFor(() -> likes.find("p1") != null);
        assertTrue(events.get(0) instanceof PostChangedEvent);
        card.findViewById(R.id.like).performClick();
        waitFor(() -> likes.find("p1") == null);
        assertEquals(2, events.size());
        card.findViewById(R.id.share).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Keynote", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The keynote starts in the main hall at 9:00.", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ownPostMenuEditsAndDeletesAndAdminHidesSocialPosts() throws Exception {
        FeatureModalActivity screen = feature("timeline", "Keynote");
        JSONObject mine = new JSONObject(http("POST", "features/timeline/posts", "u1", "type=Post&title=Mine&text=Bye&author=u1"));
        View card = card(screen, mine).itemView;
        card.performLongClick();
        tap(screen(screen), "Edit");
        assertEquals(EditPostModalActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        card.performLongClick();
        tap(screen(screen), "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !events.isEmpty());
        waitFor(() -> "Post Deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(http("GET", "features/timeline/posts", "u1", null).contains(mine.getString("id")));
        View insta = card(screen, item("features/timeline/posts", "p3")).itemView;
        insta.findViewById(R.id.delete).performClick();
        waitFor(() -> events.size() == 2);
        waitFor(() -> "Post hidden".equals(ShadowToast.getTextOfLatestToast()));
        insta.findViewById(R.id.delete).performClick();
        waitFor(() -> events.size() == 3);
        waitFor(() -> "Showing post".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void firstCardPlaysItsVideoUntilPaused() throws Exception {
        JSONObject clip = new JSONObject().put("id", "v1").put("type", "Post").put("feature_id", "timeline")
                .put("title", "Clip").put("video_url", server.url() + "files/clip.mp4");
        ActivityController<TimelineItemModalActivity> detail = start(TimelineItemModalActivity.class,
                new Intent().putExtra("data", clip.toString()).putExtra("type", "Post"));
        PlayerView video = detail.get().findViewById(R.id.video_player);
        assertTrue(video.getPlayer().getPlayWhenReady());
        assertEquals("FullScreenPlayerModalActivity", opened(detail.get(), video.getVideoSurfaceView()));
        detail.pause();
        assertNull(video.getPlayer());
    }

    @Test
    public void filterableListKeepsItsListsInStep() throws Exception {
        FeatureModalActivity screen = feature("polls", "Which track do you like most?");
        int[] asked = {0};
        AdapterListener host = new AdapterListener() {
            public void attach(RecyclerView.Adapter<?> adapter) {}
            public boolean hasMore() { return true; }
            public void loadMore() { asked[0]++; }
            public void onItemsChanged() {}
        };
        JSONArray json = new JSONArray(http("GET", "features/polls/polls?after=1717232400", "u1", null));
        int count = json.length();
        PollAdapter polls = new PollAdapter(screen, new PollList(json), host, screen.findViewById(R.id.root), level, "polls");
        assertEquals(count, polls.getItemCount());
        assertEquals(1, asked[0]);
        polls.setFilter("track");
        assertEquals(1, polls.getItemCount());
        polls.setFilter("");
        View newItems = screen.findViewById(R.id.new_data);
        polls.addNewItems(new PollList(json));
        assertEquals(View.GONE, newItems.getVisibility());
        JSONArray newer = new JSONArray().put(new JSONObject(json.getJSONObject(0).toString()).put("id", "pl9").put("created_at", 1900000000));
        for (int i = 0; i < count; i++) newer.put(json.get(i));
        polls.addNewItems(new PollList(newer));
        assertEquals(count, polls.getItemCount());
        newItems.performClick();
        assertEquals(count + 1, polls.getItemCount());
        JSONArray older = new JSONArray().put(new JSONObject(json.getJSONObject(0).toString()).put("id", "pl0").put("created_at", 1000));
        polls.addItems(new PollList(older));
        assertEquals(count + 2, polls.getItemCount());
        Poll first = polls.getVisibleItems().get(0);
        polls.updateItem(first);
        polls.replaceItem(new Poll(new JSONObject(first.toString()).put("question", "Renamed")), (a, b) -> a.getIdentity().equals(b.getIdentity()));
        assertEquals("Renamed", polls.getAllItems().get(0).getQuestion());
        polls.removeItem(polls.getVisibleItems().get(0));
        assertEquals(count + 1, polls.getItemCount());
        assertEquals(count + 1, polls.getAllItems().size());
    }

    @Test
    public void postScreenLoadsRefreshesClosesAndRetries() throws Exception {
        ActivityController<PostModalActivity> controller = start(PostModalActivity.class,
                new Intent().putExtra("item_id", "p1").putExtra("feature_id", "timeline"));
        PostModalActivity post = controller.get();
        waitFor(() -> texts(screen(post)).contains("The keynote starts in the main hall at 9:00."));
        JSONObject p1 = item("features/timeline/posts", "p1");
        EventBus.getDefault().post(new PostChangedEvent(p1.put("likes_count", 7).toString(), "Post"));
        assertEquals("7", ((TextView) post.findViewById(R.id.like_count)).getText().toString());
        EventBus.getDefault().post(new ActionEvent(p1.toString(), "Post"));
        assertTrue(post.isFinishing());
        controller.destroy();
        ActivityController<PostModalActivity> missing = start(PostModalActivity.class,
                new Intent().putExtra("item_id", "nope").putExtra("feature_id", "timeline"));
        View retry = missing.get().findViewById(R.id.retry_overlay);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        waitFor(() -> "Could not load the post".equals(ShadowToast.getTextOfLatestToast()));
        missing.get().findViewById(R.id.retry).performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, missing.get().findViewById(R.id.loading_overlay).getVisibility());
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        missing.destroy();
    }
}
