/*
 * Drives the timeline list and the screens its cards open, using taps and lifecycle calls, and
 * checks each result in the views, in the local like store, on the server or in the launched
 * intents. The list is fed by the test server, and rows are found by their text. Several tests
 * rebind a holder or change the server between steps to check that an answer still reaches the
 * post that was acted on. The last test builds a PollAdapter directly, with a stub
 * AdapterListener, to check that its visible and full lists stay in step.
 */
package io.aida.plato.activities.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.yalantis.ucrop.UCrop;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import in.imagesgroup.mrf.R;
import io.aida.plato.Plato;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.activities.polls.PollAdapter;
import io.aida.plato.components.lists.AdapterListener;
import io.aida.plato.feature.LikeLoader;
import io.aida.plato.model.Poll;
import io.aida.plato.model.PollList;

/** The timeline list the launcher opens: its card types, what its cards post, and the screens they open. */
public class TimelineTest extends Cards {
    /**
     * Assumes the icon is a BitmapDrawable; callers compare the result with sameAs under NATIVE
     * graphics.
     */
    static Bitmap icon(View row, int id) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Lets the list's animations end, so rows that left it are gone. */
    static void settle() {
        // idleFor moves the paused main looper's clock forward two seconds, running every task due
        // in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void feedShowsEveryCardTypeEachRowResetBeforeItIsBound() {
        FeatureModalActivity screen = feature("timeline", "Keynote");
        View post = row(screen, "Keynote");
        assertTrue(texts(post).containsAll(Arrays.asList("The keynote starts in the main hall at 9:00.", "2", "Kim Park likes this")));
        // A plain post must hide the parts used by other card types, which fails if a recycled row
        // keeps views from its last binding.
        for (int id : new int[]{R.id.tag_card, R.id.pin_image, R.id.profile_card, R.id.action_button}) assertEquals(View.GONE, post.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, row(screen, "Stage tour").findViewById(R.id.video_container).getVisibility());
        assertTrue(texts(row(screen, "Keynote moved")).containsAll(Arrays.asList("The keynote starts at 9:15.", "Notice", "Schedule")));
        assertTrue(texts(row(screen, "Quick poll")).containsAll(Arrays.asList("Which track do you like most?", "Vote now")));
        assertTrue(texts(row(screen, "Alex Morgan")).contains("Here all day"));
        assertTrue(texts(row(screen, "Welcome to Demo Summit")).contains("Registration opens at 8:30 in the main hall."));
        assertTrue(texts(row(screen, "@demosummit")).contains("via Instagram"));
        assertTrue(texts(row(screen, "@summitdesk")).containsAll(Arrays.asList("Doors open at 8:30.", "via Twitter")));
    }

