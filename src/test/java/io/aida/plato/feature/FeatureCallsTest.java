/*
 * Calls feature and loader classes directly against the stub server. Each test checks both what
 * arrives in the callback and what the server holds afterwards, read back over raw HTTP. Result
 * turns the Callback interface into fields that `await` polls until any of its three methods has
 * run. `server.requests` records request lines in order, so `lastRequest` shows the exact path and
 * query, and comparing its size before and after proves when nothing was sent. Because Plato's
 * server URL is process-wide, tests that break it restore it in a finally block.
 */
package io.aida.plato.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.GregorianCalendar;

import io.aida.plato.AppTest;
import io.aida.plato.IdentityUtils;
import io.aida.plato.Plato;
import io.aida.plato.feature.base.DataSource;
import io.aida.plato.model.Comment;
import io.aida.plato.model.GalleryItem;
import io.aida.plato.model.JobCall;
import io.aida.plato.model.JobReport;
import io.aida.plato.model.JobReportDetails;
import io.aida.plato.model.Jobs;
import io.aida.plato.model.JsonObjects;
import io.aida.plato.model.Leaderboards;
import io.aida.plato.model.Puzzles;
import io.aida.plato.model.Question;
import io.aida.plato.repository.base.ItemRepository;

/** The feature calls the screens make, against the stub server. */
public class FeatureCallsTest extends AppTest {

    /** A callback that records what it got. */
    static class Result<T> implements Callback<T> {
        /**
         * `data` is set only on success. `done` is set by all three callbacks, so tests tell an
         * outcome apart by `failed`, never by `data` being null.
         */
        T data;
        boolean done, failed;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onError() {
            // Errors and failures are recorded the same way, so tests do not distinguish the two.
            failed = done = true;
        }

        @Override
        public void onFailure() {
            failed = done = true;
        }
    }

    /** A request to the level on the stub server as user u1 (form body makes it a POST). */
    static String http(String method, String path, String form) throws IOException {
        // `path` is relative to the demo level, without a leading slash, and the X-User-Id header
        // acts as user u1.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "levels/demo/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-User-Id", "u1");
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection.getInputStream throws IOException for 4xx and 5xx responses, so a
        // rejected request fails the test instead of returning an error body.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static <T> Result<T> await(Result<T> result) {
        // Blocks only until one callback has fired and returns the same object, so a call can be
        // started and awaited in a single expression.
        waitFor(() -> result.done);
        return result;
    }

    private static String lastRequest() {
        // Throws IndexOutOfBoundsException when no request has been recorded yet.
        return server.requests.get(server.requests.size() - 1);
    }

