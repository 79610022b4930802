package io.aida.plato.activities.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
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
import io.aida.plato.activities.polls.PollAdapter;
import io.aida.plato.activities.posts.PostChangedEvent;
import io.aida.plato.activities.surveys.OptionSelectedEvent;
import io.aida.plato.activities.surveys.SurveyOptionAdapter;
import io.aida.plato.components.fragments.TabViewPager;
import io.aida.plato.feature.AnswerStore;
import io.aida.plato.feature.AnswerStore2;
import io.aida.plato.feature.FeatureLauncher;
import io.aida.plato.model.ChallengeAttempt;
import io.aida.plato.model.Survey;

/** Challenges, quiz, QR task, surveys, polls and session questions, reached as a user reaches them (issue 7). */
@Config(qualifiers = "w400dp-h2000dp")
public class ChallengesTest extends AppTest {
    final List<Object> events = new ArrayList<>();

    public void onEvent(PostChangedEvent event) {
        events.add(event);
    }

    public void onEvent(OptionSelectedEvent event) {
        events.add(event);
    }

    @Before
    public void startFeatures() {
        EventBus.getDefault().register(this);
        Thread launcher = new Thread(() -> new FeatureLauncher().startFeatures(context(), level));
        launcher.start();
        waitFor(() -> !launcher.isAlive());
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    public static Activity start(Intent intent, String shows) throws ClassNotFoundException {
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        waitFor(() -> find(screen(screen), shows) != null);
        return screen;
    }

    Activity feature(String id, String shows) throws ClassNotFoundException {
        return start(new Intent(context(), FeatureModalActivity.class).putExtra("level", level).putExtra("feature_id", id), shows);
    }

    /** Opens the feature's item titled title from the feature's list. */
    Activity item(String feature, String title, String shows) throws ClassNotFoundException {
        Activity list = feature(feature, title);
        TextView row = find(screen(list), title);
        ListView titles = (ListView) row.getParent();
        titles.performItemClick(row, titles.getPositionForView(row), 0);
        return start(shadowOf(list).getNextStartedActivity(), shows);
    }

    ChallengeAttempt attempt(String taskId) {
        return new AnswerStore2(context(), "challenges", "ch1", level).findAttempt(taskId);
    }

    @Test
    public void tasksShowAsAChainWhereOnlyTheNextOrADoneTaskOpens() throws Exception {
        Activity chain = item("challenges", "Explore the venue", "Scan the code at booth 12");
        assertNull(find(screen(chain), "Event quiz"));
        ((RecyclerView) chain.findViewById(R.id.list)).getChildAt(1).performClick();
        assertNull(shadowOf(chain).getNextStartedActivity());
        tap(screen(chain), "Scan the code at booth 12");
        Intent task = shadowOf(chain).getNextStartedActivity();
        assertEquals(ChallengeTaskModalActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("BOOTH-12", new JSONObject(task.getStringExtra("challenge_task")).getString("code"));
        assertEquals("ch1", new JSONObject(task.getStringExtra("challenge")).getString("id"));
        assertEquals("challenges", task.getStringExtra("feature_id"));
        assertTrue(task.getBooleanExtra("hide_toolbar", false));
        assertNotNull(task.getParcelableExtra("level"));
    }

    @Test
    public void scanningTheTasksCodeCompletesItAndClosesTheScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Activity chain = item("challenges", "Explore the venue", "Scan the code at booth 12");
        tap(screen(chain), "Scan the code at booth 12");
        ActivityController<ChallengeTaskModalActivity> qr =
                Robolectric.buildActivity(ChallengeTaskModalActivity.class, shadowOf(chain).getNextStartedActivity()).setup();
        Robolectric.buildActivity(DexterActivity.class, shadowOf(qr.get()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        BarcodeView scanner = ((DecoratedBarcodeView) qr.get().findViewById(R.id.barcode_scanner)).getBarcodeView();
        Field field = BarcodeView.class.getDeclaredField("callback");
        field.setAccessible(true);
        BarcodeCallback callback = (BarcodeCallback) field.get(scanner);
        qr.pause();
        assertNull(scanner.getCameraInstance());
        qr.resume();
        assertNotNull(scanner.getCameraInstance());
        callback.barcodeResult(new BarcodeResult(new Result("BOOTH-13", null, null, BarcodeFormat.QR_CODE), null));
        waitFor(() -> "Not the correct code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(qr.get().isFinishing());
        assertFalse(attempt("t1").isComplete());
        callback.barcodeResult(new BarcodeResult(new Result("BOOTH-12", null, null, BarcodeFormat.QR_CODE), null));
        assertTrue(qr.get().isFinishing());
        assertTrue(attempt("t1").isComplete());
    }

    @Test
    public void quizOptionTapsSaveTheAnswers() throws Exception {
        new AnswerStore2(context(), "challenges", "ch1", level).onResult(new ChallengeAttempt(new JSONObject("{challenge_task_id: t1, is_complete: true}")));
        Activity chain = item("challenges", "Explore the venue", "Event quiz");
        assertNotNull(find(screen(chain), "10 points"));
        tap(screen(chain), "Event quiz");
        Activity quiz = start(shadowOf(chain).getNextStartedActivity(), "Where is the keynote?");
        tap(screen(quiz), "Main hall");
        assertEquals(Arrays.asList("tq1a"), attempt("t2").getAnswer("tq1").getOptions());
        assertEquals("ChallengeTask", ((PostChangedEvent) events.get(events.size() - 1)).type());
        ((TabViewPager) quiz.findViewById(R.id.pager)).setCurrentItem(1);
        waitFor(() -> find(screen(quiz), "Which of these are tracks?") != null);
        tap(screen(quiz), "Mobile");
        tap(screen(quiz), "Design");
        tap(screen(quiz), "Mobile");
        assertEquals(Arrays.asList("tq2c"), attempt("t2").getAnswer("tq2").getOptions());
        assertEquals(Arrays.asList("tq1a"), attempt("t2").getAnswer("tq1").getOptions());
    }

    static ImageView status(View list, String option) {
        View row = find(list, option);
        while (row.findViewById(R.id.status) == null) row = (View) row.getParent();
        return row.findViewById(R.id.status);
    }

    @Test
    public void surveyTapsSaveTheAnswerOrKeepItInMemoryWhenAnonymous() throws Exception {
        Activity survey = item("surveys", "Event feedback", "How was the keynote?");
        tap(screen(survey), "Great");
        assertEquals(Arrays.asList("q1a"), new AnswerStore(context(), "surveys", level).load("sv1").getQuestion("q1").getAnswers());
        assertTrue(events.get(events.size() - 1) instanceof PostChangedEvent);

        JSONObject json = new JSONArray(http("GET", "features/surveys/surveys", "u1", null)).getJSONObject(0);
        Survey anonymous = new Survey(json.put("identity", "sv9").put("allow_anonymous", true));
        RecyclerView list = new RecyclerView(survey);
        list.setLayoutManager(new LinearLayoutManager(survey));
        list.setAdapter(new SurveyOptionAdapter(survey, level, "surveys", anonymous, anonymous.getQuestions().get(0)));
        ((ViewGroup) survey.findViewById(R.id.content)).addView(list);
        waitFor(() -> find(list, "Fine") != null);
        tap(list, "Fine");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("q1b", ((OptionSelectedEvent) events.get(events.size() - 1)).getOptionId());
        assertNull(new AnswerStore(context(), "surveys", level).load("sv9"));
        assertNotSame(bitmap(status(list, "Fine")), bitmap(status(list, "Great")));
        assertTrue(bitmap(status(list, "Great")) == bitmap(status(list, "Poor")));
    }

    static Object bitmap(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void pollCardsShowTwoOptionsAndResultsFilterAndOpenThePoll() throws Exception {
        Activity polls = feature("polls", "Which track do you like most?");
        for (String shown : new String[]{"Mobile", "Web", "More options", "Was the venue easy to find?", "Closed", "83.3%", "16.7%"}) {
            assertNotNull(shown, find(screen(polls), shown));
        }
        assertNull(find(screen(polls), "Design"));
        PollAdapter adapter = (PollAdapter) ((RecyclerView) polls.findViewById(R.id.list)).getAdapter();
        adapter.setFilter("venue");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(screen(polls), "Which track do you like most?"));
        adapter.setFilter("");
        waitFor(() -> find(screen(polls), "Which track do you like most?") != null);
        tap(screen(polls), "Which track do you like most?");
        Intent poll = shadowOf(polls).getNextStartedActivity();
        assertEquals(FeatureItemModalActivity.class.getName(), poll.getComponent().getClassName());
        assertEquals("pl1", poll.getStringExtra("item_id"));
        start(poll, "Which track do you like most?");
    }

    @Test
    public void sessionQuestionsShowWithTheAskersStandingAndANewOneIsAsked() throws Exception {
        Activity session = item("agenda", "Keynote: Events that work", "Will there be a recording?");
        assertNotNull(find(screen(session), "Sam Lee"));
        assertNotNull(find(screen(session), "Silver"));
        ViewGroup content = session.findViewById(R.id.content);
        ((EditText) content.getChildAt(content.getChildCount() - 2)).setText("Are the slides online?");
        tap(screen(session), "Ask");
        waitFor(() -> find(screen(session), "Are the slides online?") != null);
    }
}
