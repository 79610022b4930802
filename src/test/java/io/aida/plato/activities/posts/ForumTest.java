/*
 * Drives the forum list and its comments screen through taps and checks three things: what the
 * cards show, what their taps launch, and what votes and deletes leave in the local vote stores,
 * on the server and on the bus. Several tests rebind a card's holder to another post while its
 * request runs, to check that the answer still lands on the post that was tapped. Votes are read
 * back from UpVoteStore and DownVoteStore, keyed by feature, and from VoteFeatureImpl and
 * DownvoteStoreImpl, keyed by post.
 */
package io.aida.plato.activities.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import in.imagesgroup.mrf.R;
import io.aida.plato.activities.forum.ForumCommentsModalActivity;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.feature.DownVoteStore;
import io.aida.plato.feature.DownvoteStoreImpl;
import io.aida.plato.feature.UpVoteStore;
import io.aida.plato.feature.VoteFeatureImpl;
import io.aida.plato.model.DownVote;
import io.aida.plato.model.UpVote;

/** The forum list the launcher opens: its cards, what they post, and their comments. */
public class ForumTest extends Cards {

    /**
     * Opens the comments screen of the "Slides?" post the way a user would and returns it once its
     * first comment has loaded.
     */
    ForumCommentsModalActivity comments(FeatureModalActivity forum) {
        row(forum, "Slides?").performClick();
        ForumCommentsModalActivity screen = start(ForumCommentsModalActivity.class, shadowOf(forum).getNextStartedActivity()).get();
        waitFor(() -> texts(screen(screen)).contains("Yes, after the event."));
        return screen;
    }

