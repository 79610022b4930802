/*
 * Serves the app's routes from one in-memory JSON store that is reseeded from seed.json at each
 * start, so every change is lost when the process stops.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-memory stand-in for the app's back end, seeded from seed.json. Routes: /levels/{levelId}/[features/{featureId}/]path
 * and /files/{name}. The store is one JSON object: object values are singletons ("config"), array values are lists
 * addressed by path ("posts", "posts/p1/comments"). The signed-in user is header X-User-Id. "{server}" in answers
 * becomes this server's URL. A GET of a path it does not serve answers 404.
 */
public final class StubServer {
    private static final List<String> ACTIONS = Arrays.asList("like", "unlike", "upvote", "unupvote", "downvote",
            "undownvote", "mute", "hide", "show", "join", "finish", "badges", "primary_badge");
    /** Lists of per-user records: each GET answers the user's own, a POST replaces the user's record with the same key. */
    private static final List<String> PRIVATE = Arrays.asList("votes", "survey_responses", "attempts", "contacts");
    private static final List<String> USER_REFS = Arrays.asList("author", "participant", "attendee", "user", "users", "likers");
    private static final Map<String, String> AUTHOR = Map.of("posts", "author", "comments", "author",
            "private_messages", "author", "questions", "participant");
    private static final Map<String, String> TYPE = Map.of("posts", "Post", "comments", "Comment", "private_messages", "Post");
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGOwD9z6HwAEXQJF7xbR/AAAAABJRU5ErkJggg==");

    private final HttpServer http;
    private final JSONObject db;
    private final Map<String, byte[]> files = new HashMap<>();
    /** "METHOD /path?query" of each request served, oldest first. */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    private int seq;

