package io.aida.plato.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import io.aida.plato.AppTest;
import io.aida.plato.model.JsonObjects;
import io.aida.plato.model.SurveyResponse;

/** The start-up sync the launcher runs off the main thread. */
public class FeatureLauncherTest extends AppTest {

    private void startFeatures() {
        Thread launcher = new Thread(() -> new FeatureLauncher().startFeatures(context(), level));
        launcher.start();
        waitFor(() -> !launcher.isAlive());
    }

    @Test
    public void startUpFillsTheStoresTheScreensRead() throws Exception {
        FeatureCallsTest.http("POST", "features/polls/votes", "item_id=pl1&option_id=o2");
        new AnswerStore(context(), "surveys", level).save(new SurveyResponse(new JSONObject(
                "{\"survey_id\":\"sv1\",\"is_complete\":true,\"survey_answers\":{\"q1\":{\"options\":[\"q1b\"]}}}")));
        startFeatures();

        assertEquals("o2", new JSONObject(new VoteLoader(context(), "polls", level).loadVote("pl1").toString()).getString("option_id"));
        assertEquals(2, new AgendaLoader(context(), "agenda", level).cached().size());
        assertEquals("Kim Park", new AgendaSpeakerLoader(context(), "agenda", level).cached().get(0).getString("name"));
        assertTrue(new AnswerStore(context(), "surveys", level).load("sv1").isComplete());
        JsonObjects results = new SurveyResultsLoader(context(), "surveys", level).cached();
        assertEquals(1, results.get(0).getJSONObject("questions").getJSONObject("q1").getInt("q1b"));
        assertFalse(new AnswerStore2(context(), "challenges", "ch1", level).findAttempt("t2").isComplete());
        assertEquals("Met at booth 12.", new ContactRepository(context(), "contacts", level).find("u2").getNotes());
        assertTrue(ShadowLog.getLogsForTag("plato").isEmpty());
    }

    @Test
    public void anExceptionIsReportedAndStopsTheRest() {
        level.configRepository(context()).save("{\"main_menu\":{\"features\":[{\"type\":\"Polls\"},{\"id\":\"agenda\",\"type\":\"Agenda\"}]}}");
        startFeatures();
        assertTrue(ShadowLog.getLogsForTag("plato").get(0).throwable instanceof NullPointerException);
        assertNull(new AgendaLoader(context(), "agenda", level).cached());
    }
}
