/*
 * Stand-in for the app's own REST server (which cannot be had here), answering the app's calls.
 * It is not the real server.
 *
 * JDK only. Serves HTTPS on localhost (key: stubs/server/localhost.p12, password changeit) under
 * /api/v2/... as Urls builds them, plus the WebView sign-in pages (/authentications/mobile/<provider>,
 * /auth/<provider>/disconnect) and the uploaded meal photos (/photos/...) on the same listener.
 * Everything is kept in memory; the starting data (experts, trackable variables, competitions, new
 * user defaults) is read from stubs/server/data.json, relative to the working directory.
 * What the real server's staff, experts and outside services would add is taken through the public
 * methods below (addComment, joinCompetition, addActivity, setExpert, authenticate, disconnect), or
 * as commands given as extra start arguments or on standard input (see command()).
 *
 * Start: javac -d target/stubserver $(find stubs/server/src -name '*.java')
 *        java -cp target/stubserver stubserver.StubServer 8443      (0 = any free port)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    static final File DIR = new File("stubs/server");
    static final List<String> KINDS = Arrays.asList("meal", "exercise", "weight", "step", "sleep");
    static final List<String> PROVIDERS = Arrays.asList("facebook", "fitbit", "runkeeper");
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
    static final Pattern DT = Pattern.compile(
            "\\s*(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[T ](\\d{1,2}):(\\d{2})(?::(\\d{2}))?(?:\\.\\d+)?)?\\s*(Z|[+\\- ]\\d{2}:?\\d{2})?.*");

    static final class User {
        int id, activityProfile, measurementFormat, expertId;
        String firstName, lastName, email, password, dateOfBirth, sex = "", created, updated;
        Object height = 0L, targetWeight, targetSleep, targetSteps;
        final Map<Integer, String> goals = new LinkedHashMap<>();      // active trackable id -> goal
        final Map<String, String> auth = new LinkedHashMap<>();        // linked provider -> e-mail
        final List<Integer> competitions = new ArrayList<>();
        final List<String> noTotals = new ArrayList<>();               // "COMPETITION_ID yyyy-MM-dd" days without a daily total
        final List<Map<String, Object>> pending = new ArrayList<>();   // outside activities not pulled yet
    }

    private final HttpsServer http;
    private final SecureRandom random = new SecureRandom();
    private final List<Map<String, Object>> experts = new ArrayList<>();
    private final List<Map<String, Object>> variables = new ArrayList<>();
    private final List<Map<String, Object>> competitions = new ArrayList<>();
    private final Map<String, Object> newUser;
    private final String startTs = now();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<Integer, byte[]> photos = new HashMap<>();
    private int nextId = 1, nextUserId = 101;
    /** What the app sent to the server's staff and experts. */
    public final List<Map<String, Object>> supportRequests = new ArrayList<>();
    public final List<Map<String, Object>> expertMails = new ArrayList<>();

    public StubServer(int port) throws Exception {
        Map<String, Object> data = obj(Json.parse(new String(Files.readAllBytes(new File(DIR, "data.json").toPath()), StandardCharsets.UTF_8)));
        for (Object o : arr(data.get("experts"))) experts.add(obj(o));
        for (Object o : arr(data.get("trackable_variables"))) variables.add(obj(o));
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        for (Object o : arr(data.get("competitions"))) {
            Map<String, Object> c = obj(o);
            LocalDate start = today.plusDays(num(c.get("starts_in_days")).longValue());
            c.put("start_date", start.toString());
            c.put("end_date", start.plusDays(num(c.get("length_days")).longValue() - 1).toString());
            competitions.add(c);
        }
        newUser = obj(data.get("new_user"));
        for (String k : KINDS) tables.put(k, new ArrayList<>());
        tables.put("comment", new ArrayList<>());

        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DIR, "localhost.p12"))) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(ctx));
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
    }

    public StubServer start() { http.start(); return this; }

    public void stop() { http.stop(0); }

    public int getPort() { return http.getAddress().getPort(); }

    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("Listening on port " + s.getPort() + " (https://localhost:" + s.getPort() + "/api/v2/)");
        for (int i = 1; i < args.length; i++) System.out.println(s.command(args[i]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().length() > 0) System.out.println(s.command(line));
        }
    }

    // ---------------------------------------------------------------- outside actions (staff, experts, services)

    /**
     * One outside action as text, for a manual run (extra start arguments or lines on stdin):
     * user EMAIL PASSWORD [FIRST [LAST]] | comment EXPERT_ID Meal|Exercise|User|Day|Week ID DATE|- TEXT... |
     * join USER COMPETITION_ID | leave USER COMPETITION_ID | nototal USER COMPETITION_ID DATE (no daily total that day) |
     * activity USER fitbit|runkeeper DATE TITLE... | expert USER EXPERT_ID |
     * signin PROVIDER EMAIL [APP_TOKEN] | disconnect PROVIDER APP_TOKEN. USER is an id or an e-mail.
     */
    public synchronized String command(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "user":
                    User u = createUser(a.length > 3 ? a[3] : "", a.length > 4 ? a[4] : "", a[1], a[2]);
                    return "user " + u.id + " " + u.email;
                case "comment":
                    return "comment " + addComment(Integer.parseInt(a[1]), a[2], uid(a[3]), a[4].equals("-") ? null : a[4], rest(a, 5));
                case "join": joinCompetition(uid(a[1]), Integer.parseInt(a[2])); return "joined";
                case "leave": user(uid(a[1])).competitions.remove(Integer.valueOf(a[2])); return "left";
                case "nototal": user(uid(a[1])).noTotals.add(Integer.parseInt(a[2]) + " " + a[3]); return "no total";
                case "activity": addActivity(uid(a[1]), a[2], rest(a, 4), rest(a, 4), a[3]); return "activity pending";
                case "expert": setExpert(uid(a[1]), Integer.parseInt(a[2])); return "expert set";
                case "signin": return authenticate(a[1], a[2], a.length > 3 ? a[3] : null);
                case "disconnect": return disconnect(a[1], a[2]);
                default: return "unknown command: " + a[0];
            }
        } catch (Exception e) {
            return "failed: " + e;
        }
    }

    private int uid(String s) { return s.matches("\\d+") ? Integer.parseInt(s) : userId(s); }

    private static String rest(String[] a, int from) { return String.join(" ", Arrays.asList(a).subList(from, a.length)); }

    /** The id of the account with this e-mail, or -1. */
    public synchronized int userId(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u.id;
        return -1;
    }

    /** A copy of a user's records of one kind (meal, exercise, weight, step, sleep, comment), deleted ones too. */
    public synchronized List<Map<String, Object>> records(String kind, int userId) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> r : tables.get(kind)) if (userId == owner(kind, r)) l.add(out(kind, r));
        return l;
    }

    /**
     * A comment by an expert (or any author): type Meal/Exercise with the record's server id, User (the
     * ask-the-expert thread), Day or Week (notes; targetDate yyyy-MM-dd) with the user's id. Returns its id.
     */
    public synchronized int addComment(int authorId, String type, int commentableId, String targetDate, String content) {
        int ownerId = commentableId;
        if (type.equals("Meal") || type.equals("Exercise")) {
            Map<String, Object> r = find(type.toLowerCase(), commentableId);
            if (r == null) throw new IllegalArgumentException("No " + type + " " + commentableId);
            ownerId = num(r.get("user_id")).intValue();
            if (authorId != ownerId) r.put("reviewed", true);
            r.put("updated_at", now());
        } else if (!users.containsKey(commentableId)) {
            throw new IllegalArgumentException("No user " + commentableId);
        }
        Map<String, Object> c = newComment(authorId, type, commentableId, targetDate == null ? null : day(targetDate), content);
        c.put("read_by_user", authorId == ownerId);
        return num(c.get("id")).intValue();
    }

    public synchronized void joinCompetition(int userId, int competitionId) {
        if (competition(competitionId) == null) throw new IllegalArgumentException("No competition " + competitionId);
        User u = user(userId);
        if (!u.competitions.contains(competitionId)) u.competitions.add(competitionId);
    }

    /** An activity logged at Fitbit or RunKeeper; the app gets it with "retrieve activities" (exercises?sync=true). */
    public synchronized void addActivity(int userId, String provider, String title, String kind, String date) {
        user(userId).pending.add(map("provider", provider, "title", title, "kind", kind, "date", date));
    }

    /** Assigns the user's expert (0 = none). */
    public synchronized void setExpert(int userId, int expertId) { user(userId).expertId = expertId; }

    /**
     * The sign-in service stand-in (Facebook, Fitbit, RunKeeper): the user with this e-mail at the provider
     * signs in (facebook without an app token: finds or creates the account and makes a session) or links
     * the service to the app token's user. Returns the URL the real service ends on.
     */
    public synchronized String authenticate(String provider, String email, String appToken) {
        if (!PROVIDERS.contains(provider)) return "http://authenticationtoken/?error=" + enc("Unknown service " + provider);
        User u;
        String token = appToken;
        if (appToken != null && appToken.length() > 0) {
            u = session(appToken);
            if (u == null) return "http://authenticationtoken/?error=" + enc("Session expired, please sign in again");
        } else if (provider.equals("facebook")) {
            u = null;
            for (User x : users.values()) if (email.equalsIgnoreCase(x.auth.get("facebook"))) u = x;
            if (u == null && userId(email) > 0) u = users.get(userId(email));
            if (u == null) u = createUser(email.split("@")[0], "", email, null);
            token = newSession(u);
        } else {
            return "http://authenticationtoken/?error=" + enc("Please sign in first");
        }
        u.auth.put(provider, email);
        u.updated = now();
        return "http://authenticationtoken/?authentication_token=" + enc(token) + "&user_id=" + u.id + "&email=" + enc(email);
    }

    /** Unlinks the service from the app token's user; returns the URL the real service ends on. */
    public synchronized String disconnect(String provider, String appToken) {
        User u = session(appToken);
        if (u == null) return "http://authenticationtoken/?error=" + enc("Session expired, please sign in again");
        u.auth.remove(provider);
        u.updated = now();
        return "http://authenticationtoken/?message=" + enc("Your " + provider + " account is disconnected");
    }

    // ---------------------------------------------------------------- HTTP

    static final class Reply {
        final int code; final byte[] body; final String type;
        Reply(int code, byte[] body, String type) { this.code = code; this.body = body; this.type = type; }
    }

    private void handle(HttpExchange ex) {
        Reply r;
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            synchronized (this) { r = route(ex, new String(raw, StandardCharsets.UTF_8)); }
        } catch (Exception e) {
            e.printStackTrace();
            r = json(500, map("error", String.valueOf(e)));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", r.type);
            if (r.code == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Token realm=\"Application\"");
            ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
            ex.getResponseBody().write(r.body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex, String body) {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath();
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        Map<String, Object> js = new LinkedHashMap<>();
        if (body.trim().startsWith("{")) js = obj(Json.parse(body)); else p.putAll(form(body));
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "https://" + (host != null ? host : "localhost:" + getPort()) + "/";
        String[] s = path.replaceAll("^/+|/+$", "").replaceAll("\\.json$", "").split("/");

        if (s[0].equals("photos") && s.length > 1 && photos.containsKey(toInt(s[1])))
            return new Reply(200, photos.get(toInt(s[1])), "image/jpeg");
        if (path.startsWith("/authentications/mobile/") && s.length == 3) {
            String email = p.get("email"), token = p.get("authentication_token");
            if (email == null || email.trim().isEmpty()) return signInForm(s[2], token);
            return redirectPage(authenticate(s[2], email.trim(), token));
        }
        if (s[0].equals("auth") && s.length == 3 && s[2].equals("disconnect"))
            return redirectPage(disconnect(s[1], String.valueOf(p.get("authentication_token"))));
        if (!path.startsWith("/api/v2/") || s.length < 3) return json(404, map("error", "Not Found"));
        s = Arrays.copyOfRange(s, 2, s.length);
        String a = s[0];
        int n = s.length;

        if (a.equals("user_sessions") && n == 1 && method.equals("POST")) return signIn(p);
        if (a.equals("user_sessions") && n == 2 && method.equals("DELETE")) {
            if (sessions.remove(s[1]) == null) return text(404, "Not Found");
            return text(200, "OK");
        }
        if (a.equals("users") && n == 1 && method.equals("POST")) return signUp(p);
        if (a.equals("experts") && n == 1) return searchExperts(p);
        if (a.equals("experts") && n == 3 && s[2].equals("mail")) return mailExpert(toInt(s[1]), p);

        String token = p.containsKey("authentication_token") ? p.get("authentication_token") : str(js.get("authentication_token"));
        User u = session(token);
        if (u == null) return json(401, map("error", "Please sign in again"));

        if (a.equals("users") && n == 1) return json(200, map("user", userJson(u)));
        if (a.equals("users") && n == 2 && method.equals("PUT")) return updateUser(u, toInt(s[1]), js);
        if (a.equals("trackable_variables")) {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> v : variables) l.add(map("trackable_variable", variableJson(v, u)));
            return json(200, l);
        }
        String kind = a.endsWith("s") ? a.substring(0, a.length() - 1) : a;
        if (KINDS.contains(kind)) {
            if (n == 1 && method.equals("GET") && kind.equals("exercise") && "true".equals(p.get("sync"))) return pullActivities(u, p);
            if (n == 1 && method.equals("GET")) return json(200, list(kind, u, p));
            if (n == 1 && method.equals("POST")) return save(kind, u, null, js, base);
            if (n == 1) return json(404, map("error", "Not Found"));
            Map<String, Object> r = find(kind, toInt(s[1]));
            if (r != null && (num(r.get("user_id")).intValue() != u.id || r.get("deleted_at") != null)) r = null;
            if (n == 2 && method.equals("PUT")) return r == null ? json(404, map("error", "Not Found")) : save(kind, u, r, js, base);
            if (n == 2 && method.equals("DELETE")) {
                if (r == null) return text(404, "Not Found");
                r.put("deleted_at", now());
                r.put("updated_at", now());
                return text(200, "OK");
            }
            if (n == 3 && kind.equals("meal") && s[2].equals("shares") && method.equals("POST")) return share(u, r, p);
        }
        if (a.equals("comments") && n == 1 && method.equals("GET")) {
            String type = map("day", "Day", "week", "Week", "message", "User").get(String.valueOf(p.get("comment_type")).toLowerCase()) + "";
            long after = instant(p.get("modified_after_date"));
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> c : tables.get("comment"))
                if (c.get("commentable_type").equals(type) && num(c.get("commentable_id")).intValue() == u.id
                        && c.get("deleted_at") == null && instant(str(c.get("updated_at"))) >= after)
                    l.add(map("comment", c));
            return json(200, l);
        }
        if (a.equals("comments") && n == 1 && method.equals("POST")) {
            Map<String, Object> in = orEmpty(js.get("comment"));
            Map<String, Object> c = newComment(u.id, "User", u.id, null, str(in.get("content")));
            if (wall(str(in.get("created_at"))) != null) c.put("created_at", ts(str(in.get("created_at"))));
            c.put("needs_followup", true);
            return json(200, map("comment", c));
        }
        if (a.equals("notes") && n == 2 && (s[1].equals("daily") || s[1].equals("weekly")) && method.equals("POST")) {
            String type = s[1].equals("daily") ? "Day" : "Week", date = day(str(js.get("date")));
            String content = str(orEmpty(js.get("comment")).get("content"));
            for (Map<String, Object> c : tables.get("comment"))
                if (c.get("commentable_type").equals(type) && num(c.get("author_id")).intValue() == u.id
                        && date.equals(c.get("target_date")) && c.get("deleted_at") == null) {
                    c.put("content", content);
                    c.put("updated_at", now());
                    return json(200, map("comment", c));
                }
            return json(200, map("comment", newComment(u.id, type, u.id, date, content)));
        }
        if (a.equals("support_requests") && n == 1 && method.equals("POST")) {
            Map<String, Object> in = orEmpty(js.get("support_request"));
            Map<String, Object> r = map("id", nextId++, "user_id", u.id, "email", u.email,
                    "subject", str(in.get("subject")), "body", str(in.get("body")), "created_at", now());
            supportRequests.add(r);
            return json(200, map("support_request", r));
        }
        if (a.equals("competitions")) return competitions(s, u);
        return json(404, map("error", "Not Found"));
    }

    // ---------------------------------------------------------------- accounts

    private Reply signIn(Map<String, String> p) {
        int id = userId(String.valueOf(p.get("username")).trim());
        User u = users.get(id);
        if (u == null || u.password == null || !u.password.equals(p.get("password")))
            return json(401, map("error", "Invalid email or password"));
        return json(200, map("authentication_token", map("token", newSession(u), "user_id", u.id)));
    }

    private Reply signUp(Map<String, String> p) {
        String email = str(p.get("user[email]")).trim(), pw = str(p.get("user[password]"));
        Map<String, Object> details = new LinkedHashMap<>();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) details.put("email", list("is invalid"));
        else if (userId(email) > 0) details.put("email", list("has already been taken"));
        if (pw.length() < 6) details.put("password", list("is too short (minimum is 6 characters)"));
        else if (!pw.equals(p.get("user[password_confirmation]"))) details.put("password", list("doesn't match confirmation"));
        if (!details.isEmpty()) return json(422, map("error", map("details", details)));
        User u = createUser(str(p.get("user[first_name]")), str(p.get("user[last_name]")), email, pw);
        return json(200, map("authentication_token", map("token", newSession(u), "user_id", u.id)));
    }

    private User createUser(String first, String last, String email, String password) {
        if (userId(email) > 0) throw new IllegalArgumentException("E-mail taken: " + email);
        User u = new User();
        u.id = nextUserId++;
        u.firstName = first; u.lastName = last; u.email = email; u.password = password;
        u.measurementFormat = num(newUser.get("measurement_format")).intValue();
        u.activityProfile = num(newUser.get("activity_profile")).intValue();
        u.expertId = num(newUser.get("expert_id")).intValue();
        for (Object id : arr(newUser.get("trackable_variables"))) u.goals.put(num(id).intValue(), str(variable(num(id).intValue()).get("goal")));
        u.created = u.updated = now();
        users.put(u.id, u);
        return u;
    }

    private String newSession(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) t.append(String.format("%02x", x));
        sessions.put(t.toString(), u.id);
        return t.toString();
    }

    private User session(String token) { return token == null ? null : users.get(sessions.get(token)); }

    private User user(int id) {
        User u = users.get(id);
        if (u == null) throw new IllegalArgumentException("No user " + id);
        return u;
    }

    private Map<String, Object> userJson(User u) {
        Map<String, Object> m = map("id", u.id, "first_name", u.firstName, "last_name", u.lastName, "email", u.email,
                "date_of_birth", u.dateOfBirth, "age", 0, "height", u.height, "weight", 0.0,
                "activity_profile", u.activityProfile, "sex", u.sex, "measurement_format", u.measurementFormat,
                "target_weight", u.targetWeight, "target_sleep", u.targetSleep, "target_steps", u.targetSteps,
                "created_at", u.created, "updated_at", u.updated);
        LocalDateTime dob = wall(u.dateOfBirth);
        if (dob != null) m.put("age", Period.between(dob.toLocalDate(), LocalDate.now(ZoneOffset.UTC)).getYears());
        String latest = "";
        for (Map<String, Object> w : tables.get("weight"))
            if (num(w.get("user_id")).intValue() == u.id && w.get("deleted_at") == null && str(w.get("date")).compareTo(latest) >= 0) {
                latest = str(w.get("date"));
                m.put("weight", w.get("amount"));
            }
        List<Object> ex = new ArrayList<>();
        Map<String, Object> e = expert(u.expertId);
        if (e != null) ex.add(map("id", e.get("id"), "first_name", e.get("first_name"), "last_name", e.get("last_name"), "email", e.get("email")));
        m.put("experts", ex);
        List<Object> tv = new ArrayList<>();
        for (int id : u.goals.keySet()) tv.add(variableJson(variable(id), u));
        m.put("trackable_variables", tv);
        List<Object> au = new ArrayList<>();
        for (Map.Entry<String, String> a : u.auth.entrySet()) au.add(map("provider", a.getKey(), "email", a.getValue()));
        m.put("authentications", au);
        List<Object> cs = new ArrayList<>();
        for (int id : u.competitions) cs.add(competitionJson(competition(id)));
        m.put("competitions", cs);
        return m;
    }

    private Reply updateUser(User u, int id, Map<String, Object> js) {
        if (id != u.id) return json(403, map("error", "You may only change your own account"));
        Map<String, Object> in = orEmpty(js.get("user"));
        if (in.containsKey("email")) {
            int other = userId(str(in.get("email")));
            if (other > 0 && other != u.id) return json(422, map("error", map("details", map("email", list("has already been taken")))));
            u.email = str(in.get("email"));
        }
        if (in.containsKey("first_name")) u.firstName = str(in.get("first_name"));
        if (in.containsKey("last_name")) u.lastName = str(in.get("last_name"));
        if (in.containsKey("sex")) u.sex = str(in.get("sex"));
        if (in.containsKey("height")) u.height = num(in.get("height"));
        if (in.containsKey("activity_profile")) u.activityProfile = num(in.get("activity_profile")).intValue();
        if (in.containsKey("date_of_birth")) u.dateOfBirth = in.get("date_of_birth") == null ? null : day(str(in.get("date_of_birth")));
        if (in.containsKey("target_weight")) u.targetWeight = in.get("target_weight") == null ? null : num(in.get("target_weight")).doubleValue();
        if (in.containsKey("target_sleep")) u.targetSleep = in.get("target_sleep") == null ? null : num(in.get("target_sleep")).doubleValue();
        if (in.containsKey("target_steps")) u.targetSteps = in.get("target_steps") == null ? null : Math.round(num(in.get("target_steps")).doubleValue());
        if (in.containsKey("trackable_variables")) {
            Map<Integer, String> goals = new LinkedHashMap<>();
            for (Object o : arr(in.get("trackable_variables"))) {
                int v = num(o).intValue();
                if (variable(v) == null) continue;
                Object g = js.get("goal_" + v);
                goals.put(v, g != null ? str(g).trim() : u.goals.containsKey(v) ? u.goals.get(v) : str(variable(v).get("goal")));
            }
            u.goals.clear();
            u.goals.putAll(goals);
        }
        u.updated = now();
        return json(200, map("user", userJson(u)));
    }

    // ---------------------------------------------------------------- catalogue, experts

    private Map<String, Object> variable(int id) {
        for (Map<String, Object> v : variables) if (num(v.get("id")).intValue() == id) return v;
        return null;
    }

    private Map<String, Object> variableJson(Map<String, Object> v, User u) {
        int id = num(v.get("id")).intValue();
        boolean active = u.goals.containsKey(id);
        return map("id", id, "title", v.get("title"), "unit", v.get("unit"), "min_value", str(v.get("min_value")),
                "max_value", str(v.get("max_value")), "goal", active ? u.goals.get(id) : str(v.get("goal")),
                "budget_goal", Boolean.TRUE.equals(v.get("budget_goal")), "active", active,
                "created_at", startTs, "updated_at", startTs);
    }

    private Map<String, Object> expert(int id) {
        for (Map<String, Object> e : experts) if (num(e.get("id")).intValue() == id) return e;
        return null;
    }

    private Reply searchExperts(Map<String, String> p) {
        String q = str(p.get("search")).trim().toLowerCase(), state = str(p.get("state")).trim(),
                spec = str(p.get("speciality")).trim().toLowerCase(), zip = str(p.get("zipcode")).trim();
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> e : experts) {
            String all = (e.get("first_name") + " " + e.get("last_name") + " " + e.get("speciality") + " " + e.get("intro")
                    + " " + e.get("description") + " " + e.get("city")).toLowerCase();
            if (!all.contains(q) || (!spec.isEmpty() && !Arrays.asList(str(e.get("speciality")).toLowerCase().split("#")).contains(spec))
                    || (!state.isEmpty() && !state.equalsIgnoreCase(str(e.get("state"))))
                    || !str(e.get("zipcode")).startsWith(zip)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : Arrays.asList("id", "first_name", "last_name", "email", "photo_url", "speciality", "education",
                    "intro", "description", "city", "state", "zipcode", "facebook", "twitter", "linkedin"))
                m.put(k, e.get(k) != null ? e.get(k) : "");
            l.add(map("user", m));
        }
        return json(200, l);
    }

    private Reply mailExpert(int id, Map<String, String> p) {
        if (expert(id) == null) return json(404, map("error", map("details", "Expert not found")));
        if (str(p.get("sender")).trim().isEmpty() || str(p.get("body")).trim().isEmpty())
            return json(422, map("error", map("details", "Sender and message are required")));
        expertMails.add(map("expert_id", id, "sender", p.get("sender"), "subject", str(p.get("subject")), "body", p.get("body"), "created_at", now()));
        return json(200, map("success", "Your message was sent"));
    }

    // ---------------------------------------------------------------- journal records

    private Map<String, Object> find(String kind, int id) {
        for (Map<String, Object> r : tables.get(kind)) if (num(r.get("id")).intValue() == id) return r;
        return null;
    }

    private int owner(String kind, Map<String, Object> r) {
        if (!kind.equals("comment")) return num(r.get("user_id")).intValue();
        Object type = r.get("commentable_type");
        if (type.equals("Meal") || type.equals("Exercise"))
            return owner(type.toString().toLowerCase(), find(type.toString().toLowerCase(), num(r.get("commentable_id")).intValue()));
        return num(r.get("commentable_id")).intValue();
    }

    /** A record as the app gets it: meals and exercises carry their comments. */
    private Map<String, Object> out(String kind, Map<String, Object> r) {
        Map<String, Object> m = new LinkedHashMap<>(r);
        if (kind.equals("meal") || kind.equals("exercise")) {
            String type = kind.equals("meal") ? "Meal" : "Exercise";
            List<Object> cs = new ArrayList<>();
            for (Map<String, Object> c : tables.get("comment"))
                if (c.get("commentable_type").equals(type) && c.get("commentable_id").equals(r.get("id")) && c.get("deleted_at") == null) cs.add(c);
            m.put("comments", cs);
        }
        return m;
    }

    private List<Object> list(String kind, User u, Map<String, String> p) {
        long after = instant(p.get("modified_after_date"));
        boolean deleted = "true".equals(p.get("deleted"));
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> r : tables.get(kind))
            if (num(r.get("user_id")).intValue() == u.id && (deleted || r.get("deleted_at") == null) && instant(str(r.get("updated_at"))) >= after)
                l.add(map(kind, out(kind, r)));
        return l;
    }

    /** Creates (r == null) or updates a record from the app's JSON body. */
    private Reply save(String kind, User u, Map<String, Object> r, Map<String, Object> js, String base) {
        Map<String, Object> in = js.get(kind) instanceof Map ? obj(js.get(kind)) : null;
        if (in == null) return json(422, map("error", map("details", map(kind, list("is missing")))));
        List<Object> values = new ArrayList<>();
        if (kind.equals("meal")) {
            Map<String, Object> details = new LinkedHashMap<>();
            for (Object o : arr(in.get("tracking_values"))) {
                Map<String, Object> t = obj(o);
                if (t.get("value") == null) continue;
                Map<String, Object> v = variable(toInt(str(t.get("trackable_variable_id"))));
                if (v == null) { details.put("trackable_variable_id", list("is invalid")); continue; }
                String title = str(v.get("title"));
                long val;
                try { val = Math.round(Double.parseDouble(str(t.get("value")))); }
                catch (NumberFormatException e) { details.put(title, list("is not a number")); continue; }
                if (val < Double.parseDouble(str(v.get("min_value")))) details.put(title, list("must be greater than or equal to " + v.get("min_value")));
                else if (val > Double.parseDouble(str(v.get("max_value")))) details.put(title, list("must be less than or equal to " + v.get("max_value")));
                else values.add(map("id", 0, "created_at", now(), "updated_at", now(), "value", String.valueOf(val),
                        "meal_id", 0, "trackable_variable_id", v.get("id")));
            }
            if (!details.isEmpty()) return json(422, map("error", map("details", details)));
        }
        String date = in.containsKey("date") ? ts(str(in.get("date"))) : r != null ? str(r.get("date")) : now();
        if (r == null && !kind.equals("meal") && !kind.equals("exercise")) {
            for (Map<String, Object> x : tables.get(kind))   // one weight/step/sleep value per day
                if (num(x.get("user_id")).intValue() == u.id && x.get("deleted_at") == null && str(x.get("date")).startsWith(date.substring(0, Math.min(10, date.length())))) r = x;
        }
        if (r == null) {
            int id = nextId++;
            String created = wall(str(in.get("created_at"))) != null ? ts(str(in.get("created_at"))) : now();
            if (kind.equals("meal")) r = map("rating", 0, "created_at", created, "public", false, "title", "", "deleted_at", null,
                    "updated_at", now(), "date", date, "id", id, "reviewed", false, "user_id", u.id, "description", "",
                    "photos", new ArrayList<>(), "shares", new ArrayList<>(), "tracking_values", values);
            else if (kind.equals("exercise")) r = map("rating", 0, "kind", "", "created_at", created, "public", false, "title", "",
                    "updated_at", now(), "deleted_at", null, "date", date, "id", id, "reviewed", false, "user_id", u.id,
                    "description", "", "external_system_name", null);
            else r = map("created_at", created, "updated_at", now(), "amount", 0, "date", date, "id", id,
                    "source_api", "mobile", "user_id", u.id, "deleted_at", null);
            tables.get(kind).add(r);
        }
        for (String k : Arrays.asList("title", "description", "kind")) if (in.containsKey(k) && r.containsKey(k)) r.put(k, str(in.get(k)));
        r.put("date", date);
        r.put("updated_at", now());
        if (in.containsKey("amount")) {
            double amount = num(in.get("amount")).doubleValue();
            r.put("amount", kind.equals("step") ? (Object) Math.round(amount) : (Object) amount);
        }
        if (kind.equals("meal")) {
            for (Object o : values) {
                Map<String, Object> t = obj(o);
                t.put("id", nextId++);
                t.put("meal_id", r.get("id"));
            }
            r.put("tracking_values", values);
            if (js.get("photo") != null && !str(js.get("photo")).isEmpty()) {
                int pid = nextId++;
                photos.put(pid, Base64.getMimeDecoder().decode(str(js.get("photo"))));
                r.put("photos", list(map("photo_url", base + "photos/" + pid + "/thumb.jpg", "photo_url_big", base + "photos/" + pid + "/original.jpg")));
            }
        }
        return json(200, map(kind, out(kind, r)));
    }

    private Reply share(User u, Map<String, Object> meal, Map<String, String> p) {
        if (meal == null) return json(404, map("error", "Meal not found"));
        String system = p.get("share[system_name]") != null ? p.get("share[system_name]") : "facebook";
        if (!u.auth.containsKey(system)) return json(403, map("error", "Please connect your " + system + " account first"));
        // Nothing is posted to the service; the external_id is made up from the system name and a
        // local id.
        int id = nextId++;
        Map<String, Object> s = map("id", id, "external_id", system + "_" + id, "system_name", system,
                "message", str(p.get("share[message]")), "meal_id", meal.get("id"), "created_at", now(), "updated_at", now());
        meal.put("shares", list(map("external_id", s.get("external_id"), "system_name", system)));
        meal.put("updated_at", now());
        return json(200, map("share", s));
    }

    private Reply pullActivities(User u, Map<String, String> p) {
        if (!u.auth.containsKey("fitbit") && !u.auth.containsKey("runkeeper"))
            return json(403, map("error", "Please connect Fitbit or RunKeeper first"));
        // Fitbit and RunKeeper are never contacted; activities come only from the pending list
        // that addActivity fills.
        for (Map<String, Object> a : new ArrayList<>(u.pending)) {
            if (!u.auth.containsKey(str(a.get("provider")))) continue;
            u.pending.remove(a);
            String date = ts(str(a.get("date")));
            tables.get("exercise").add(map("rating", 0, "kind", a.get("kind"), "created_at", now(), "public", false,
                    "title", a.get("title"), "updated_at", now(), "deleted_at", null, "date", date, "id", nextId++,
                    "reviewed", false, "user_id", u.id, "description", "", "external_system_name", a.get("provider")));
        }
        List<Object> l = new ArrayList<>();
        for (Object o : list("exercise", u, p)) {
            if (obj(obj(o).get("exercise")).get("external_system_name") != null) l.add(o);
        }
        return json(200, l);
    }

    private Map<String, Object> newComment(int author, String type, int commentableId, String targetDate, String content) {
        Map<String, Object> c = map("reply_to_id", null, "read_by_user", true, "created_at", now(), "commentable_type", type,
                "updated_at", now(), "deleted_at", null, "commentable_id", commentableId, "needs_followup", false,
                "id", nextId++, "content", content, "target_date", targetDate, "author_id", author);
        tables.get("comment").add(c);
        return c;
    }

    // ---------------------------------------------------------------- competitions

    private Map<String, Object> competition(int id) {
        for (Map<String, Object> c : competitions) if (num(c.get("id")).intValue() == id) return c;
        return null;
    }

    private Map<String, Object> competitionJson(Map<String, Object> c) {
        return map("created_at", startTs, "end_date", c.get("end_date"), "id", c.get("id"), "name", c.get("name"),
                "owner_id", c.get("owner_id"), "start_date", c.get("start_date"), "updated_at", startTs, "rules", c.get("rules"));
    }

    /** The competitions the user joined, one's leaders, or a participant's daily points. */
    private Reply competitions(String[] s, User u) {
        if (s.length == 1) {
            List<Object> l = new ArrayList<>();
            for (int id : u.competitions) l.add(map("competition", competitionJson(competition(id))));
            return json(200, l);
        }
        Map<String, Object> c = competition(toInt(s[1]));
        if (c == null) return json(404, map("error", "Competition not found"));
        if (s.length == 3 && s[2].equals("leaders")) {
            List<Map<String, Object>> l = new ArrayList<>();
            for (User x : users.values()) {
                if (!x.competitions.contains(num(c.get("id")).intValue())) continue;
                int total = 0;
                for (String d : days(c)) total += score(x, c, d);
                l.add(map("rank", 0, "id", x.id, "name", (x.firstName + " " + x.lastName).trim(), "total_score", total));
            }
            l.sort((x, y) -> num(y.get("total_score")).intValue() - num(x.get("total_score")).intValue());
            for (Map<String, Object> x : l) {
                int rank = 1;
                for (Map<String, Object> y : l) if (num(y.get("total_score")).intValue() > num(x.get("total_score")).intValue()) rank++;
                x.put("rank", rank);
            }
            return json(200, map("leaderboard", l));
        }
        if (s.length == 5 && s[2].equals("point_totals") && s[3].equals("daily")) {
            User x = users.get(toInt(s[4]));
            if (x == null) return json(404, map("error", "User not found"));
            List<Object> l = new ArrayList<>();
            for (String d : days(c))
                if (!x.noTotals.contains(num(c.get("id")).intValue() + " " + d)) l.add(map("point_total", map("date", d, "score", score(x, c, d))));
            return json(200, l);
        }
        return json(404, map("error", "Not Found"));
    }

    private static List<String> days(Map<String, Object> c) {
        List<String> l = new ArrayList<>();
        LocalDate end = LocalDate.parse(str(c.get("end_date")));
        for (LocalDate d = LocalDate.parse(str(c.get("start_date"))); !d.isAfter(end); d = d.plusDays(1)) l.add(d.toString());
        return l;
    }

    /** Points a user earned on one day: per kind, the competition's points times the entries logged that day. */
    private int score(User u, Map<String, Object> c, String day) {
        int total = 0;
        Map<String, Object> points = obj(c.get("points"));
        for (String kind : KINDS)
            for (Map<String, Object> r : tables.get(kind))
                if (points.containsKey(kind) && num(r.get("user_id")).intValue() == u.id && r.get("deleted_at") == null
                        && str(r.get("date")).startsWith(day)) total += num(points.get(kind)).intValue();
        return total;
    }

    // ---------------------------------------------------------------- web pages of the sign-in services

    private static Reply signInForm(String provider, String token) {
        // Asks only for an e-mail and signs in with no password, unlike the real Facebook, Fitbit
        // and RunKeeper sign-in pages.
        String hidden = token == null ? "" : "<input type=\"hidden\" name=\"authentication_token\" value=\"" + html(token) + "\">";
        return new Reply(200, ("<html><body><h3>" + html(provider) + " sign-in (stand-in)</h3><form method=\"get\">"
                + "<input type=\"email\" name=\"email\" placeholder=\"e-mail\">" + hidden
                + "<input type=\"submit\" value=\"Sign in\"></form></body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static Reply redirectPage(String url) {
        return new Reply(200, ("<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + html(url) + "\"></head>"
                + "<body><a href=\"" + html(url) + "\">Continue</a></body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    // ---------------------------------------------------------------- helpers

    private static Reply json(int code, Object body) {
        return new Reply(code, Json.write(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static Reply text(int code, String body) {
        return new Reply(code, body.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    static String now() { return LocalDateTime.now(ZoneOffset.UTC).format(TS); }

    /** Reads a date or timestamp leniently (T or space, optional seconds, Z/+hhmm/+hh:mm/a space for +). */
    static LocalDateTime wall(String s) {
        Matcher m = s == null ? null : DT.matcher(s);
        if (m == null || !m.matches()) return null;
        return LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                m.group(4) == null ? 0 : Integer.parseInt(m.group(4)), m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
                m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
    }

    /** The moment a timestamp names (no zone = UTC), in epoch seconds; Long.MIN_VALUE when there is none. */
    static long instant(String s) {
        LocalDateTime t = wall(s);
        if (t == null) return Long.MIN_VALUE;
        Matcher m = DT.matcher(s);
        m.matches();
        String z = m.group(7) == null || m.group(7).equals("Z") ? "+0000" : m.group(7).replace(" ", "+").replace(":", "");
        return t.toEpochSecond(ZoneOffset.of(z.substring(0, 3) + ":" + z.substring(3)));
    }

    /** A stored timestamp: the wall-clock time the app sent, written yyyy-MM-ddTHH:mm:ssZ (or the text as is). */
    static String ts(String s) { LocalDateTime t = wall(s); return t == null ? s : t.format(TS); }

    static String day(String s) { LocalDateTime t = wall(s); return t == null ? s : t.toLocalDate().toString(); }

    static Map<String, String> form(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null || q.isEmpty()) return m;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
        return m;
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    static String enc(String s) {
        try { return URLEncoder.encode(s, "UTF-8").replace("+", "%20"); } catch (Exception e) { return s; }
    }

    static String html(String s) { return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"); }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) { return (Map<String, Object>) o; }

    static Map<String, Object> orEmpty(Object o) { return o instanceof Map ? obj(o) : new LinkedHashMap<>(); }

    @SuppressWarnings("unchecked")
    static List<Object> arr(Object o) { return o instanceof List ? (List<Object>) o : new ArrayList<>(); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static List<Object> list(Object... items) { return new ArrayList<>(Arrays.asList(items)); }

    static String str(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o) && !Double.isInfinite((Double) o)) return String.valueOf(((Double) o).longValue());
        return o == null ? "" : String.valueOf(o);
    }

    static Number num(Object o) {
        if (o instanceof Number) return (Number) o;
        try { return Double.valueOf(str(o).trim()); } catch (NumberFormatException e) { return 0L; }
    }

    static int toInt(String s) { return num(s).intValue(); }
}
