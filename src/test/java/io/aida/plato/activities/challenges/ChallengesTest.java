/*
 * Robolectric tests that walk through challenges, quiz and QR tasks, surveys, polls and session
 * questions by the same screens and taps a user would use. They then check the stored answers, the
 * started intents and the bus events. Most tests open a feature's list, tap a row, build the
 * activity that the next started intent names, and wait for text, because loading finishes later.
 * Each test instance registers itself on the default EventBus and records PostChangedEvent and
 * OptionSelectedEvent in order. The static start and scan helpers are also used by other test
 * classes.
 */
package io.aida.plato.activities.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.karumi.dexter.DexterActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import in.imagesgroup.mrf.R;
import io.aida.plato.AppTest;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.activities.posts.PostChangedEvent;
import io.aida.plato.activities.surveys.OptionSelectedEvent;
import io.aida.plato.components.fragments.TabViewPager;
import io.aida.plato.feature.AnswerStore;
import io.aida.plato.feature.ChallengeAnswerStore;
import io.aida.plato.model.ChallengeAttempt;

/** Challenges, quiz, QR task, surveys, polls and session questions, reached as a user reaches them. */
@Config(qualifiers = "w400dp-h2000dp")
public class ChallengesTest extends AppTest {
    /**
     * Holds both event types in the order they were posted. Assertions read only the last element,
     * so any event posted after the action under test changes what is checked.
     */
    final List<Object> events = new ArrayList<>();

    /**
     * The bus finds this handler by the name onEvent and the parameter type, so it must stay
     * public with this name. The second handler follows the same rule.
     */
    public void onEvent(PostChangedEvent event) {
        events.add(event);
    }

    public void onEvent(OptionSelectedEvent event) {
        events.add(event);
    }

