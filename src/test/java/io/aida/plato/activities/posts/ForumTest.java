package io.aida.plato.activities.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.yalantis.ucrop.UCrop;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import in.imagesgroup.mrf.R;
import io.aida.plato.Plato;
import io.aida.plato.activities.forum.ForumCommentsModalActivity;
import io.aida.plato.activities.forum.ForumPostViewHolder;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.feature.DownVoteStore;
import io.aida.plato.feature.DownvoteStoreImpl;
import io.aida.plato.feature.UpVoteStore;
import io.aida.plato.feature.VoteFeatureImpl;
import io.aida.plato.model.Post;
import io.aida.plato.model.UpVote;
import io.aida.plato.ui.common.ThemeHelper;

/** Forum cards, their comments and the private message screen, reached as a user reaches them (issue 6). */
public class ForumTest extends Cards {

    ForumPostViewHolder forumCard(Activity screen, JSONObject post) {
        View view = LayoutInflater.from(screen).inflate(R.layout.forum_post_card, null);
        ForumPostViewHolder holder = new ForumPostViewHolder(view, level, screen, new ThemeHelper(screen, level), true,
                screen.findViewById(R.id.bottom_sheet));
        holder.bind(0, new Post(post));
        return holder;
    }

    ForumCommentsModalActivity comments(FeatureModalActivity forum) {
        row(forum, "Slides?").performClick();
        ForumCommentsModalActivity screen = start(ForumCommentsModalActivity.class, shadowOf(forum).getNextStartedActivity()).get();
        waitFor(() -> texts(screen(screen)).contains("Yes, after the event."));
        return screen;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void forumCardShowsThePostAndTheStoredVote() throws Exception {
        FeatureModalActivity forum = feature("forum", "Slides?");
        assertTrue(texts(row(forum, "Slides?")).containsAll(Arrays.asList("Will the slides of the talks be shared?", "Kim Park", "1", "2")));
        JSONObject f1 = item("features/forum/posts", "f1");
        ForumPostViewHolder card = forumCard(forum, f1);
        Bitmap outline = ((BitmapDrawable) card.getUpvoteIcon().getDrawable()).getBitmap();
        new UpVoteStore(context(), level, "forum").save(new UpVote(new JSONObject().put("user_id", "u1").put("item_id", "f1")), true);
        card.bind(0, new Post(f1));
        assertFalse(outline.sameAs(((BitmapDrawable) card.getUpvoteIcon().getDrawable()).getBitmap()));
    }

    @Test
    public void cardOpensItsCommentsWithThePost() {
        FeatureModalActivity forum = feature("forum", "Slides?");
        row(forum, "Slides?").performClick();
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
        FeatureModalActivity forum = feature("forum", "Slides?");
        View card = row(forum, "Slides?");
        UpVoteStore up = new UpVoteStore(context(), level, "forum");
        DownVoteStore down = new DownVoteStore(context(), level, "forum");
        card.findViewById(R.id.upvote).performClick();
        waitFor(() -> up.find("f1") != null);
        card.findViewById(R.id.downvote).performClick();
        waitFor(() -> down.find("f1") != null && up.find("f1") == null);
        card.findViewById(R.id.downvote).performClick();
        waitFor(() -> down.find("f1") == null);
        assertEquals(3, events.size());
        forumCard(forum, new JSONObject().put("id", "nope").put("type", "Post").put("feature_id", "forum")).getUpvoteIcon().performClick();
        waitFor(() -> "Up Vote failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ownForumPostMenuEditsAndDeletes() throws Exception {
        FeatureModalActivity forum = feature("forum", "Slides?");
        JSONObject mine = new JSONObject(http("POST", "features/forum/posts", "u1", "type=Post&title=Mine&text=Bye&author=u1"));
        View card = forumCard(forum, mine).itemView;
        card.performLongClick();
        tap(screen(forum), "Edit");
        assertEquals(EditPostModalActivity.class.getName(), shadowOf(forum).getNextStartedActivity().getComponent().getClassName());
        card.performLongClick();
        tap(screen(forum), "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> events.size() == 1 && "Post Deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(http("GET", "features/forum/posts", "u1", null).contains(mine.getString("id")));
    }

    @Test
    public void commentsListAndVote() {
        ForumCommentsModalActivity screen = comments(feature("forum", "Slides?"));
        View comment = row(screen, "Yes, after the event.");
        assertTrue(texts(comment).containsAll(Arrays.asList("Sam Lee", "Silver", "0")));
        VoteFeatureImpl up = new VoteFeatureImpl(context(), level, "f1");
        DownvoteStoreImpl down = new DownvoteStoreImpl(context(), level, "f1");
        comment.findViewById(R.id.upvote).performClick();
        waitFor(() -> up.findById("k3") != null);
        comment.findViewById(R.id.downvote).performClick();
        waitFor(() -> down.findById("k3") != null && up.findById("k3") == null);
        assertEquals(2, events.size());
    }

    @Test
    public void privateMessageWithAPhoto() throws Exception {
        PostPrivateMessageActivity screen = start(PostPrivateMessageActivity.class, new Intent()).get();
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.camera).performClick();
        tap(screen(screen), "From gallery");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        screen.findViewById(R.id.camera).performClick();
        tap(screen(screen), "Take a photo");
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        screen.onActivityResult(1000, Activity.RESULT_OK, null);
        assertTrue(shadowOf(screen).getNextStartedActivity().getComponent().getClassName().endsWith("UCropActivity"));
        Uri photo = camera.getParcelableExtra("output");
        Uri cropped = Uri.parse("content://crop/photo.png");
        shadowOf(screen.getContentResolver()).registerInputStream(cropped, screen.getResources().openRawResource(R.drawable.camera));
        screen.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cropImageView).getVisibility());
        ((EditText) screen.findViewById(R.id.message)).setText("Is there parking?");
        String server = Plato.getServerUrl();
        Plato.setServerUrl("http://127.0.0.1:1/");
        screen.onSubmit();
        waitFor(() -> "Could not send".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.overlay).getVisibility());
        Plato.setServerUrl(server);
        screen.onSubmit();
        waitFor(() -> screen.isFinishing() && "Message sent to the organisers".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(http("GET", "private_messages", "u1", null).contains("Is there parking?"));
        assertEquals("content://in.imagesgroup.mrf.fileprovider/files/levels/demo/images/", photo.toString().replaceAll("[^/]+$", ""));
        assertTrue(new File(context().getFilesDir(), photo.getPath().substring(6)).exists());
    }
}