    @Test
    public void cardTapsOpenTheirScreens() throws Exception {
        FeatureModalActivity screen = feature("timeline", "Keynote");
        View post = row(screen, "Keynote");
        // Each opened() call takes one started intent, so every line checks only the launch from
        // its own tap.
        assertEquals("TimelineItemModalActivity", opened(screen, post));
        assertEquals("CommentsModalActivity", opened(screen, post.findViewById(R.id.comment)));
        assertEquals("LikesModalActivity", opened(screen, post.findViewById(R.id.likers_text)));
        assertEquals("UserModalActivity", opened(screen, post.findViewById(R.id.logo_container)));
        // The logo of "Coffee" opens a feature screen, while the logo of "Keynote" opens a user
        // screen.
        assertEquals("FeatureModalActivity", opened(screen, row(screen, "Coffee").findViewById(R.id.logo_container)));
        assertEquals("FeatureItemModalActivity", opened(screen, row(screen, "Quick poll")));
        assertEquals("FeatureModalActivity", opened(screen, row(screen, "Alex Morgan")));
        // A notice's action button starts an implicit VIEW intent, so opened() returns the action
        // and the link.
        assertEquals("android.intent.action.VIEW https://example.org/schedule", opened(screen, row(screen, "Keynote moved").findViewById(R.id.action_button)));
        // The tap goes to the player's video surface, not to the PlayerView itself.
        assertEquals("FullScreenPlayerModalActivity", opened(screen, ((PlayerView) row(screen, "Stage tour").findViewById(R.id.video_player)).getVideoSurfaceView()));
        row(screen, "Welcome to Demo Summit").findViewById(R.id.comment).performClick();
        CommentsModalActivity comments = start(CommentsModalActivity.class, shadowOf(screen).getNextStartedActivity()).get();
        waitForText(comments, "See you at the door!");
        row(screen, "Coffee").performClick();
        TimelineItemModalActivity detail = start(TimelineItemModalActivity.class, shadowOf(screen).getNextStartedActivity()).get();
        // The detail screen's image opens the full image screen.
        assertEquals("ShowImageModalActivity", opened(detail, detail.findViewById(R.id.content_image)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void likesShowInTheirRowsAndAPostIsShared() throws Exception {
        FeatureModalActivity screen = feature("timeline", "Keynote");
        View card = row(screen, "Keynote");
        Bitmap outline = icon(card, R.id.like);
        card.findViewById(R.id.like).performClick();
        // After the like the count is 2 and the likers line names both users; the server's
        // likes_count agrees.
        waitFor(() -> texts(card).containsAll(Arrays.asList("2", "Kim Park & Alex Morgan like this")));
        assertEquals(2, item("features/timeline/posts", "p1").getInt("likes_count"));
        assertFalse(outline.sameAs(icon(card, R.id.like)));
        card.findViewById(R.id.like).performClick();
        waitFor(() -> texts(card).contains("Kim Park likes this"));
        // Unliking restores the outline icon and the single-liker text.
        assertTrue(outline.sameAs(icon(card, R.id.like)));
        View note = row(screen, "Keynote moved");
        note.findViewById(R.id.like).performClick();
        // Likes on a notice are kept in LikeLoader under the notice id n2, and the server counts
        // them on the notification.
        waitFor(() -> new LikeLoader(context(), level).find("n2") != null && texts(note).contains("Alex Morgan likes this"));
        assertEquals(1, new JSONObject(http("GET", "notifications/n2", "u1", null)).getInt("likes_count"));
        card.findViewById(R.id.share).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Keynote", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // A text post is shared as ACTION_SEND, with the title as subject and the body as text.
        assertEquals("The keynote starts in the main hall at 9:00.", share.getStringExtra(Intent.EXTRA_TEXT));
        View coffee = row(screen, "Coffee");
        // Sharing waits for the image to load, because the shared stream comes from the loaded
        // bitmap.
        waitFor(() -> ((ImageView) coffee.findViewById(R.id.content_image)).getDrawable() instanceof BitmapDrawable);
        coffee.findViewById(R.id.share).performClick();
        Uri image = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared as a content Uri from the app's file provider, not as a file path.
        assertEquals("in.imagesgroup.mrf.fileprovider", image.getAuthority());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ownPostMenuEditsAndDeletesAndAdminHidesSocialPosts() throws Exception {
        JSONObject mine = new JSONObject(http("POST", "features/timeline/posts", "u1", "type=Post&title=Mine&text=Bye"));
        FeatureModalActivity screen = feature("timeline", "Mine");
        row(screen, "Mine").performLongClick();
        tap(screen(screen), "Edit");
        assertEquals(EditPostModalActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        View card = row(screen, "Mine");
        RecyclerView list = (RecyclerView) card.getParent();
        // Saved before the delete, so the card's holder can be rebound to "Keynote" between the
        // menu and the confirmation.
        int keynote = list.getChildAdapterPosition(row(screen, "Keynote"));
        card.performLongClick();
        tap(screen(screen), "Delete");
        // Rebinding here checks that Delete still targets "Mine" after its holder shows another
        // post.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(card), keynote);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Post Deleted".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertNull(find(screen(screen), "Mine"));
        assertFalse(http("GET", "features/timeline/posts", "u1", null).contains(mine.getString("id")));
        View insta = row(screen, "@demosummit");
        // The delete icon on a social post hides the post, and its bitmap changes with the hidden
        // state.
        Bitmap shown = icon(insta, R.id.delete);
        insta.findViewById(R.id.delete).performClick();
        waitFor(() -> "Post hidden".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shown.sameAs(icon(insta, R.id.delete)));
        // While hidden, the post is missing from the list fetched as "u2", but item() fetches as
        // "u1" and still finds p3 marked is_hidden.
        assertFalse(http("GET", "features/timeline/posts", "u2", null).contains("\"p3\""));
        assertTrue(item("features/timeline/posts", "p3").getBoolean("is_hidden"));
        // A second tap shows the post again and restores the icon.
        insta.findViewById(R.id.delete).performClick();
        waitFor(() -> "Showing post".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown.sameAs(icon(insta, R.id.delete)));
        assertTrue(http("GET", "features/timeline/posts", "u2", null).contains("\"p3\""));
    }

    @Test
    public void listReleasesItsPlayerOnPauseAndReloadsOnReturn() throws Exception {
        ActivityController<FeatureModalActivity> screen = open("timeline", "Stage tour");
        PlayerView video = row(screen.get(), "Stage tour").findViewById(R.id.video_player);
        // The player is playing once the list is shown.
        assertTrue(video.getPlayer().getPlayWhenReady());
        screen.pause();
        // Pausing the list detaches the player from the view.
        assertNull(video.getPlayer());
        http("POST", "features/timeline/posts", "u2", "type=Post&title=Fresh&text=Just in");
        // The post added on the server while the list was paused appears after the return.
        comeBack(screen);
        waitForText(screen.get(), "Fresh");
    }

    @Test
    public void notificationOpensItsPostWhichClosesOnDeleteAndRetries() throws Exception {
        JSONObject mine = new JSONObject(http("POST", "features/timeline/posts", "u1", "type=Post&title=Soon gone&text=Going"));
        // The notification's destination is this JSON, URL-encoded into the form body, so tapping
        // "See it" opens the new post.
        String to = "{\"feature_id\":\"timeline\",\"item_id\":\"" + mine.getString("id") + "\"}";
        http("POST", "notifications", "u1", "type=Notification&feed_id=timeline&title=See it&destination=" + URLEncoder.encode(to, StandardCharsets.UTF_8));
        FeatureModalActivity screen = feature("timeline", "See it");
        row(screen, "Keynote moved").performClick();
        PostModalActivity keynote = start(PostModalActivity.class, shadowOf(screen).getNextStartedActivity()).get();
        waitForText(keynote, "The keynote starts in the main hall at 9:00.");
        keynote.findViewById(R.id.like).performClick();
        // A like from the detail screen updates both its count and the matching row in the list.
        waitFor(() -> text(keynote, R.id.like_count).equals("2") && find(row(screen, "Keynote"), "Kim Park & Alex Morgan like this") != null);
        keynote.findViewById(R.id.like).performClick();
        waitFor(() -> text(keynote, R.id.like_count).equals("1"));
        row(screen, "See it").performClick();
        ActivityController<PostModalActivity> post = start(PostModalActivity.class, shadowOf(screen).getNextStartedActivity());
        waitForText(post.get(), "Going");
        row(screen, "Soon gone").performLongClick();
        tap(screen(screen), "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the post from the list finishes the open detail screen for it; destroy then
        // ends that screen's lifecycle.
        waitFor(() -> post.get().isFinishing());
        post.destroy();
        row(screen, "See it").performClick();
        // The post no longer exists on the server, so this screen fails to load it.
        PostModalActivity gone = start(PostModalActivity.class, shadowOf(screen).getNextStartedActivity()).get();
        View retry = gone.findViewById(R.id.retry_overlay);
        waitFor(() -> retry.getVisibility() == View.VISIBLE && "Could not load the post".equals(ShadowToast.getTextOfLatestToast()));
        gone.findViewById(R.id.retry).performClick();
        // Retry shows the loading overlay straight away, and the retry overlay comes back when the
        // post is still missing.
        assertEquals(View.VISIBLE, gone.findViewById(R.id.loading_overlay).getVisibility());
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
    }

    @Test
    public void privateMessageWithAPhotoFromTheTimeline() throws Exception {
        FeatureModalActivity timeline = feature("timeline", "Keynote");
        tap(screen(timeline), "Message the organisers");
        Intent message = shadowOf(timeline).getNextStartedActivity();
        PostPrivateMessageActivity screen = start(PostPrivateMessageActivity.class, message).get();
        // Checks that the manifest requests READ_EXTERNAL_STORAGE before the test grants it
        // together with CAMERA.
        assertTrue(Arrays.asList(context().getPackageManager().getPackageInfo(context().getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.camera).performClick();
        tap(screen(screen), "From gallery");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        screen.findViewById(R.id.camera).performClick();
        tap(screen(screen), "Take a photo");
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // An OK result with no data for request 1000 moves the screen on to UCropActivity.
        screen.onActivityResult(1000, Activity.RESULT_OK, null);
        assertTrue(shadowOf(screen).getNextStartedActivity().getComponent().getClassName().endsWith("UCropActivity"));
        // "output" is MediaStore's extra for where the camera writes; the path asserted below is
        // read from it.
        Uri photo = camera.getParcelableExtra("output");
        Uri cropped = Uri.parse("content://crop/photo.png");
        // Registering a stream for the crop Uri lets the screen read an image back after the crop.
        shadowOf(screen.getContentResolver()).registerInputStream(cropped, screen.getResources().openRawResource(R.drawable.camera));
        screen.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cropImageView).getVisibility());
        ((EditText) screen.findViewById(R.id.message)).setText("Is there parking?");
        String server = Plato.getServerUrl();
        // Points the app at a local address where the request fails, which the next wait expects.
        Plato.setServerUrl("http://127.0.0.1:1/");
        screen.onSubmit();
        waitFor(() -> "Could not send".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the overlay is gone, so the form can be sent again.
        assertEquals(View.GONE, screen.findViewById(R.id.overlay).getVisibility());
        Plato.setServerUrl(server);
        screen.onSubmit();
        waitFor(() -> screen.isFinishing() && "Message sent to the organisers".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(http("GET", "private_messages", "u1", null).contains("Is there parking?"));
        // Removes the last path segment, the file name, and checks the folder the photo Uri points
        // into.
        assertEquals("content://in.imagesgroup.mrf.fileprovider/files/levels/demo/images/", photo.toString().replaceAll("[^/]+$", ""));
        // The Uri path starts with "/files", six characters, so dropping them gives the path under
        // getFilesDir.
        assertTrue(new File(context().getFilesDir(), photo.getPath().substring(6)).exists());

        PostPrivateMessageActivity uncropped = start(PostPrivateMessageActivity.class, message).get();
        uncropped.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(cropped));
        // The crop is cancelled after picking an image, so no image is attached to this message.
        uncropped.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_CANCELED, null);
        ((EditText) uncropped.findViewById(R.id.message)).setText("Where is the cloakroom?");
        uncropped.onSubmit();
        waitFor(uncropped::isFinishing);
        JSONArray sent = new JSONArray(http("GET", "private_messages", "u1", null));
        assertEquals("Where is the cloakroom?", sent.getJSONObject(sent.length() - 1).getString("text"));
        // The newest message has the text but no image_url.
        assertFalse(sent.getJSONObject(sent.length() - 1).has("image_url"));
    }

    @Test
    public void filterableListKeepsItsListsInStep() throws Exception {
        FeatureModalActivity screen = feature("polls", "Which track do you like most?");
        int[] asked = {0};
        AdapterListener host = new AdapterListener() {
            public void attach(RecyclerView.Adapter<?> adapter) {}
            public boolean hasMore() { return true; }
            // Counts loadMore calls; hasMore always returns true so the adapter may ask for more.
            public void loadMore() { asked[0]++; }
            public void onItemsChanged() {}
        };
        JSONArray json = new JSONArray(http("GET", "features/polls/polls?after=1717232400", "u1", null));
        int count = json.length();
        PollAdapter polls = new PollAdapter(screen, new PollList(json), host, screen.findViewById(R.id.root), level, "polls");
        assertEquals(count, polls.getItemCount());
        // Building the adapter with hasMore true leads to exactly one loadMore call.
        assertEquals(1, asked[0]);
        polls.setFilter("track");
        // Only one poll matches "track"; an empty filter brings back the full list.
        assertEquals(1, polls.getItemCount());
        polls.setFilter("");
        View newItems = screen.findViewById(R.id.new_data);
        polls.addNewItems(new PollList(json));
        // Adding items that are already shown leaves the new_data banner hidden.
        assertEquals(View.GONE, newItems.getVisibility());
        // A copy of the first poll with a new id and a larger created_at counts as a new item in
        // front of the rest.
        JSONArray newer = new JSONArray().put(new JSONObject(json.getJSONObject(0).toString()).put("id", "pl9").put("created_at", 1900000000));
        for (int i = 0; i < count; i++) newer.put(json.get(i));
        polls.addNewItems(new PollList(newer));
        // New items wait behind the banner, so the count stays the same until the banner is
        // tapped.
        assertEquals(count, polls.getItemCount());
        newItems.performClick();
        assertEquals(count + 1, polls.getItemCount());
        JSONArray older = new JSONArray().put(new JSONObject(json.getJSONObject(0).toString()).put("id", "pl0").put("created_at", 1000));
        polls.addItems(new PollList(older));
        // addItems appends the copy with a small created_at, bringing the count to count + 2.
        assertEquals(count + 2, polls.getItemCount());
        Poll first = polls.getVisibleItems().get(0);
        polls.updateItem(first);
        // replaceItem matches by identity and swaps the stored poll, so the full list shows the
        // new question at index 0.
        polls.replaceItem(new Poll(new JSONObject(first.toString()).put("question", "Renamed")), (a, b) -> a.getIdentity().equals(b.getIdentity()));
        assertEquals("Renamed", polls.getAllItems().get(0).getQuestion());
        polls.removeItem(polls.getVisibleItems().get(0));
        assertEquals(count + 1, polls.getItemCount());
        // removeItem takes the poll out of both the visible list and the full list.
        assertEquals(count + 1, polls.getAllItems().size());
    }
}