    @Before
    public void listen() {
        // The default bus is shared across the whole process. Registering here and unregistering
        // after each test stops a finished test instance from still receiving events.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Resolves the activity class from the intent's explicit component, builds it, runs setup to
     * create, start and resume it, and blocks until some view shows the text shows. An intent
     * without a component fails on getComponent. Other test classes reuse this helper.
     */
    public static Activity start(Intent intent, String shows) throws ClassNotFoundException {
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        waitFor(() -> find(screen(screen), shows) != null);
        return screen;
    }

    /**
     * Opens the feature screen for feature id at this test's level and waits for shows.
     */
    Activity feature(String id, String shows) throws ClassNotFoundException {
        return start(new Intent(context(), FeatureModalActivity.class).putExtra("level", level).putExtra("feature_id", id), shows);
    }

    /** The screen a tap on the feature's item titled title opens. */
    Intent item(String feature, String title) throws ClassNotFoundException {
        // Waits for the row, then taps it through the list so that the item click listener runs. A
        // plain view click would not run that listener.
        Activity list = feature(feature, title);
        TextView row = find(screen(list), title);
        // The row's direct parent must be the ListView, or this cast fails.
        ListView titles = (ListView) row.getParent();
        titles.performItemClick(row, titles.getPositionForView(row), 0);
        // Returns null if the tap started nothing.
        return shadowOf(list).getNextStartedActivity();
    }

    ChallengeAttempt attempt(String taskId) {
        // Reads the local attempt for challenge "ch1" only. Calls for tasks of any other challenge
        // look in the wrong place.
        return new ChallengeAnswerStore(context(), "challenges", "ch1", level).find(taskId);
    }

    static void scan(BarcodeCallback scanner, String code) {
        // Hands a decoded QR result straight to the scanner's callback, so no camera frames are
        // needed. The raw bytes and result points are left null.
        scanner.barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
    }

    @Test
    public void scanningTheFirstTasksCodeUnlocksTheQuizWhoseTapsSaveTheAnswers() throws Exception {
        // The QR screen asks for the camera. Granting it up front lets the permission flow
        // succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Gives every media source empty info, which ShadowMediaPlayer needs before it can prepare
        // a source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ActivityController<FeatureItemModalActivity> challenge =
                Robolectric.buildActivity(FeatureItemModalActivity.class, item("challenges", "Explore the venue")).setup();
        Activity chain = challenge.get();
        waitForText(chain, "Scan the code at booth 12");
        // The quiz task stays hidden until the first task is done.
        assertNull(find(screen(chain), "Event quiz"));
        ((RecyclerView) chain.findViewById(R.id.list)).getChildAt(1).performClick();
        // A tap on the second card, which is still locked, starts nothing.
        assertNull(shadowOf(chain).getNextStartedActivity());
        tap(screen(chain), "Scan the code at booth 12");
        Intent task = shadowOf(chain).getNextStartedActivity();
        assertEquals("BOOTH-12", new JSONObject(task.getStringExtra("challenge_task")).getString("code"));
        assertEquals("ch1", new JSONObject(task.getStringExtra("challenge")).getString("id"));
        assertTrue(task.getBooleanExtra("hide_toolbar", false));
        // Stopping the chain now lets the restart below reload it after the QR task completes.
        challenge.pause().stop();
        ActivityController<ChallengeTaskModalActivity> qr = Robolectric.buildActivity(ChallengeTaskModalActivity.class, task).setup();
        // The QR screen starts a Dexter permission activity. Building it and then idling the main
        // looper delivers the permission result back to the QR screen.
        Robolectric.buildActivity(DexterActivity.class, shadowOf(qr.get()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        BarcodeView scanner = ((DecoratedBarcodeView) qr.get().findViewById(R.id.barcode_scanner)).getBarcodeView();
        // BarcodeView keeps the decode callback in a private field, so the test reads it by
        // reflection to feed codes in directly.
        Field field = BarcodeView.class.getDeclaredField("callback");
        field.setAccessible(true);
        BarcodeCallback callback = (BarcodeCallback) field.get(scanner);
        // The camera is released on pause and opened again on resume.
        qr.pause();
        assertNull(scanner.getCameraInstance());
        qr.resume();
        assertNotNull(scanner.getCameraInstance());
        // A wrong code shows a toast and leaves the screen open and the task incomplete.
        scan(callback, "BOOTH-13");
        waitFor(() -> "Not the correct code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(qr.get().isFinishing() || attempt("t1").isComplete());
        // The matching code completes task t1 and finishes the screen at once.
        scan(callback, "BOOTH-12");
        assertTrue(qr.get().isFinishing() && attempt("t1").isComplete());

        // Restarting reloads the chain, which now shows the unlocked quiz and its points.
        challenge.restart().resume();
        waitForText(chain, "Event quiz");
        assertNotNull(find(screen(chain), "10 points"));
        tap(screen(chain), "Event quiz");
        Intent quizTask = shadowOf(chain).getNextStartedActivity();
        Activity quiz = start(quizTask, "Where is the keynote?");
        tap(screen(quiz), "Main hall");
        assertEquals(Arrays.asList("tq1a"), attempt("t2").getAnswer("tq1").getOptions());
        // A quiz tap also posts a change event of type ChallengeTask.
        assertEquals("ChallengeTask", ((PostChangedEvent) events.get(events.size() - 1)).type());
        ((TabViewPager) quiz.findViewById(R.id.pager)).setCurrentItem(1);
        waitForText(quiz, "Which of these are tracks?");
        // The second question allows several choices and each tap toggles its option. Mobile on,
        // Design on, Mobile off leaves only Design, which is stored as tq2c.
        tap(screen(quiz), "Mobile");
        tap(screen(quiz), "Design");
        tap(screen(quiz), "Mobile");
        assertEquals(Arrays.asList("tq2c"), attempt("t2").getAnswer("tq2").getOptions());
        // Answering the second question leaves the first question's saved answer alone.
        assertEquals(Arrays.asList("tq1a"), attempt("t2").getAnswer("tq1").getOptions());

        // A fresh quiz screen, moved to page 1 and then recreated, must still show that page and
        // still let the user switch back to page 0.
        ActivityController<ChallengeTaskModalActivity> turned = Robolectric.buildActivity(ChallengeTaskModalActivity.class, quizTask).setup();
        ((TabViewPager) turned.get().findViewById(R.id.pager)).setCurrentItem(1);
        turned.recreate();
        waitForText(turned.get(), "Which of these are tracks?");
        ((TabViewPager) turned.get().findViewById(R.id.pager)).setCurrentItem(0);
        waitForText(turned.get(), "Where is the keynote?");
    }

    @Test
    public void theTaskAfterTheLastDoneOneOpensWhateverOrderTheCardsAreBoundIn() throws Exception {
        // Creates a three-task challenge on the test server as user u1 and keeps its id.
        String id = new JSONObject(http("POST", "features/challenges/challenges", "u1", "title=Three stops&tasks=[{'id':'s1','title':'Stop one','task_type':'qr','code':'A'},"
                + "{'id':'s2','title':'Stop two','task_type':'qr','code':'B'},{'id':'s3','title':'Stop three','task_type':'qr','code':'C'}]")).getString("id");
        String attempts = "features/challenges/challenges/" + id + "/attempts";
        JSONArray started = new JSONArray(http("GET", attempts, "u1", null));
        // Marks every attempt complete except the one for s3, so s3 is the next task to open.
        for (int i = 0; i < started.length(); i++) {
            JSONObject attempt = started.getJSONObject(i);
            if (!attempt.getString("challenge_task_id").equals("s3")) http("POST", attempts + "/" + attempt.getString("id"), "u1", "is_complete=true");
        }
        Activity chain = start(item("challenges", "Three stops"), "Stop three");
        RecyclerView cards = chain.findViewById(R.id.list);
        // Rebinds the first card out of order. The next task must still open, whatever order the
        // cards were bound in.
        cards.getAdapter().bindViewHolder(cards.getChildViewHolder(cards.getChildAt(0)), 0);
        tap(screen(chain), "Stop three");
        assertEquals("s3", new JSONObject(shadowOf(chain).getNextStartedActivity().getStringExtra("challenge_task")).getString("id"));
    }

    /**
     * Climbs from the option's text view to the first ancestor that has a status view, and returns
     * that icon.
     */
    static ImageView status(View list, String option) {
        View row = find(list, option);
        while (row.findViewById(R.id.status) == null) row = (View) row.getParent();
        return row.findViewById(R.id.status);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void surveyTapsSaveTheAnswerOrKeepItInMemoryWhenAnonymous() throws Exception {
        Activity survey = start(item("surveys", "Event feedback"), "How was the keynote?");
        tap(screen(survey), "Great");
        // A survey that knows the user stores the answer locally under the survey id.
        assertEquals(Arrays.asList("q1a"), new AnswerStore(context(), "surveys", level).load("sv1").getQuestion("q1").getAnswers());
        assertTrue(events.get(events.size() - 1) instanceof PostChangedEvent);

        View anonymous = screen(start(item("surveys", "Quick pulse"), "Busy"));
        tap(anonymous, "Busy");
        // Idling delivers the posted selection event before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("q3b", ((OptionSelectedEvent) events.get(events.size() - 1)).getOptionId());
        // The anonymous survey keeps the choice in memory only, so nothing is stored for sv2.
        assertNull(new AnswerStore(context(), "surveys", level).load("sv2"));
        // Only the chosen option's icon differs. The unchosen options share one look.
        assertFalse(bitmap(status(anonymous, "Busy")).sameAs(bitmap(status(anonymous, "Smoothly"))));
        assertTrue(bitmap(status(anonymous, "Smoothly")).sameAs(bitmap(status(anonymous, "Too long"))));
    }

    static Bitmap bitmap(ImageView image) {
        // Assumes the status drawable is a BitmapDrawable.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void pollListPagesFiltersOffersNewerPollsAndOpensThePollOnce() throws Exception {
        ActivityController<FeatureModalActivity> screen = Robolectric.buildActivity(FeatureModalActivity.class,
                new Intent(context(), FeatureModalActivity.class).putExtra("level", level).putExtra("feature_id", "polls")).setup();
        Activity polls = screen.get();
        waitForText(polls, "Which track do you like most?");
        // The list shows the first options, a "More options" row, closed polls and each option's
        // share of the votes.
        for (String shown : new String[]{"Mobile", "Web", "More options", "Was the venue easy to find?", "Closed", "83.3%", "16.7%", "60.0%", "40.0%"}) {
            assertNotNull(shown, find(screen(polls), shown));
        }
        // Options past the shown ones, such as Design, stay behind "More options".
        assertNull(find(screen(polls), "Design"));
        RecyclerView list = polls.findViewById(R.id.list);
        // Scrolling loads a second page of polls, using the oldest shown poll's time as the before
        // parameter.
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        assertTrue(server.requests.contains("GET /levels/demo/features/polls/polls?before=1717218600"));
        // The search field is the first child of the content view.
        EditText search = (EditText) ((ViewGroup) polls.findViewById(R.id.content)).getChildAt(0);
        search.setText("venue");
        assertEquals(1, list.getAdapter().getItemCount());
        // Clearing the search brings back the full list.
        search.setText("");

        http("POST", "features/polls/polls", "u1", "question=Keynote: thumbs up?&options=[{id: k1, text: Up}, {id: k2, text: Down}]");
        // Cycling the screen back to resumed makes it look for newer polls.
        screen.pause().stop().restart().resume();
        View newer = polls.findViewById(R.id.new_data);
        waitFor(() -> newer.getVisibility() == View.VISIBLE);
        // A newer poll only shows the new_data banner. It joins the list only after the banner is
        // tapped.
        assertNull(find(screen(polls), "Keynote: thumbs up?"));
        newer.performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 22);
        waitForText(polls, "Keynote: thumbs up?");

        tap(screen(polls), "Which track do you like most?");
        Intent poll = shadowOf(polls).getNextStartedActivity();
        assertEquals("pl1", poll.getStringExtra("item_id"));
        Activity own = start(poll, "Which track do you like most?");
        // Inside the poll's own screen, tapping the question opens nothing more.
        tap(screen(own), "Which track do you like most?");
        assertNull(shadowOf(own).getNextStartedActivity());
    }

    @Test
    public void sessionQuestionsShowWithTheAskersStandingAndANewOneIsAsked() throws Exception {
        Activity session = start(item("agenda", "Keynote: Events that work"), "Will there be a recording?");
        // Each question shows its asker's name and standing.
        assertNotNull(find(screen(session), "Sam Lee"));
        assertNotNull(find(screen(session), "Silver"));
        ViewGroup content = session.findViewById(R.id.content);
        ((EditText) content.getChildAt(content.getChildCount() - 2)).setText("Are the slides online?");
        tap(screen(session), "Ask");
        waitFor(() -> find(screen(session), "Are the slides online?") != null);
    }
}