    /**
     * Tests compare this bitmap before and after a change with sameAs, under NATIVE graphics so
     * the pixels are real; the cast expects the icon to be a BitmapDrawable.
     */
    static Bitmap upvoteIcon(Activity forum) {
        return ((BitmapDrawable) ((ImageView) row(forum, "Slides?").findViewById(R.id.upvote)).getDrawable()).getBitmap();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void forumListShowsThePostsAndOnReturnTheNewOnesAndStoredVotes() throws Exception {
        ActivityController<FeatureModalActivity> forum = open("forum", "Slides?");
        assertTrue(texts(row(forum.get(), "Slides?")).containsAll(Arrays.asList("Will the slides of the talks be shared?", "Kim Park", "1")));
        // Captured before any vote is stored, so it holds the icon for a post without an upvote.
        Bitmap outline = upvoteIcon(forum.get());
        // Saves an upvote for f1 (the "Slides?" post, as the next test's identity check shows)
        // straight into the local store, without tapping the card.
        new UpVoteStore(context(), level, "forum").save(new UpVote(new JSONObject().put("user_id", "u1").put("item_id", "f1")), true);
        http("POST", "features/forum/posts", "u2", "type=Post&title=Parking?&text=Where do we park?");
        comeBack(forum);
        waitForText(forum.get(), "Parking?");
        // A different icon after returning shows the list re-read the stored vote as well as the
        // new post.
        assertFalse(outline.sameAs(upvoteIcon(forum.get())));
    }

    @Test
    public void cardOpensItsCommentsWithThePost() {
        FeatureModalActivity forum = feature("forum", "Slides?");
        row(forum, "Slides?").performClick();
        // Read before opened() is called, because opened() takes the next started intent off the
        // queue.
        Intent intent = shadowOf(forum).getNextStartedActivity();
        assertEquals("f1", intent.getStringExtra("identity"));
        assertEquals("forum", intent.getStringExtra("feature_id"));
        assertTrue(intent.getBooleanExtra("votable", false));
        assertEquals("ForumCommentsModalActivity", opened(forum, row(forum, "Slides?").findViewById(R.id.comment)));
        ForumCommentsModalActivity screen = start(ForumCommentsModalActivity.class, intent).get();
        waitFor(() -> texts(screen(screen)).containsAll(Arrays.asList("Slides?", "Yes, after the event.", "Sam Lee")));
    }

    @Test
    public void upAndDownVotesOnAPost() throws Exception {
        // Created before the list opens, so the card shows and can be deleted on the server later
        // while it stays on screen.
        JSONObject gone = new JSONObject(http("POST", "features/forum/posts", "u2", "type=Post&title=Soon gone&text=Bye"));
        FeatureModalActivity forum = feature("forum", "Soon gone");
        View card = row(forum, "Slides?");
        UpVoteStore up = new UpVoteStore(context(), level, "forum");
        DownVoteStore down = new DownVoteStore(context(), level, "forum");
        card.findViewById(R.id.upvote).performClick();
        // After one upvote the card shows 3 and the server's up_votes_count is also 3.
        waitFor(() -> up.find("f1") != null && texts(card).contains("3"));
        assertEquals(3, item("features/forum/posts", "f1").getInt("up_votes_count"));
        card.findViewById(R.id.downvote).performClick();
        // A downvote on an upvoted post moves the vote: the down store gains f1 and the up store
        // loses it.
        waitFor(() -> down.find("f1") != null && up.find("f1") == null);
        card.findViewById(R.id.downvote).performClick();
        // A second downvote takes the vote back, leaving neither store with f1.
        waitFor(() -> down.find("f1") == null);
        // One bus event for each of the three vote taps.
        assertEquals(3, events.size());
        http("DELETE", "features/forum/posts/" + gone.getString("id"), "u2", null);
        row(forum, "Soon gone").findViewById(R.id.upvote).performClick();
        // The card for the post deleted on the server still takes a tap, and the failed request
        // shows as a toast.
        waitFor(() -> "Up Vote failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ownForumPostMenuEditsAndDeletes() throws Exception {
        JSONObject mine = new JSONObject(http("POST", "features/forum/posts", "u1", "type=Post&title=Mine&text=Bye"));
        FeatureModalActivity forum = feature("forum", "Mine");
        View card = row(forum, "Mine");
        // A long press on a post owned by "u1" opens the menu with Edit and Delete.
        card.performLongClick();
        tap(screen(forum), "Edit");
        assertEquals(EditPostModalActivity.class.getName(), shadowOf(forum).getNextStartedActivity().getComponent().getClassName());
        card.performLongClick();
        tap(screen(forum), "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> events.size() == 1 && "Post Deleted".equals(ShadowToast.getTextOfLatestToast()));
        // Lets the removal animation end, because the row stays in the view tree until it does.
        TimelineTest.settle();
        assertNull(find(screen(forum), "Mine"));
        assertFalse(http("GET", "features/forum/posts", "u1", null).contains(mine.getString("id")));
    }

    @Test
    public void aCardRecycledWhileItsRequestRunsLeavesTheAnswerToThePostItWasTappedFor() throws Exception {
        // The image_url makes this card show content_image, which the "Slides?" binding hides;
        // this visibility tells the two bindings apart.
        String mine = new JSONObject(http("POST", "features/forum/posts", "u1", "type=Post&title=Recycled&text=Bye&image_url=" + server.url() + "files/coffee.png")).getString("id");
        FeatureModalActivity forum = feature("forum", "Recycled");
        RecyclerView list = forum.findViewById(R.id.list);
        View card = row(forum, "Recycled");
        RecyclerView.ViewHolder holder = list.getChildViewHolder(card);
        // Adapter positions are saved now so the same holder can be rebound to either post later.
        int minePosition = holder.getAdapterPosition(), slides = list.getChildAdapterPosition(row(forum, "Slides?"));
        assertEquals(View.VISIBLE, card.findViewById(R.id.content_image).getVisibility());
        UpVoteStore up = new UpVoteStore(context(), level, "forum");
        DownVoteStore down = new DownVoteStore(context(), level, "forum");
        // A stored downvote on f1 must survive; losing it would mean the upvote reached the post
        // the holder shows now.
        down.save(new DownVote(new JSONObject().put("user_id", "u1").put("item_id", "f1")), true);
        card.findViewById(R.id.upvote).performClick();
        // Rebinds the tapped holder to "Slides?" while the upvote request is still running, as
        // recycling during a scroll would.
        list.getAdapter().bindViewHolder(holder, slides);
        assertEquals(View.GONE, card.findViewById(R.id.content_image).getVisibility());
        waitFor(() -> up.find(mine) != null && events.size() == 1);
        assertNotNull(down.find("f1"));

        // Rebinds the holder to its own post, so the long press opens the menu for "Recycled".
        list.getAdapter().bindViewHolder(holder, minePosition);
        card.performLongClick();
        tap(screen(forum), "Delete");
        // Recycling again between menu and confirmation checks that the delete still targets
        // "Recycled".
        list.getAdapter().bindViewHolder(holder, slides);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> events.size() == 2 && "Post Deleted".equals(ShadowToast.getTextOfLatestToast()));
        // The second event carries the deleted post's JSON, and its id must be the tapped post's
        // id.
        assertEquals(mine, new JSONObject(((ActionEvent) events.get(1)).data()).getString("id"));
        TimelineTest.settle();
        assertNull(find(screen(forum), "Recycled"));
        assertNotNull(find(screen(forum), "Slides?"));
    }

    @Test
    public void aCommentRecycledWhileItsVoteRunsLeavesTheAnswerToTheCommentVotedOn() throws Exception {
        String post = new JSONObject(http("POST", "features/forum/posts", "u2", "type=Post&title=Two replies&text=Hi")).getString("id");
        String first = new JSONObject(http("POST", "features/forum/posts/" + post + "/comments", "u2", "text=First reply")).getString("id");
        String second = new JSONObject(http("POST", "features/forum/posts/" + post + "/comments", "u3", "text=Second reply")).getString("id");
        FeatureModalActivity forum = feature("forum", "Two replies");
        row(forum, "Two replies").performClick();
        ForumCommentsModalActivity screen = start(ForumCommentsModalActivity.class, shadowOf(forum).getNextStartedActivity()).get();
        waitForText(screen, "Second reply");
        DownvoteStoreImpl down = new DownvoteStoreImpl(context(), level, post);
        // Comment votes are stored under the post id, so this preset downvote on the first reply
        // uses the same store the screen writes.
        down.save(new DownVote(new JSONObject().put("user_id", "u1").put("item_id", first)), true);
        View card = row(screen, "Second reply");
        RecyclerView list = (RecyclerView) card.getParent();
        card.findViewById(R.id.upvote).performClick();
        // Rebinds the upvoted reply's holder to the first reply's position before the vote
        // completes.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(card), list.getChildAdapterPosition(row(screen, "First reply")));
        VoteFeatureImpl up = new VoteFeatureImpl(context(), level, post);
        waitFor(() -> up.findById(second) != null);
        // The first reply's downvote survives, so the upvote went to the second reply only.
        assertNotNull(down.findById(first));
    }

    @Test
    public void commentsListAndVote() {
        ForumCommentsModalActivity screen = comments(feature("forum", "Slides?"));
        View comment = row(screen, "Yes, after the event.");
        // The comment row shows its author, "Silver" and a vote count of 0.
        assertTrue(texts(comment).containsAll(Arrays.asList("Sam Lee", "Silver", "0")));
        VoteFeatureImpl up = new VoteFeatureImpl(context(), level, "f1");
        DownvoteStoreImpl down = new DownvoteStoreImpl(context(), level, "f1");
        comment.findViewById(R.id.upvote).performClick();
        waitFor(() -> up.findById("k3") != null);
        comment.findViewById(R.id.downvote).performClick();
        // As with posts, a downvote moves an existing upvote on k3 into the down store.
        waitFor(() -> down.findById("k3") != null && up.findById("k3") == null);
        assertEquals(2, events.size());
    }
}
