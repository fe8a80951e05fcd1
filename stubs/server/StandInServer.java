/*
 * Stand-in for the conference server (the 2017_ICOLD backend behind the 8 host names of the app), which can't be had.
 * It serves every endpoint the app calls, with the parameters and reply shapes the app's code uses, and keeps its
 * state in memory for one run, seeded from a data file (stubs/server/conference.json). Mail and push messages that
 * the real server would send are appended as lines to an outbox file instead:
 *   mail <to> PIN <pin>          (isEmail, emailCheck; "mail <to> PIN <pin> reset" for forgot)
 *   push <receiver id> <body>    (a chat message: body = "<sender name>: <text>")
 * JDK only. Run it with the JDK's source launcher, in its own process:
 *   java stubs/server/StandInServer.java <keystore.p12> <storepass> <data.json> <outbox.txt> [parentPid]
 * It listens on https://127.0.0.1:443 and exits by itself when parentPid is given and that process is gone.
 * Extra paths for tests: GET /standin/state (state as JSON), POST /standin/reset (fresh state and empty outbox).
 */

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.*;
import javax.net.ssl.*;

public class StandInServer {
    static final String[] TABLES = {"prog_day", "prog_day_hall", "prog_hall", "prog_presentation",
        "prog_presentation_participant", "prog_session", "prog_session_participant", "prog_timeline", "poster",
        "poster_topic", "institution", "participant", "participant_institution", "poster_poster_participant"};
    static final SecureRandom RND = new SecureRandom();
    static Path dataFile, outbox;