    private static JSONObject comment(String id) throws Exception {
        JSONArray all = new JSONArray(http("GET", "posts/p1/comments", null));
        // The loop has no end check. Once `i` passes the array's end, getJSONObject throws
        // JSONException, so an unknown id fails the test.
        for (int i = 0; ; i++) if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i);
    }

    @Test
    public void galleryFinishSendsEveryFieldAndKeepsTheItemUntilTheServerTakesIt() throws Exception {
        AlbumGalleryFeature gallery = new AlbumGalleryFeature(context(), "gallery", level, "");
        ItemRepository<GalleryItem> items = gallery.getRepository();
        // Two unsent items in the local repository: g3 carries extra fields that must reach the
        // server, and g4 is kept minimal for the failure case.
        items.save(new GalleryItem(new JSONObject("{\"id\":\"g3\",\"album_id\":\"a1\",\"caption\":\"Stage\",\"likes\":3}")));
        items.save(new GalleryItem(new JSONObject("{\"id\":\"g4\",\"album_id\":\"a1\"}")));
        Result<String> finished = new Result<>();
        // The finish call is built from the item's album_id and id, as the request-line check
        // below shows.
        gallery.finishItem(items.findById("g3"), finished);
        await(finished);
        assertTrue(lastRequest().startsWith("POST /levels/demo/albums/a1/gallery_items/g3/finish"));
        JsonObjects read = fetched(new GalleryLoader(context(), "gallery", level));
        JSONObject stored = read.get(read.size() - 1);
        assertEquals("Stage", stored.getString("caption"));
        // likes is stored as the number 3, but org.json's getString converts it to "3".
        assertEquals("3", stored.getString("likes"));
        assertEquals(IdentityUtils.INSTANCE.getDeviceId(context()), stored.getString("device_id"));
        // The item leaves the repository only after the server has accepted it.
        assertEquals(null, items.findById("g3"));

        String url = Plato.getServerUrl();
        // A path under the stub server that fails makes the call fail without touching the network
        // outside the test.
        Plato.setServerUrl(url + "nowhere/");
        Result<String> failed = new Result<>();
        try {
            gallery.finishItem(items.findById("g4"), failed);
            await(failed);
        } finally {
            // The server URL is global state, so it is restored even when await times out,
            // otherwise later tests would talk to the failing path.
            Plato.setServerUrl(url);
        }
        assertTrue(failed.failed);
        // A failed finish keeps the item so it can be retried, and finishAll then sends whatever
        // is left.
        assertNotNull(items.findById("g4"));
        gallery.finishAll();
        waitFor(() -> items.getAll().isEmpty());
    }

    @Test
    public void votesOnACommentChangeItsCounts() throws Exception {
        JSONObject before = comment("k1");
        VoteFeature votes = new VoteFeatureImpl(context(), level, "p1");
        // The double-brace subclass makes the callback `this`, so the vote starts inside the
        // initializer and await then waits on that same object. Both votes use the same pre-vote
        // comment snapshot.
        await(new Result<String>() {{ votes.upVote(new Comment(before), this); }});
        await(new Result<String>() {{ votes.downVote(new Comment(before), this); }});
        JSONObject after = comment("k1");
        // optInt treats a missing count as 0, so a comment with no votes yet still expects exactly
        // 1 after each vote.
        assertEquals(before.optInt("up_votes_count") + 1, after.getInt("up_votes_count"));
        assertEquals(before.optInt("down_votes_count") + 1, after.getInt("down_votes_count"));
    }

    @Test
    public void signedOutCallsFailWithoutARequest() throws Exception {
        Comment k1 = new Comment(comment("k1"));
        // Clearing the level's session preferences signs user u1 out, as the isLoggedIn check
        // confirms.
        context().getSharedPreferences("session_demo", 0).edit().clear().commit();
        int sent = server.requests.size();
        VoteFeature votes = new VoteFeatureImpl(context(), level, "p1");
        Result<String> up = new Result<>(), down = new Result<>();
        votes.upVote(k1, up);
        votes.downVote(k1, down);
        Result<Jobs> jobs = new Result<>();
        new JobFeature(context(), "work", level).fetchJobs("", "", jobs);
        Result<Question> question = new Result<>();
        new QuestionLoader(context(), "agenda", "s1", level).submitQuestion("Hello?", question);
        // Asserted without await, so every one of these calls must report its failure before
        // returning.
        assertTrue(up.failed && down.failed && jobs.failed && question.failed);
        assertFalse(IdentityUtils.INSTANCE.isLoggedIn(context(), level));
        // An unchanged request count proves that no call reached the server.
        assertEquals(sent, server.requests.size());
    }

    @Test
    public void questionsAreStoredTrimmedAndBlankOnesFail() throws Exception {
        QuestionLoader loader = new QuestionLoader(context(), "agenda", "s2", level);
        // Leading spaces and the trailing newline are trimmed, both in the returned question and
        // in the copy the server stores.
        Result<Question> asked = await(new Result<Question>() {{ loader.submitQuestion("  Is it recorded?\n", this); }});
        assertEquals("Is it recorded?", new JSONObject(asked.data.toString()).getString("title"));
        JSONArray stored = new JSONArray(http("GET", "features/agenda/sessions/s2/questions", null));
        JSONObject last = stored.getJSONObject(stored.length() - 1);
        assertEquals("Is it recorded?", last.getString("title"));
        assertEquals(IdentityUtils.INSTANCE.getDeviceId(context()), last.getString("device_id"));
        int sent = server.requests.size();
        Result<Question> blank = new Result<>(), none = new Result<>();
        // Whitespace-only and null text fail without sending anything, and they do so
        // synchronously.
        loader.submitQuestion(" \t ", blank);
        loader.submitQuestion(null, none);
        assertTrue(blank.failed && none.failed);
        assertEquals(sent, server.requests.size());
    }

    private static <T> T fetched(DataSource<T> source) {
        Result<T> result = await(new Result<T>() {{ source.fetch(this); }});
        // The message names the source's class, so a failing fetch in a list of sources shows
        // which one it was.
        assertFalse(source.getClass().getSimpleName(), result.failed);
        return result.data;
    }

    private Result<JobReportDetails> report(String id, Date day) throws Exception {
        // Only the report's id is needed to build the request.
        JobReport job = new JobReport(new JSONObject().put("id", id));
        return await(new Result<JobReportDetails>() {{ new JobReportFeature(context(), "workforce", level).requestReport(day, job, this); }});
    }

    @Test
    public void jobsReportsLeaderboardsAndNamedResourcesAnswerWhatTheyAsk() throws Exception {
        // With these arguments the server returns exactly one job.
        Jobs jobs = await(new Result<Jobs>() {{ new JobFeature(context(), "workforce", level).fetchJobs("1717300000", "", this); }}).data;
        assertEquals(1, jobs.size());
        assertEquals("Stage set-up", jobs.get(0).getString("title"));

        assertEquals("4", report("jr1", new GregorianCalendar(2024, 5, 1).getTime()).data.get(0).getString("hours"));
        assertEquals("6", report("jr1", new GregorianCalendar(2024, 5, 2).getTime()).data.get(0).getString("hours"));
        // The device id comes before the date, and the date is sent as zero-padded day/month/year.
        // The match is anchored, so any extra parameter fails it.
        assertTrue(lastRequest(), lastRequest().matches("GET /levels/demo/features/workforce/job_reports/jr1/report\\?device_id=[^&]+&date=02/06/2024"));
        // An unknown report id ends in the failure callback rather than in empty data.
        assertTrue(report("jr9", new Date()).failed);
        JobCallFeature calls = new JobCallFeature(context(), "workforce", level);
        calls.getRepository().save(new JobCall(new JSONObject("{\"job_id\":\"j1\",\"hours\":2}")));
        // sync sends the locally saved job call and empties the repository. The report then shows
        // the 2 hours it logged.
        calls.sync();
        waitFor(() -> calls.getRepository().getAll().isEmpty());
        assertEquals("2", report("jr1", new Date()).data.get(0).getString("hours"));

        // The all-time board is fetched before the 5 points are posted, and the monthly one after,
        // so only the monthly board can contain them.
        Leaderboards all = fetched(new LeaderboardFeature(context(), "workforce", level, false));
        http("POST", "features/workforce/points", "points=5");
        Leaderboards monthly = fetched(new LeaderboardFeature(context(), "workforce", level, true));
        // The monthly flag adds period=monthly, and before and after are sent empty rather than
        // left out.
        assertTrue(lastRequest(), lastRequest().endsWith("/features/workforce/leaderboards?before=&after=&period=monthly"));
        assertEquals("Sam Lee 80, Alex Morgan 50", all.get(0).getJSONObject("user").getString("name") + " " + all.get(0).getInt("points")
                + ", " + all.get(1).getJSONObject("user").getString("name") + " " + all.get(1).getInt("points"));
        assertEquals(1, monthly.size());
        assertEquals(5, monthly.get(0).getInt("points"));

        PuzzleFeature puzzles = new PuzzleFeature(context(), "puzzle", level);
        assertEquals("Venue crossword", fetched(puzzles).get(0).getString("title"));
        // cached() returns what fetch stored, which is both puzzles even though only the first is
        // checked above.
        assertEquals(2, puzzles.cached().size());
        assertEquals(2, fetched(new MyEventsFeature(context(), "learning", level)).size());
        assertEquals(2, fetched(new CountdownTimerFeature(context(), "learning", level)).size());
        assertEquals("Sam Lee", fetched(new ConnectFeature(context(), "learning", level)).get(0).getJSONObject("user").getString("name"));
        assertTrue(fetched(new LessonLoader(context(), "learning", level)).toString().contains("Getting started"));
        assertTrue(fetched(new WebViewLoader(context(), "learning", level)).toString().contains("Venue map"));
    }
}
