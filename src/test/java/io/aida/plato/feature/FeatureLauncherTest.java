/*
 * Runs FeatureLauncher.startFeatures on its own thread and waits for that thread to end, then
 * reads the local stores that the screens use. The first test seeds a poll vote on the server and
 * an unsent survey answer locally, then checks that every configured feature's store was filled,
 * dirty records were sent and marked clean, and nothing was logged under "plato". The second test
 * limits the config to surveys followed by agenda and breaks the server URL. The survey send then
 * fails, is logged with its IOException, stays dirty, and the agenda is never synced.
 */
package io.aida.plato.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.Arrays;

import io.aida.plato.AppTest;
import io.aida.plato.Plato;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.model.JsonObjects;
import io.aida.plato.model.SurveyResponse;

/** The start-up sync the launcher runs off the main thread. */
public class FeatureLauncherTest extends AppTest {

    private void startFeatures() {
        // The launcher is run off the test thread. waitFor polls until the thread ends, so every
        // store is settled before the assertions.
        Thread launcher = new Thread(() -> new FeatureLauncher().startFeatures(context(), level));
        launcher.start();
        waitFor(() -> !launcher.isAlive());
    }

    private static SurveyResponse response(String option) throws Exception {
        // A complete response to survey sv1 that answers question q1 with the single option given.
        return new SurveyResponse(new JSONObject("{\"survey_id\":\"sv1\",\"is_complete\":true,\"survey_answers\":{\"q1\":{\"options\":[\"" + option + "\"]}}}"));
    }

    @Test
    public void startUpFillsTheStoresTheScreensRead() throws Exception {
        // The vote exists only on the server, so finding it locally afterwards shows that start-up
        // pulled it down.
        FeatureCallsTest.http("POST", "features/polls/votes", "item_id=pl1&option_id=o2");
        new AnswerStore(context(), "surveys", level).save(response("q1b"));
        startFeatures();

        assertEquals("o2", new JSONObject(new VoteLoader(context(), "polls", level).loadVote("pl1").toString()).getString("option_id"));
        // Votes are stored per feature, so the same poll id under another feature has nothing.
        assertNull(new VoteLoader(context(), "learning", level).loadVote("pl1"));
        assertEquals(2, new AgendaLoader(context(), "agenda", level).cached().size());
        assertEquals("Kim Park", new AgendaSpeakerLoader(context(), "agenda", level).cached().get(0).getString("name"));
        SurveyResponse sent = new AnswerStore(context(), "surveys", level).load("sv1");
        // Start-up sent the locally saved answer and cleared its dirty flag while keeping it
        // complete.
        assertTrue(sent.isComplete() && !sent.isDirty());
        JsonObjects results = new SurveyResultsLoader(context(), "surveys", level).cached();
        // The results count one answer for option q1b, the option that was just sent.
        assertEquals(1, results.get(0).getJSONObject("questions").getJSONObject("q1").getInt("q1b"));
        assertFalse(new ChallengeAnswerStore(context(), "challenges", "ch1", level).find("t2").isDirty());
        assertFalse(new ContactRepository(context(), "contacts", level).find("u2").isDirty());
        assertEquals("Met at booth 12.", new ContactRepository(context(), "contacts", level).find("u2").getNotes());
        for (DataSource<JsonObjects> synced : Arrays.asList(new EventLoader(context(), "calendar", level), new EventDayLoader(context(), "calendar", level),
                new AssessmentLoader(context(), "assessments", level), new GalleryLoader(context(), "gallery", level), new BlogLoader(context(), "blogs", level),
                new WorkforceListFeature(context(), "workforce", level, true), new PresentationLoader(context(), "presentations", level),
                new AttendanceLoader(context(), "attendance", level), new AttendanceSummaryLoader(context(), "attendance", level))) {
            // Each of these sources ends up with two cached entries, and the message names the one
            // that did not.
            assertEquals(synced.getClass().getSimpleName(), 2, synced.cached().size());
        }
        assertEquals("Module 1 test", new AssessmentLoader(context(), "learning", level).cached().get(0).getString("title"));
        assertEquals("Module 1", new PresentationLoader(context(), "learning", level).cached().get(0).getString("title"));
        // A clean run logs nothing under this tag, while the failure test below reads its first
        // entry.
        assertTrue(ShadowLog.getLogsForTag("plato").isEmpty());
    }

    @Test
    public void aFailedSendIsReportedKeepsTheRecordDirtyAndStopsTheRest() throws Exception {
        // Only surveys and agenda are configured, surveys first, so a failed survey send must stop
        // before the agenda is reached.
        level.configRepository(context()).save("{\"main_menu\":{\"features\":[{\"id\":\"surveys\",\"type\":\"Surveys\"},{\"id\":\"agenda\",\"type\":\"Agenda\"}]}}");
        new AnswerStore(context(), "surveys", level).save(response("q1c"));
        Plato.setServerUrl(server.url() + "nowhere/");
        startFeatures();
        assertTrue(ShadowLog.getLogsForTag("plato").get(0).throwable instanceof IOException);
        // The failed answer stays dirty so a later start-up can send it again.
        assertTrue(new AnswerStore(context(), "surveys", level).load("sv1").isDirty());
        // cached() is null for a store that was never synced, not an empty list.
        assertNull(new AgendaLoader(context(), "agenda", level).cached());
    }
}