    public static void main(String[] a) throws Exception {
        if (a.length < 4) { System.err.println("usage: StandInServer <keystore.p12> <storepass> <data.json> <outbox.txt> [parentPid]"); System.exit(2); }
        System.setProperty("java.awt.headless", "true");
        dataFile = Paths.get(a[2]); outbox = Paths.get(a[3]);
        reset();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(a[0]))) { ks.load(in, a[1].toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, a[1].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.createContext("/", StandInServer::exchange);
        server.start();
        System.out.println("stand-in listening on https://127.0.0.1:443");
        if (a.length > 4) {
            long pid = Long.parseLong(a[4]);
            Thread t = new Thread(() -> {
                while (ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false)) {
                    try { Thread.sleep(1000); } catch (InterruptedException e) { return; }
                }
                System.out.println("parent " + pid + " gone, stopping");
                System.exit(0);
            });
            t.setDaemon(true);
            t.start();
        }
    }

    // ---------------------------------------------------------------- state
    static Map<String, Object> versions;
    static Map<String, List<Map<String, Object>>> tables;
    static Map<Integer, Acc> accs;
    static Map<String, String> pins;                       // e-mail (lower case) -> PIN
    static List<Msg> chat, support;
    static List<Map<String, Object>> qGroups, votings, surveys, crashes;
    static List<Q> questions;
    static Map<String, Set<String>> answers;                // "v:<user>:<question>" / "s:<user>:<question>" -> answers
    static Map<String, Object> ratings;                    // "<what>:<id>:<participant>" -> value
    static int nextId, nextQuestion;
    static long lastStamp;

    static class Acc {
        int id, actsFor; String password = "", pendingEmail = "", uid = "", system = "", model = "";
        Map<String, Object> profile; Set<String> tokens = new LinkedHashSet<>();
    }
    static class Msg { int user, from, to; String text, time; boolean read; }
    static class Q { int id, group, author, likes, dislikes; long approved; String original, translate = ""; Map<Integer, Integer> votes = new HashMap<>(); }

    @SuppressWarnings("unchecked")
    static synchronized void reset() throws IOException {
        Map<String, Object> d = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        tables = new LinkedHashMap<>(); versions = new LinkedHashMap<>();
        Map<String, Object> t = (Map<String, Object>) d.getOrDefault("tables", new HashMap<>());
        Map<String, Object> v = (Map<String, Object>) d.getOrDefault("versions", new HashMap<>());
        for (String n : TABLES) {
            tables.put(n, (List<Map<String, Object>>) t.getOrDefault(n, new ArrayList<>()));
            versions.put(n, (long) num(v.getOrDefault(n, 1)));
        }
        accs = new HashMap<>(); pins = new HashMap<>(); chat = new ArrayList<>(); support = new ArrayList<>();
        answers = new HashMap<>(); ratings = new LinkedHashMap<>(); crashes = new ArrayList<>(); questions = new ArrayList<>();
        nextId = num(d.getOrDefault("firstAnonymousId", 1000)); lastStamp = 0; nextQuestion = 1;
        qGroups = list(d.get("questionGroups")); votings = list(d.get("votings")); surveys = list(d.get("surveys"));
        long order = 0;
        for (Map<String, Object> m : list(d.get("questions"))) {
            Q q = new Q(); q.id = num(m.get("id")); q.group = num(m.get("group")); q.author = num(m.get("author"));
            q.original = str(m.get("original")); q.translate = str(m.getOrDefault("translate", ""));
            q.likes = num(m.getOrDefault("likes", 0)); q.dislikes = num(m.getOrDefault("dislikes", 0)); q.approved = ++order;
            questions.add(q); nextQuestion = Math.max(nextQuestion, q.id + 1);
        }
        for (Map<String, Object> m : list(d.get("messages"))) {
            Msg x = new Msg(); x.from = num(m.get("from")); x.to = num(m.get("to")); x.text = str(m.get("text"));
            x.time = str(m.get("time")); x.read = Boolean.TRUE.equals(m.get("read")); chat.add(x);
        }
        chat.sort(Comparator.comparing(x -> x.time));
        Files.createDirectories(outbox.toAbsolutePath().getParent());
        Files.write(outbox, new byte[0]);
    }

    static synchronized void out(String line) {
        try { Files.write(outbox, (line.replace('\n', ' ') + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND); }
        catch (IOException e) { e.printStackTrace(); }
    }

    // ---------------------------------------------------------------- helpers
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object o) { return o == null ? new ArrayList<>() : (List<Map<String, Object>>) o; }
    static String str(Object o) { return o == null ? "" : o instanceof Double && (Double) o == Math.floor((Double) o) ? String.valueOf(((Double) o).longValue()) : String.valueOf(o); }
    static int num(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        try { return (int) Double.parseDouble(str(o).trim()); } catch (NumberFormatException e) { return 0; }
    }
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
    static Map<String, Object> find(List<Map<String, Object>> l, Object id) {
        for (Map<String, Object> m : l) if (num(m.get("id")) == num(id)) return m;
        return null;
    }
    static Map<String, Object> participant(int id) { return find(tables.get("participant"), id); }
    static Acc acc(int id) { return accs.computeIfAbsent(id, k -> { Acc a = new Acc(); a.id = k; return a; }); }
    static String newPassword() { return String.format("%016x", RND.nextLong()); }
    static boolean anon(String pw) { return pw == null || pw.isEmpty() || pw.equals("null"); }
    static String now() {
        long s = Math.max(System.currentTimeMillis() / 1000, lastStamp + 1);
        lastStamp = s;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(s * 1000));
    }

    /** The id the caller acts for, or -1 (access false) for a wrong non-empty password. */
    static int auth(Map<String, String> p) {
        int uid = num(p.get("user_id"));
        String pw = p.get("user_password");
        if (anon(pw)) return uid;
        Acc a = accs.get(uid);
        if (a == null || !pw.equals(a.password)) return -1;
        return a.actsFor > 0 ? a.actsFor : uid;
    }
    static boolean identified(Map<String, String> p) { return !anon(p.get("user_password")) && auth(p) >= 0; }
    /** An id_participant sent without a password: an anonymous id that proved an e-mail acts for its owner. */
    static int resolve(int id) { Acc a = accs.get(id); return a != null && a.actsFor > 0 && !a.password.isEmpty() ? a.actsFor : id; }

    static int ownerOf(String email) {
        if (email == null || email.isEmpty()) return 0;
        for (Map<String, Object> m : tables.get("participant")) if (email.equalsIgnoreCase(str(m.get("email")))) return num(m.get("id"));
        for (Acc a : accs.values()) if (a.profile != null && email.equalsIgnoreCase(str(a.profile.get("email")))) return a.id;
        return 0;
    }
    static String emailOf(int id) {
        Acc a = accs.get(id);
        if (a != null && a.profile != null && !str(a.profile.get("email")).isEmpty()) return str(a.profile.get("email"));
        Map<String, Object> m = participant(id);
        return m == null ? "" : str(m.get("email"));
    }
    static String nameOf(int id) {
        Map<String, Object> m = participant(id);
        if (m != null) return (str(m.get("firstname")) + " " + str(m.get("surname"))).trim();
        Acc a = accs.get(id);
        if (a != null && a.profile != null) return (str(a.profile.get("firstname")) + " " + str(a.profile.get("surname"))).trim();
        return "Participant " + id;
    }
    static Map<String, Object> profileOf(int id) {
        Acc a = accs.get(id);
        if (a != null && a.profile != null) return a.profile;
        Map<String, Object> m = participant(id);
        if (m == null) return obj("email", "", "firstname", "", "surname", "", "country", "", "company", "", "phone", "");
        return obj("email", str(m.get("email")), "firstname", str(m.get("firstname")), "surname", str(m.get("surname")),
            "country", str(m.get("country")), "company", str(m.get("company")), "phone", "");
    }
    static void sendPin(String email, String why) {
        for (Map<String, Object> m : tables.get("participant")) if (email.equalsIgnoreCase(str(m.get("email")))) email = str(m.get("email"));
        String pin = String.valueOf(1000 + RND.nextInt(9000));
        pins.put(email.toLowerCase(), pin);
        out("mail " + email + " PIN " + pin + why);
    }
    static boolean pinOk(String email, String pin) { return !email.isEmpty() && pin != null && pin.equals(pins.get(email.toLowerCase())); }
    static void bump(String table) { versions.put(table, ((Number) versions.get(table)).longValue() + 1); }
    static void setNetworking(int id, String value) {
        Map<String, Object> m = participant(id);
        if (m == null || value == null) return;
        long n = "1".equals(value.trim()) ? 1 : 0;
        if (num(m.get("networking")) != n) { m.put("networking", n); bump("participant"); }
    }

    // ---------------------------------------------------------------- HTTP
    static void exchange(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            Object reply;
            synchronized (StandInServer.class) { reply = route(ex.getRequestMethod(), path, p); }
            String what = p.containsKey("action") ? p.get("action") : p.containsKey("getData") ? p.get("getData") : "";
            int code = reply == null ? 404 : 200;
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path + " " + what + " -> " + code);
            byte[] body; String type = "application/json; charset=utf-8";
            if (reply instanceof byte[]) {
                body = (byte[]) reply;
                type = path.endsWith(".zip") ? "application/zip" : path.endsWith(".css") ? "text/css" : "image/png";
            } else body = (reply == null ? "{\"error\":\"not found\"}" : Json.write(reply)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
        } catch (Throwable t) {
            t.printStackTrace();
            try { byte[] b = "{\"error\":\"server\"}".getBytes(StandardCharsets.UTF_8); ex.sendResponseHeaders(500, b.length); ex.getResponseBody().write(b); } catch (IOException ignored) { }
        } finally { ex.close(); }
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    static Object route(String method, String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "/software/api/tables.php": return tables(p);
            case "/mobile/api/appRegistration.php": {
                Acc a = acc(nextId++); a.uid = str(p.get("uid")); a.system = str(p.get("system")); a.model = str(p.get("model"));
                return obj("id", a.id, "access", true);
            }
            case "/software/api/registration.php": case "/mobile/api/registration.php": return registration(p);
            case "/software/api/networking.php": return networking(p);
            case "/software/api/crash.php": {
                crashes.add(obj("identifier", str(p.get("identifier")), "user_id", str(p.get("user_id")), "system", str(p.get("system")),
                    "device", str(p.get("device")), "error", str(p.get("error"))));
                return obj("success", true, "access", true);
            }
            case "/mobile/api/getQuestionsGroup.php": case "/mobile/api/getQuestions.php":
            case "/mobile/api/getQuestionsInfo.php": case "/mobile/api/manageQuestion.php": return questions(path, p);
            case "/mobile/api_v2/voting.php": return voting(p);
            case "/mobile/api/voting.php": {
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> g : votings) l.add(obj("hall", g.get("name"), "anonymous", g.get("anonymous"), "id", g.get("id"), "ssid", g.get("ssid")));
                return l;
            }
            case "/mobile/api/getSurvey.php": {
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> s : surveys) l.add(obj("id", s.get("id"), "name", s.get("name"), "type", str(s.get("type"))));
                return obj("access", auth(p) >= 0, "survey", l);
            }
            case "/software/api/survey.php": return survey(p);
            case "/mobile/api/sendRating.php": {
                ratings.put(str(p.get("what")) + ":" + num(p.get("id")) + ":" + resolve(num(p.get("id_participant"))), str(p.get("value")));
                return obj("success", true, "access", true);
            }
            case "/mobile/api/getPhoto.php": case "/mobile/api/getLogo.php": return png(num(p.get("id")) + (path.contains("Logo") ? 7 : 0));
            case "/mobile/css/survey_2017_icold.css": return "body{font-family:sans-serif;color:#333}h1{color:#3366cc}".getBytes(StandardCharsets.UTF_8);
            case "/standin/state": return state();
            case "/standin/reset": reset(); return obj("success", true);
        }
        if (path.startsWith("/data/2017_ICOLD/data_pos/export/") && path.endsWith(".zip")) {
            String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
            for (Map<String, Object> m : tables.get("poster")) if (name.equals(str(m.get("zip")))) return zip(str(m.get("name")));
        }
        return null;
    }

    // §4 table sync: only the tables whose version differs, with the complete new versions map
    static Object tables(Map<String, String> p) {
        Map<?, ?> client;
        try { Object o = Json.parse(p.getOrDefault("versions", "{}")); client = o instanceof Map ? (Map<?, ?>) o : new HashMap<>(); }
        catch (RuntimeException e) { client = new HashMap<>(); }
        Map<String, Object> r = obj("update", false, "access", true);
        for (String n : TABLES) {
            if (num(client.get(n)) != num(versions.get(n))) { r.put("update", true); r.put(n, tables.get(n)); }
        }
        if (Boolean.TRUE.equals(r.get("update"))) r.put("versions", new LinkedHashMap<>(versions));
        return r;
    }

    // §6, §7 and the Registration screen
    static Object registration(Map<String, String> p) {
        String action = str(p.get("action"));
        int uid = num(p.get("user_id"));
        if (action.equals("isEmail")) {
            String email = str(p.get("email")).trim();
            boolean known = ownerOf(email) > 0;
            if (known) sendPin(email, "");
            return obj("isEmail", known, "access", true);
        }
        if (action.equals("checkEmail")) {
            String email = str(p.get("email")).trim();
            int owner = ownerOf(email);
            if (owner == 0 || !pinOk(email, p.get("password"))) return obj("access", false);
            Acc o = acc(owner);
            o.password = newPassword(); o.actsFor = 0; o.system = str(p.get("system")); o.model = str(p.get("resolution"));
            if (p.get("token") != null) o.tokens.add(p.get("token"));
            setNetworking(owner, p.get("networking"));
            return obj("access", true, "id_participant", owner, "password", o.password);
        }
        if (action.equals("updateToken")) {
            int me = auth(p);
            if (me < 0) return obj("access", false);
            Acc a = acc(me);
            a.tokens.remove(str(p.get("old")));
            if (p.get("token") != null) a.tokens.add(p.get("token"));
            return obj("success", true, "access", true);
        }
        if ("true".equals(p.get("registration"))) {
            int me = auth(p);
            if (me < 0 || uid <= 0) return obj("access", false, "password", "");
            acc(me).profile = obj("email", str(p.get("email")).trim(), "firstname", str(p.get("firstname")), "surname", str(p.get("surname")),
                "country", str(p.get("country")), "company", str(p.get("company")), "phone", str(p.get("phone")));
            Acc caller = acc(uid);
            if (caller.password.isEmpty()) caller.password = newPassword();
            return obj("access", true, "password", caller.password, "participation", participant(uid) != null ? "active" : "passive");
        }
        if ("registrationClick".equals(p.get("getData"))) {
            int me = auth(p);
            if (me < 0) return obj("access", false, "participation", "", "data", profileOf(0));
            String part = participant(uid) != null ? "active" : me != uid || accs.containsKey(me) && accs.get(me).profile != null ? "passive" : "none";
            return obj("access", true, "participation", part, "data", profileOf(me));
        }
        if ("anonymousEmail".equals(p.get("getData"))) {
            int id = num(p.get("id"));
            Acc a = accs.get(id);
            String e = a != null && a.actsFor > 0 && !a.password.isEmpty() ? emailOf(a.actsFor) : emailOf(id);
            return obj("email", e, "access", true);
        }
        if ("true".equals(p.get("emailCheck"))) {
            String email = str(p.get("email")).trim();
            if (ownerOf(email) > 0) {
                if (uid > 0) acc(uid).pendingEmail = email;
                sendPin(email, "");
                return obj("found", true, "access", true);
            }
            Map<String, Object> d = new LinkedHashMap<>(profileOf(uid > 0 ? resolve(uid) : 0));
            d.remove("email");
            return obj("found", false, "data", d, "access", true);
        }
        if ("true".equals(p.get("forgot"))) {
            int id = num(p.get("id"));
            Acc a = acc(id);
            String e = !a.pendingEmail.isEmpty() ? a.pendingEmail : a.actsFor > 0 ? emailOf(a.actsFor) : emailOf(id);
            if (e.isEmpty()) return obj("success", false, "access", true);
            sendPin(e, " reset");
            return obj("success", true, "access", true);
        }
        if ("true".equals(p.get("reauthentication"))) {
            int id = num(p.get("id"));
            Acc a = acc(id);
            for (String e : new String[]{a.pendingEmail, a.actsFor > 0 ? emailOf(a.actsFor) : "", emailOf(id)}) {
                if (!pinOk(e, p.get("password"))) continue;
                int owner = ownerOf(e);
                a.actsFor = owner > 0 && owner != id ? owner : 0;
                a.pendingEmail = "";
                a.password = newPassword();
                if (p.get("token") != null) a.tokens.add(p.get("token"));
                return obj("authorized", true, "password", a.password, "access", true);
            }
            return obj("authorized", false, "access", true);
        }
        return obj("success", false, "access", true, "error", "unknown request");
    }

    // §8 support and participant chat
    static List<Object> msgs(List<Msg> l, int me, int uid) {
        List<Object> r = new ArrayList<>();
        for (Msg m : l) r.add(obj("id_sender", m.from == me ? uid : m.from, "text", m.text, "time", m.time));
        return r;
    }
    static Object networking(Map<String, String> p) {
        String action = str(p.get("action"));
        int uid = num(p.get("user_id")), me = auth(p), other = num(p.get("id_receiver"));
        if (action.equals("setNetworking")) {
            if (me >= 0) setNetworking(me, p.get("networking"));
            return obj("success", me >= 0, "access", true);
        }
        if (me < 0) return obj("access", false, "success", false, "messages", new ArrayList<>(), "conversations", new ArrayList<>());
        switch (action) {
            case "getSupportMessages": case "getConversation": case "getNewMessages": {
                boolean sup = action.equals("getSupportMessages");
                List<Msg> l = new ArrayList<>();
                for (Msg m : sup ? support : chat) {
                    if (sup ? m.user == me : (m.from == me && m.to == other || m.from == other && m.to == me)) l.add(m);
                }
                if (!sup) for (Msg m : l) if (m.to == me) m.read = true;
                if (p.containsKey("datetime")) {
                    String after = str(p.get("datetime"));
                    l.removeIf(m -> m.time.compareTo(after) <= 0);
                } else {
                    Collections.reverse(l);
                    l = l.subList(Math.min(l.size(), Math.max(0, num(p.get("offset")))), l.size());
                }
                return obj("access", true, "messages", msgs(l, me, uid));
            }
            case "saveSupportMessage": case "saveMessage": {
                String text = str(p.get("text"));
                Msg m = new Msg(); m.user = me; m.from = me; m.text = text;
                if (action.equals("saveSupportMessage")) { m.time = now(); support.add(m); return obj("success", true, "access", true); }
                Map<String, Object> r = participant(other);
                if (!identified(p) || r == null || num(r.get("networking")) != 1 || other == me) return obj("success", false, "access", true);
                m.to = other; m.time = now(); chat.add(m);
                out("push " + other + " " + nameOf(me) + ": " + text);
                return obj("success", true, "access", true);
            }
            case "getConversations": {
                Map<Integer, Msg> last = new LinkedHashMap<>(); Map<Integer, Integer> unread = new HashMap<>();
                for (Msg m : chat) {
                    if (m.from != me && m.to != me) continue;
                    int o = m.from == me ? m.to : m.from;
                    last.put(o, m);
                    unread.merge(o, m.to == me && !m.read ? 1 : 0, Integer::sum);
                }
                List<Integer> ids = new ArrayList<>(last.keySet());
                ids.sort((x, y) -> last.get(y).time.compareTo(last.get(x).time));
                List<Object> l = new ArrayList<>();
                for (int o : ids) l.add(obj("id", o, "name", nameOf(o), "time", last.get(o).time, "unread", unread.get(o)));
                return obj("access", true, "conversations", l);
            }
        }
        return obj("success", false, "access", true, "error", "unknown action");
    }

    // §10 questions
    static Object questions(String path, Map<String, String> p) {
        if (path.endsWith("getQuestionsGroup.php")) {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> g : qGroups) l.add(obj("id", g.get("id"), "name", g.get("name"), "type", num(g.get("type"))));
            return obj("access", auth(p) >= 0, "question", l);
        }
        if (path.endsWith("getQuestions.php")) {
            Map<String, Object> g = find(qGroups, p.get("id"));
            if (g == null) return obj("access", true, "likes", 0, "type", 0, "playing", 1, "questions", new ArrayList<>());
            List<Q> l = new ArrayList<>();
            for (Q q : questions) if (q.group == num(g.get("id")) && q.approved > 0) l.add(q);
            if ("likes".equals(p.get("sorting"))) l.sort((x, y) -> x.likes != y.likes ? y.likes - x.likes : x.dislikes - y.dislikes);
            else l.sort((x, y) -> Long.compare(y.approved, x.approved));
            List<Object> r = new ArrayList<>();
            for (Q q : l) r.add(obj("id", q.id, "original", q.original, "likes", q.likes, "dislikes", q.dislikes));
            return obj("access", auth(p) >= 0, "likes", num(g.get("likes")), "type", num(g.get("type")), "playing", num(g.get("playing")), "questions", r);
        }
        int who = resolve(num(p.get("id_participant")));
        if (path.endsWith("getQuestionsInfo.php")) {
            Q q = null;
            for (Q x : questions) if (x.id == num(p.get("id"))) q = x;
            if (q == null) return obj("original", "", "translate", "", "author", "", "voted", true, "likes", 0, "dislikes", 0, "access", true);
            Map<String, Object> g = find(qGroups, q.group);
            String author = g != null && num(g.get("type")) != 0 ? "Anonymous" : q.author > 0 ? nameOf(q.author) : "";
            return obj("original", q.original, "translate", q.translate, "author", author, "voted", q.votes.containsKey(who),
                "likes", q.likes, "dislikes", q.dislikes, "access", true);
        }
        if (p.containsKey("question")) {      // ask: stored and approved at once (the stand-in has no moderator)
            Map<String, Object> g = find(qGroups, p.get("id"));
            String text = str(p.get("question")).trim();
            if (g == null || num(g.get("playing")) != 2 || text.isEmpty()) return obj("success", false, "access", true);
            Q q = new Q(); q.id = nextQuestion++; q.group = num(g.get("id")); q.author = who; q.original = text;
            q.approved = questions.stream().mapToLong(x -> x.approved).max().orElse(0) + 1;
            questions.add(q);
            return obj("success", true, "id", q.id, "access", true);
        }
        for (Q q : questions) {               // vote: one per participant and question
            if (q.id != num(p.get("id"))) continue;
            int v = num(p.get("value"));
            if (q.votes.containsKey(who) || v == 0) return obj("success", false, "voted", true, "access", true);
            q.votes.put(who, v);
            if (v > 0) q.likes++; else q.dislikes++;
            return obj("success", true, "access", true);
        }
        return obj("success", false, "access", true);
    }

    // §11 voting
    static Map<String, Object> votingQuestion(Object id) {
        for (Map<String, Object> g : votings) { Map<String, Object> q = find(list(g.get("questions")), id); if (q != null) return q; }
        return null;
    }
    static Object voting(Map<String, String> p) {
        String action = str(p.get("action"));
        int me = auth(p);
        if (action.equals("getVotingList")) {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> g : votings) l.add(obj("id", g.get("id"), "name", g.get("name"), "anonymous", num(g.get("anonymous")), "ssid", str(g.get("ssid"))));
            return obj("access", me >= 0, "votings", l);
        }
        if (me < 0) return obj("access", false, "running", false, "data", null, "success", false);
        if (action.equals("isStillRunning")) {
            Map<String, Object> g = find(votings, p.get("id_group"));
            int running = g == null ? 0 : num(g.get("running"));
            if (running != 0 && running == num(p.get("id_question"))) return obj("running", true, "access", true);
            Map<String, Object> q = g == null ? null : find(list(g.get("questions")), running);
            if (q == null) return obj("running", false, "data", null, "access", true);
            List<Object> mine = new ArrayList<>();
            for (String s : answers.getOrDefault("v:" + me + ":" + running, Collections.emptySet())) mine.add(Long.parseLong(s));
            return obj("running", false, "access", true, "data", obj("id", num(q.get("id")), "maximum", num(q.get("maximum")), "options", q.get("options"), "answers", mine));
        }
        Map<String, Object> q = votingQuestion(p.get("id_question"));
        if (q == null) return obj("success", false, "access", true);
        Map<String, Object> g = null;
        for (Map<String, Object> x : votings) if (list(x.get("questions")).contains(q)) g = x;
        if (num(g.get("anonymous")) == 0 && !identified(p)) return obj("success", false, "access", true);
        Set<String> mine = answers.computeIfAbsent("v:" + me + ":" + num(q.get("id")), k -> new LinkedHashSet<>());
        String option = String.valueOf(num(p.get("id_option")));
        boolean ok = true;
        if (action.equals("setAnswer")) {
            ok = num(g.get("running")) == num(q.get("id")) && find(list(q.get("options")), option) != null
                && (mine.contains(option) || mine.size() < num(q.get("maximum")));
            if (ok) mine.add(option);
        } else if (action.equals("deleteAnswer")) {
            if ("true".equals(p.get("deleteAll"))) mine.clear(); else mine.remove(option);
        } else return obj("success", false, "access", true, "error", "unknown action");
        if (mine.isEmpty()) answers.remove("v:" + me + ":" + num(q.get("id")));
        return obj("success", ok, "access", true);
    }

    // §12 surveys: position index -1 welcome, 0..n-1 questions, n goodbye
    static Object survey(Map<String, String> p) {
        String action = str(p.get("action"));
        int me = auth(p);
        if (me < 0) return obj("access", false, "success", false, "firstUnanswered", -1, "html", false);
        if (action.equals("setAnswer") || action.equals("deleteAnswer")) {
            Map<String, Object> s = null, q = null;
            for (Map<String, Object> x : surveys) { Map<String, Object> y = find(list(x.get("questions")), p.get("id_question")); if (y != null) { s = x; q = y; } }
            if (q == null || !"1".equals(str(s.get("type"))) && !identified(p)) return obj("success", false, "access", true);
            String key = "s:" + me + ":" + num(q.get("id")), answer = str(p.get("answer"));
            Set<String> mine = answers.computeIfAbsent(key, k -> new LinkedHashSet<>());
            boolean text = "text".equals(q.get("type")), ok = true;
            if (action.equals("deleteAnswer")) { if (text || "true".equals(p.get("deleteAll"))) mine.clear(); else mine.remove(answer); }
            else if (text) { mine.clear(); if (!answer.trim().isEmpty()) mine.add(answer); }
            else {
                answer = String.valueOf(num(answer));
                ok = find(list(q.get("options")), answer) != null && (mine.contains(answer) || mine.size() < num(q.getOrDefault("maximum", 1)));
                if (ok) mine.add(answer);
            }
            if (mine.isEmpty()) answers.remove(key);
            return obj("success", ok, "access", true);
        }
        Map<String, Object> s = find(surveys, p.get("id_survey"));
        if (s == null) return obj("success", false, "access", true, "firstUnanswered", -1, "html", false);
        List<Map<String, Object>> qs = list(s.get("questions"));
        int n = qs.size();
        if (action.equals("continue")) {
            int first = -1, done = 0;
            for (int i = 0; i < n; i++) {
                if (answers.containsKey("s:" + me + ":" + num(qs.get(i).get("id")))) done++;
                else if (first < 0) first = i;
            }
            return obj("firstUnanswered", done == 0 ? -1 : first < 0 ? n : first, "access", true);
        }
        if (action.equals("getQuestion")) {
            int i = num(p.get("question"));
            String welcome = str(s.get("welcome")), goodbye = str(s.get("goodbye"));
            if (i < 0) return welcome.isEmpty() ? obj("html", false, "access", true) : obj("html", true, "content", welcome, "access", true);
            if (i == n && !goodbye.isEmpty()) return obj("html", true, "content", goodbye, "access", true);
            if (i >= n) return obj("html", false, "id", 0, "order", i + 1, "totalQuestions", n, "question", "", "type", "text",
                "answers", new ArrayList<>(), "prev", true, "next", false, "access", true);
            Map<String, Object> q = qs.get(i);
            Map<String, Object> r = obj("html", false, "id", num(q.get("id")), "order", i + 1, "totalQuestions", n, "question", q.get("question"),
                "type", "text".equals(q.get("type")) ? "text" : "choice",
                "answers", new ArrayList<>(answers.getOrDefault("s:" + me + ":" + num(q.get("id")), Collections.emptySet())));
            if (!"text".equals(q.get("type"))) { r.put("maximum", num(q.getOrDefault("maximum", 1))); r.put("options", q.get("options")); }
            r.put("prev", i > 0 || !welcome.isEmpty());
            r.put("next", i < n - 1 || !goodbye.isEmpty());
            r.put("access", true);
            return r;
        }
        return obj("success", false, "access", true, "error", "unknown action");
    }

    static Object state() {
        List<Object> a = new ArrayList<>(), c = new ArrayList<>(), s = new ArrayList<>(), q = new ArrayList<>();
        for (Acc x : accs.values()) a.add(obj("id", x.id, "actsFor", x.actsFor, "password", x.password, "pendingEmail", x.pendingEmail,
            "uid", x.uid, "system", x.system, "model", x.model, "profile", x.profile, "tokens", new ArrayList<>(x.tokens)));
        for (Msg m : chat) c.add(obj("from", m.from, "to", m.to, "text", m.text, "time", m.time, "read", m.read));
        for (Msg m : support) s.add(obj("user", m.user, "from", m.from, "text", m.text, "time", m.time));
        for (Q x : questions) q.add(obj("id", x.id, "group", x.group, "author", x.author, "original", x.original, "likes", x.likes,
            "dislikes", x.dislikes, "votes", x.votes.toString()));
        Map<String, Object> ans = new TreeMap<>();
        answers.forEach((k, v) -> ans.put(k, new ArrayList<>(v)));
        return obj("versions", versions, "accounts", a, "pins", pins, "messages", c, "support", s, "questions", q,
            "votings", votings, "answers", ans, "ratings", ratings, "crashes", crashes);
    }

    // ---------------------------------------------------------------- files made in code
    static byte[] png(int seed) throws IOException {
        int[] colours = {0x3366CC, 0xCC6633, 0x339966, 0x996699, 0x999933, 0x669999};
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) {
            boolean ring = Math.hypot(x - 31.5, y - 31.5) < 24;
            img.setRGB(x, y, ring ? colours[Math.floorMod(seed, colours.length)] : 0xEEEEEE);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", b);
        return b.toByteArray();
    }
    static byte[] zip(String title) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("poster.txt"));
            z.write(("Poster: " + title + "\n").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- tiny JSON reader/writer
    static final class Json {
        final String s; int i;
        Json(String s) { this.s = s; }
        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            j.ws();
            if (j.i < s.length()) throw j.err();
            return v;
        }
        RuntimeException err() { return new IllegalArgumentException("bad JSON at " + i); }
        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        char next() { ws(); if (i >= s.length()) throw err(); return s.charAt(i); }
        Object value() {
            char c = next();
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                if (next() == '}') { i++; return m; }
                while (true) {
                    if (next() != '"') throw err();
                    String k = string();
                    if (next() != ':') throw err();
                    i++;
                    m.put(k, value());
                    c = next(); i++;
                    if (c == '}') return m;
                    if (c != ',') throw err();
                }
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                if (next() == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    c = next(); i++;
                    if (c == ']') return l;
                    if (c != ',') throw err();
                }
            }
            if (c == '"') return string();
            for (String w : new String[]{"true", "false", "null"}) if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : w.equals("true"); }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw err();
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }
        String string() {
            StringBuilder b = new StringBuilder();
            i++;
            while (true) {
                if (i >= s.length()) throw err();
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                c = s.charAt(i++);
                switch (c) {
                    case 'b': b.append('\b'); break; case 'f': b.append('\f'); break; case 'n': b.append('\n'); break;
                    case 'r': b.append('\r'); break; case 't': b.append('\t'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(c);
                }
            }
        }
        static String write(Object o) { StringBuilder b = new StringBuilder(); write(o, b); return b.toString(); }
        static void write(Object o, StringBuilder b) {
            if (o == null) b.append("null");
            else if (o instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) { b.append(sep); quote(String.valueOf(e.getKey()), b); b.append(':'); write(e.getValue(), b); sep = ","; }
                b.append('}');
            } else if (o instanceof Collection) {
                b.append('[');
                String sep = "";
                for (Object x : (Collection<?>) o) { b.append(sep); write(x, b); sep = ","; }
                b.append(']');
            } else if (o instanceof Number || o instanceof Boolean) b.append(str(o));
            else quote(String.valueOf(o), b);
        }
        static void quote(String s, StringBuilder b) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c == '\n') b.append("\\n");
                else if (c == '\r') b.append("\\r");
                else if (c == '\t') b.append("\\t");
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