    private StubServer(HttpServer http, JSONObject db) {
        this.http = http;
        this.db = db;
    }

    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer server = new StubServer(http, seed());
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Stub server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8089).url());
    }

    /** The seed with user ids under USER_REFS keys replaced by the users. */
    private static JSONObject seed() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/stubs/server/seed.json");
        if (in == null) in = StubServer.class.getResourceAsStream("/seed.json");
        byte[] bytes = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/server/seed.json"));
        try {
            JSONObject db = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            JSONObject users = new JSONObject();
            JSONArray all = db.getJSONArray("users");
            for (int i = 0; i < all.length(); i++) users.put(all.getJSONObject(i).getString("id"), all.get(i));
            for (Iterator<String> keys = db.keys(); keys.hasNext(); ) {
                JSONArray list = db.optJSONArray(keys.next());
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    for (String ref : USER_REFS) {
                        Object v = item == null ? null : item.opt(ref);
                        if (v instanceof String) item.put(ref, users.get((String) v));
                        for (int j = 0; v instanceof JSONArray && j < ((JSONArray) v).length(); j++) {
                            Object id = ((JSONArray) v).get(j);
                            if (id instanceof String) ((JSONArray) v).put(j, users.get((String) id));
                        }
                    }
                }
            }
            return db;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] bytes;
        String path = ex.getRequestURI().getPath();
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        try {
            if (path.startsWith("/files/")) {
                String name = path.substring(7);
                // Any file name not uploaded to this server still answers 200: a fixed minimal PDF
                // body for names ending in .pdf, and the built-in PNG bytes for all others.
                bytes = files.getOrDefault(name, name.endsWith(".pdf") ? "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.UTF_8) : PNG);
            } else {
                List<String> s = Arrays.asList(path.replaceAll("^/+|/+$", "").split("/+"));
                if (s.size() < 3 || !s.get(0).equals("levels")) throw new Missing();
                s = s.subList(2, s.size());
                String feature = null;
                if (s.size() > 2 && s.get(0).equals("features")) {
                    feature = s.get(1);
                    s = s.subList(2, s.size());
                }
                JSONObject query = form(ex.getRequestURI().getRawQuery());
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                byte[] raw = ex.getRequestBody().readAllBytes();
                String out;
                synchronized (this) {
                    JSONObject body = type.startsWith("multipart/") ? multipart(raw, type) : body(new String(raw, StandardCharsets.UTF_8).trim());
                    // The user is whatever the X-User-Id header says and is not checked against
                    // the seeded users; without the header the user is null, so per-user lists
                    // come back empty.
                    out = String.valueOf(route(ex.getRequestMethod(), s, feature, query, body, ex.getRequestHeaders().getFirst("X-User-Id")));
                }
                bytes = out.replace("{server}", url()).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
        } catch (Missing e) {
            code = 404;
            bytes = "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any other failure, such as unparsable JSON or a body field that is required but
            // absent, answers 400 with the exception text as a JSON string.
            code = 400;
            bytes = JSONObject.quote(String.valueOf(e)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static final class Missing extends RuntimeException {
    }

    private Object route(String method, List<String> s, String feature, JSONObject query, JSONObject body, String user) throws JSONException {
        String path = String.join("/", s);
        int n = s.size();
        String last = s.get(n - 1);
        String parent = n > 1 ? String.join("/", s.subList(0, n - 1)) : null;
        if (method.equals("GET")) {
            if (n == 3 && last.equals("attempts")) startAttempts(s.get(1), user);
            Object value = db.opt(path);
            if (path.equals("survey_results")) return results(feature);
            if (path.equals("leaderboards")) return leaderboard(feature, query);
            if (path.matches("job_reports/[^/]+/report")) return report(need(find("job_reports", s.get(1))), feature, query);
            if (value instanceof JSONObject) return value;
            if (path.equals("polls")) return answered(select((JSONArray) value, feature, query, user, last), user);
            if (value instanceof JSONArray && path.equals("posts") && feature != null) return feed(feature, query, user);
            if (value instanceof JSONArray) return select((JSONArray) value, feature, query, user, last);
            if (parent != null && db.has(parent)) return withLists(need(find(parent, last)), path, user);
            if (n == 3 && find(s.get(0), s.get(1)) != null && hasSubList(s.get(0), last)) return new JSONArray();
            throw new Missing();
        }
        if (method.equals("DELETE")) return remove(parent, last);
        if (path.matches("jobs/[^/]+/call")) return create("job_calls", body.put("job_id", s.get(1)), feature, user);
        if (path.matches("albums/[^/]+/gallery_items/[^/]+/finish")) {
            body.put("album_id", s.get(1)).put("feature_id", need(find("albums", s.get(1))).opt("feature_id"));
            return act("finish", "gallery_items", s.get(3), body, user);
        }
        if (n > 2 && ACTIONS.contains(last)) return act(last, String.join("/", s.subList(0, n - 2)), s.get(n - 2), body, user);
        JSONObject item = parent == null ? null : find(parent, last);
        if (item != null) return merge(item, body);
        if (path.equals("conversations")) return startConversation(body.getString("to_user"), body.getString("text"), user);
        return create(path, body, feature, user);
    }

    // ---- store ----

    private JSONArray list(String path) throws JSONException {
        JSONArray a = db.optJSONArray(path);
        if (a == null) db.put(path, a = new JSONArray());
        return a;
    }

    private JSONObject find(String path, String id) {
        JSONArray a = db.optJSONArray(path);
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && id.equals(idOf(o))) return o;
        }
        return null;
    }

    private static String idOf(JSONObject o) {
        return o.has("id") ? o.optString("id") : o.optString("identity", null);
    }

    /** Whether an item of the list has a sub-list of this name, so another item's (e.g. a new post's comments) is empty. */
    private boolean hasSubList(String list, String name) {
        for (Iterator<String> k = db.keys(); k.hasNext(); ) {
            String[] p = k.next().split("/");
            if (p.length == 3 && p[0].equals(list) && p[2].equals(name)) return true;
        }
        return false;
    }

    private static JSONObject need(JSONObject o) {
        if (o == null) throw new Missing();
        return o;
    }

    private JSONObject user(String id) throws JSONException {
        JSONObject user = id == null ? null : find("users", id);
        return user != null ? user : new JSONObject().put("id", id);
    }

    private Object remove(String path, String id) throws JSONException {
        JSONArray a = list(path);
        for (int i = 0; i < a.length(); i++) {
            if (id.equals(idOf(a.getJSONObject(i)))) return a.remove(i);
        }
        throw new Missing();
    }

    private static JSONObject merge(JSONObject target, JSONObject from) throws JSONException {
        for (Iterator<String> k = from.keys(); k.hasNext(); ) {
            String key = k.next();
            target.put(key, from.get(key));
        }
        return target;
    }

    /** A copy of the item with the lists stored under its path ("organisations/o1/tickets" as "tickets"). */
    private JSONObject withLists(JSONObject item, String path, String user) throws JSONException {
        JSONObject copy = new JSONObject(item.toString());
        for (Iterator<String> k = db.keys(); k.hasNext(); ) {
            String key = k.next();
            String name = key.substring(key.lastIndexOf('/') + 1);
            if (key.equals(path + "/" + name) && !copy.has(name)) copy.put(name, select(db.getJSONArray(key), null, new JSONObject(), user, name));
        }
        return copy;
    }

    /** The list's entries for this feature, user and time range (query "after"/"before", epoch seconds). */
    private JSONArray select(JSONArray all, String feature, JSONObject query, String user, String name) throws JSONException {
        long after = time(query.optString("after")), before = time(query.optString("before"));
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.optJSONObject(i);
            if (o == null) {
                out.put(all.get(i));
                continue;
            }
            long t = o.optLong("created_at");
            if (feature != null && o.has("feature_id") && !feature.equals(o.optString("feature_id"))) continue;
            if (PRIVATE.contains(name) && !Objects.equals(user, o.optString("owner_id", null))) continue;
            if (o.has("users") && (user == null || !o.get("users").toString().contains("\"id\":\"" + user + "\""))) continue;
            if (after > 0 && t < after || before > 0 && t >= before) continue;
            if (o.optBoolean("is_hidden") && !user(user).optBoolean("is_admin")) continue;
            out.put(mutedFor(o, user));
        }
        return out;
    }

    /** An entry as the user sees it: "is_muted" when that user muted it ("muted": {userId: true|false}). */
    private static JSONObject mutedFor(JSONObject o, String user) throws JSONException {
        JSONObject muted = o.optJSONObject("muted");
        if (muted == null) return o;
        JSONObject copy = new JSONObject(o.toString()).put("is_muted", user != null && muted.optBoolean(user));
        copy.remove("muted");
        return copy;
    }

    /** A feature's posts, then the entries of other lists shown in its feed ("feed_id"): notifications, polls, announcements. */
    private JSONArray feed(String feature, JSONObject query, String user) throws JSONException {
        JSONArray posts = select(list("posts"), feature, query, user, "posts"), shown = new JSONArray();
        for (Iterator<String> k = db.keys(); k.hasNext(); ) {
            JSONArray a = db.optJSONArray(k.next());
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o != null && feature.equals(o.optString("feed_id"))) shown.put(o);
            }
        }
        JSONArray more = select(shown, null, query, user, "feed");
        for (int i = 0; i < more.length(); i++) posts.put(more.get(i));
        return posts;
    }

    private static long time(String s) {
        return s.matches("\\d+") ? Long.parseLong(s) : 0;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The start of the day, in seconds, in this machine's time zone. */
    private static long epoch(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /** The key a user's record is replaced by: the answered survey, task or poll, or the contact's user. */
    private static String recordKey(JSONObject o) {
        JSONObject contact = o.optJSONObject("user");
        return o.optString("survey_id", o.optString("challenge_task_id", o.optString("item_id", contact == null ? null : idOf(contact))));
    }

    /** Stores a new entry; a form with one JSON object field (sync uploads) stores that object. */
    private JSONObject create(String path, JSONObject body, String feature, String user) throws JSONException {
        Object only = body.length() == 1 ? body.get(body.keys().next()) : null;
        JSONObject o = new JSONObject((only instanceof JSONObject ? only : body).toString());
        String[] p = path.split("/");
        String name = p[p.length - 1];
        JSONArray list = list(path);
        if (PRIVATE.contains(name)) {
            o.put("owner_id", user);
            for (int i = 0; i < list.length(); i++) {
                JSONObject old = list.getJSONObject(i);
                if (Objects.equals(user, old.optString("owner_id", null)) && Objects.equals(recordKey(o), recordKey(old))) {
                    if (name.equals("votes")) countVote(old, -1);
                    o.put("id", idOf(old)).put("created_at", old.opt("created_at"));
                    list.remove(i);
                    break;
                }
            }
        }
        // New ids are "n" plus a counter shared with upload file names, so ids are unique only
        // within one run.
        if (!o.has("id")) o.put("id", "n" + (++seq));
        if (feature != null && !o.has("feature_id")) o.put("feature_id", feature);
        if (user != null && !o.has("user_id")) o.put("user_id", user);
        if (!o.has("created_at")) o.put("created_at", now());
        if (AUTHOR.containsKey(name) && user != null) o.put(AUTHOR.get(name), user(user));
        if (TYPE.containsKey(name) && !o.has("type")) o.put("type", TYPE.get(name));
        if (name.equals("questions") && !o.has("question")) o.put("question", o.opt("title"));
        if (name.equals("votes")) countVote(o, 1);
        if (p.length > 2) {
            JSONObject owner = find(String.join("/", Arrays.copyOf(p, p.length - 2)), p[p.length - 2]);
            if (name.equals("comments")) o.put("post_id", p[p.length - 2]);
            if (owner != null && owner.has(name + "_count")) owner.put(name + "_count", owner.optInt(name + "_count") + 1);
        }
        list.put(o);
        return o;
    }

    /** Gives the user an unfinished attempt at each task of the challenge that they have no attempt at yet. */
    private void startAttempts(String challenge, String user) throws JSONException {
        JSONArray tasks = need(find("challenges", challenge)).getJSONArray("tasks");
        String path = "challenges/" + challenge + "/attempts", own = select(list(path), null, new JSONObject(), user, "attempts").toString();
        for (int i = 0; i < tasks.length(); i++) {
            String task = idOf(tasks.getJSONObject(i));
            if (!own.contains("\"challenge_task_id\":\"" + task + "\"")) {
                create(path, new JSONObject().put("challenge_task_id", task).put("is_complete", false), null, user);
            }
        }
    }

    /** Copies of the polls, answered and with the vote recorded where the user has voted. */
    private JSONArray answered(JSONArray polls, String user) throws JSONException {
        String votes = select(list("votes"), null, new JSONObject(), user, "votes").toString();
        JSONArray out = new JSONArray();
        for (int i = 0; i < polls.length(); i++) {
            boolean voted = votes.contains("\"item_id\":\"" + idOf(polls.getJSONObject(i)) + "\"");
            out.put(new JSONObject(polls.getJSONObject(i).toString()).put("is_answered", voted).put("is_vote_recorded", voted));
        }
        return out;
    }

    /** Adds delta to the votes of the option a vote {item_id: poll, option_id} names. */
    private void countVote(JSONObject vote, int delta) throws JSONException {
        JSONObject poll = find("polls", vote.optString("item_id"));
        JSONArray options = poll == null ? new JSONArray() : poll.optJSONArray("options");
        for (int i = 0; options != null && i < options.length(); i++) {
            JSONObject option = options.getJSONObject(i);
            if (option.optString("id").equals(vote.optString("option_id"))) option.put("votes", option.optInt("votes") + delta);
        }
    }

    // ---- actions on one entry: POST {list}/{id}/{verb} ----

    private Object act(String verb, String list, String id, JSONObject body, String user) throws JSONException {
        JSONObject item = find(list, id);
        if (verb.equals("finish")) {
            return (item != null ? merge(item, body) : create(list, body.put("id", id), null, user)).put("finished", true);
        }
        need(item);
        switch (verb) {
            case "mute": {
                JSONObject muted = item.optJSONObject("muted");
                item.put("muted", (muted == null ? new JSONObject() : muted).put(user, body.optBoolean("is_muted")));
                return mutedFor(item, user);
            }
            case "hide":
            case "show":
                return item.put("is_hidden", verb.equals("hide"));
            case "join": {
                JSONArray members = item.optJSONArray("member_ids");
                if (members == null) item.put("member_ids", members = new JSONArray());
                if (!members.toString().contains("\"" + user + "\"")) members.put(user);
                return item;
            }
            case "badges": {
                JSONObject badge = new JSONObject(need(find("badges", body.getString("badge_id"))).toString());
                JSONArray badges = item.optJSONArray("badges");
                return item.put("badges", (badges == null ? new JSONArray() : badges).put(badge.put("comment", body.optString("comment")).put("given_by", user)));
            }
            case "primary_badge":
                return item.put("primary_badge", need(find("badges", body.getString("badge_id"))));
            default:
                return toggle(verb, item, user != null ? user : body.optString("user"));
        }
    }

    /** like/upvote/downvote add the user to likers/up_voters/down_voters and count one more; the "un" forms undo it. */
    private JSONObject toggle(String verb, JSONObject item, String user) throws JSONException {
        boolean add = !verb.startsWith("un");
        String base = add ? verb : verb.substring(2);
        String members = base.equals("like") ? "likers" : base.replace("vote", "_voters");
        String count = base.equals("like") ? "likes_count" : base.replace("vote", "_votes_count");
        JSONArray old = item.optJSONArray(members), now = new JSONArray();
        boolean was = false;
        for (int i = 0; old != null && i < old.length(); i++) {
            if (user.equals(idOf(old.getJSONObject(i)))) was = true;
            else now.put(old.get(i));
        }
        if (add) now.put(user(user));
        return item.put(members, now).put(count, Math.max(0, item.optInt(count) + (add == was ? 0 : add ? 1 : -1)));
    }

    private JSONObject startConversation(String to, String text, String user) throws JSONException {
        JSONObject conversation = null;
        JSONArray all = list("conversations");
        for (int i = 0; i < all.length(); i++) {
            String users = String.valueOf(all.getJSONObject(i).opt("users"));
            if (users.contains("\"id\":\"" + user + "\"") && users.contains("\"id\":\"" + to + "\"")) conversation = all.getJSONObject(i);
        }
        if (conversation == null) {
            conversation = create("conversations", new JSONObject().put("type", "Chat").put("title", user(to).optString("name"))
                    .put("users", new JSONArray().put(user(user)).put(user(to))), null, null);
        }
        JSONObject message = create("conversations/" + idOf(conversation) + "/connect_messages", new JSONObject().put("text", text), null, user);
        return new JSONObject().put("conversation", conversation).put("message", message);
    }

    /** Per survey of the feature: {survey_id, questions: {questionId: {optionId: count}}} over all stored responses. */
    private JSONArray results(String feature) throws JSONException {
        JSONArray out = new JSONArray(), surveys = select(list("surveys"), feature, new JSONObject(), null, "surveys");
        JSONArray responses = list("survey_responses");
        for (int i = 0; i < surveys.length(); i++) {
            String id = idOf(surveys.getJSONObject(i));
            JSONObject questions = new JSONObject();
            for (int r = 0; r < responses.length(); r++) {
                JSONObject answers = responses.getJSONObject(r).optJSONObject("survey_answers");
                if (answers == null || !id.equals(responses.getJSONObject(r).optString("survey_id"))) continue;
                for (Iterator<String> q = answers.keys(); q.hasNext(); ) {
                    String question = q.next();
                    JSONArray options = answers.getJSONObject(question).optJSONArray("options");
                    JSONObject counts = questions.optJSONObject(question) == null ? new JSONObject() : questions.getJSONObject(question);
                    for (int o = 0; options != null && o < options.length(); o++) counts.put(options.getString(o), counts.optInt(options.getString(o)) + 1);
                    questions.put(question, counts);
                }
            }
            out.put(new JSONObject().put("survey_id", id).put("questions", questions));
        }
        return out;
    }

    /** Per user, the total of the feature's "points" entries (period=monthly: this month's only), highest first. */
    private JSONArray leaderboard(String feature, JSONObject query) throws JSONException {
        if (query.optString("period").equals("monthly")) query.put("after", epoch(LocalDate.now().withDayOfMonth(1)));
        JSONArray points = select(list("points"), feature, query, null, "points"), out = new JSONArray();
        JSONObject totals = new JSONObject();
        for (int i = 0; i < points.length(); i++) {
            String user = points.getJSONObject(i).getString("user_id");
            totals.put(user, totals.optInt(user) + points.getJSONObject(i).optInt("points"));
        }
        List<String> users = new ArrayList<>();
        totals.keys().forEachRemaining(users::add);
        users.sort(Comparator.comparingInt(u -> -totals.optInt(u)));
        for (String u : users) out.put(new JSONObject().put("user", user(u)).put("points", totals.getInt(u)));
        return out;
    }

    /** The calls of the report's job made on the query's date (dd/MM/yyyy). */
    private JSONArray report(JSONObject report, String feature, JSONObject query) throws JSONException {
        LocalDate day = LocalDate.parse(query.getString("date"), DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        query.put("after", epoch(day)).put("before", epoch(day.plusDays(1)));
        JSONArray calls = select(list("job_calls"), feature, query, null, "job_calls"), out = new JSONArray();
        for (int i = 0; i < calls.length(); i++) {
            if (report.optString("job_id").equals(calls.getJSONObject(i).optString("job_id"))) out.put(calls.get(i));
        }
        return out;
    }

    // ---- request bodies ----

    private static JSONObject form(String raw) throws JSONException {
        JSONObject o = new JSONObject();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            o.put(URLDecoder.decode(k, StandardCharsets.UTF_8), value(URLDecoder.decode(v, StandardCharsets.UTF_8)));
        }
        return o;
    }

    /** Form values "true"/"false" and JSON texts become JSON values. */
    private static Object value(String v) {
        try {
            if (v.equals("true") || v.equals("false")) return Boolean.valueOf(v);
            if (v.startsWith("{")) return new JSONObject(v);
            if (v.startsWith("[")) return new JSONArray(v);
        } catch (JSONException e) {
            return v;
        }
        return v;
    }

    private static JSONObject body(String text) throws JSONException {
        return text.startsWith("{") ? new JSONObject(text) : form(text);
    }

    /** Text parts become fields; a file part "image" is kept under /files/ and named by field "image_url". */
    private JSONObject multipart(byte[] raw, String type) throws JSONException {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        JSONObject o = new JSONObject();
        for (String part : text.split("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))) {
            int head = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            byte[] data = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, head).contains("filename=")) {
                String file = "upload" + (++seq) + ".png";
                files.put(file, data);
                o.put(key + "_url", "{server}files/" + file);
            } else {
                o.put(key, value(new String(data, StandardCharsets.UTF_8)));
            }
        }
        return o;
    }
}
