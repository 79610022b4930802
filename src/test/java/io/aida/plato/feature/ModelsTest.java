/*
 * Builds model objects straight from JSON and checks the rules they derive from it: course sorting
 * and name matching, survey screen counts and answer gating, survey response defaults, splash file
 * names, and attempt timing. The `json` helper lets the fixtures use single quotes inside Java
 * strings, and `course` makes courses whose id and name are the same word.
 */
package io.aida.plato.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.aida.plato.AppTest;
import io.aida.plato.model.AppInfo;
import io.aida.plato.model.AssessmentAttempt;
import io.aida.plato.model.ChallengeAttempt;
import io.aida.plato.model.Course;
import io.aida.plato.model.Survey;
import io.aida.plato.model.SurveyResponse;

/** The models' rules over their JSON. */
public class ModelsTest extends AppTest {

    private static JSONObject json(String text) throws Exception {
        // Every single quote becomes a double quote, so fixture text cannot contain an apostrophe.
        return new JSONObject(text.replace('\'', '"'));
    }

    private static Course course(String name) throws Exception {
        return new Course(json("{'id':'" + name + "','name':'" + name + "'}"));
    }

    @Test
    public void coursesSortByInitialAndFilterByName() throws Exception {
        List<Course> courses = Arrays.asList(course("cooking"), course("Baking"), course("art"));
        // The sort ignores case: plain String order would put "Baking" first because uppercase
        // sorts before lowercase, but here "art" comes first.
        Collections.sort(courses);
        assertEquals("art Baking cooking", courses.get(0).getName() + " " + courses.get(1).getName() + " " + courses.get(2).getName());
        // Only the initial is compared, without case, so "apple" and "Avocado" are equal.
        assertEquals(0, course("apple").compareTo(course("Avocado")));
        // An empty query matches everything, and "KIN" matching "Baking" shows a case-insensitive
        // substring match.
        assertTrue(course("Baking").matches("") && course("Baking").matches("KIN"));
        assertFalse(course("Baking").matches("x"));
    }

    @Test
    public void surveysCountTheirScreensAndGateAnswers() throws Exception {
        String questions = "'question_bank':{'questions':[{'id':'q1','text':'A?','audio_url':'a.mp3'},{'id':'q2','text':'B?'}]}";
        Survey full = new Survey(json("{'identity':'s','title':'Feedback',"+ questions + ",'starting_title':'Hi','starting_audio_url':'s.mp3','ending_description':'Bye'}"));
        Survey bare = new Survey(json("{'identity':'s'," + questions + ",'can_answer_again':true}"));
        Survey closed = new Survey(json("{'identity':'s','is_closed':true}"));
        assertEquals(2, full.getQuestionCount());
        // The item count adds a start screen and an end screen when their fields are present: 2
        // questions plus 2 gives 4. The bare survey has neither, so its count is 2.
        assertEquals(4, full.getItemCount());
        assertEquals(2, bare.getItemCount());
        assertTrue(full.matches("feed"));
        // Matching uses the title, and the bare survey has none.
        assertFalse(bare.matches("feed"));
        // The question audio comes first, then the starting audio. q2 has no audio and adds
        // nothing.
        assertEquals(Arrays.asList("a.mp3", "s.mp3"), full.getAudioUrls());

        SurveyResponse done = new SurveyResponse(json("{'survey_id':'s','is_complete':true}"));
        SurveyResponse started = SurveyResponse.Companion.create("s");
        // A closed survey refuses even a first attempt, and a completed response blocks a new one
        // unless can_answer_again is set.
        assertFalse(closed.canAnswer(null) || full.canAnswer(done));
        // A response that is started but not complete, or no response at all, still allows
        // answering.
        assertTrue(full.canAnswer(started) && full.canAnswer(null) && bare.canAnswer(done));
        assertTrue(full.isBlocked(done));
    }

    @Test
    public void surveyResponsesStartEmptyAndDirty() throws Exception {
        SurveyResponse created = SurveyResponse.Companion.create("s1");
        assertEquals("s1", created.getId());
        // A new response is dirty and incomplete, and asking for an unseen question gives empty
        // answers instead of null.
        assertTrue(created.isDirty());
        assertFalse(created.isComplete());
        assertTrue(created.getQuestion("q1").getAnswers().isEmpty());
        // A dirty value of 0 reads as not dirty.
        SurveyResponse synced = new SurveyResponse(json("{'survey_id':'s1','dirty':0,'survey_answers':{'q1':{'options':['a','b']}}}"));
        assertFalse(synced.isDirty());
        assertEquals(Arrays.asList("a", "b"), synced.getQuestion("q1").getAnswers());
    }

    @Test
    public void appInfoNamesItsSplashFiles() throws Exception {
        AppInfo info = new AppInfo(json("{'splash_url':'http://h/media/splashes/2/s.png','splash_gif_url':'http://h/gifs/a/b.gif'}"));
        assertTrue(info.getHasSplash() && info.getHasSplashGif());
        // The slashes of the URL path are joined with underscores, giving a flat file name.
        assertEquals("splashes_2_s.png", info.getSplashPath());
        assertEquals("gifs_a_b.gif", info.getGifPath());
        // A whitespace-only splash URL counts as having no splash.
        assertFalse(new AppInfo(json("{'splash_url':' '}")).getHasSplash());
    }

    @Test
    public void attemptsKeepTheirAnswersAndTimes() throws Exception {
        ChallengeAttempt attempt = new ChallengeAttempt(json("{'challenge_task_id':'t1','assessment_answers':{'q':{'options':['o']}}}"));
        // The attempt's id comes from challenge_task_id.
        assertEquals("t1", attempt.getId());
        // Without a moves field, moves defaults to -1.
        assertEquals(Integer.valueOf(-1), attempt.getMoves());
        assertEquals(Arrays.asList("o"), attempt.getAnswer("q").getOptions());
        // A question with no stored answer gives empty options, not null.
        assertTrue(attempt.getAnswer("other").getOptions().isEmpty());

        AssessmentAttempt running = new AssessmentAttempt(json("{'assessment_id':'a','start_time':100}"));
        AssessmentAttempt finished = new AssessmentAttempt(json("{'assessment_id':'a','start_time':100,'end_time':160}"));
        AssessmentAttempt unstarted = new AssessmentAttempt(json("{'assessment_id':'a'}"));
        assertTrue(running.isInProgress());
        // Duration is end minus start: 160 - 100 = 60. Without an end time it is 0.
        assertEquals(0, running.getDuration());
        assertFalse(finished.isInProgress());
        assertEquals(60, finished.getDuration());
        // An attempt is in progress only when it has a start time and no end time.
        assertFalse(unstarted.isInProgress());
        assertEquals(0, unstarted.getDuration());
    }
}
