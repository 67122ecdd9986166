// Stand-in for the webinar platform's servers, written for local runs and tests (not the real service).
// In-memory state: channels and webinars from the data file, users, sessions, subscriptions, seats,
// survey answers, viewings and viewing-activity uploads. All access is synchronized on the store.
package localserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static final class Channel {
        int id, subscribers;
        String title, strapline, description, keywords;
        double rating;
        final List<Webinar> webinars = new ArrayList<>();
    }

    static final class Webinar {
        int id, durationSec, views, slides;
        long startMs;
        boolean promoted, webcam;
        Channel channel;
        String format, title, presenter, description, keywords;
        double rating;
        final List<SurveyItem> survey = new ArrayList<>();

        String status(long now) {
            return now < startMs ? "upcoming" : now < startMs + durationSec * 1000L ? "live" : "recorded";
        }

        String key() { return channel.id + "-" + id; }
    }

    static final class SurveyItem {
        int id;
        boolean required;
        String type, label, text;
        List<String> options = List.of();
    }

    static final class User {
        String email, password, firstName, lastName, timeZone, telephone, externalId, externalIdV2;
        final Set<Integer> subscriptions = new LinkedHashSet<>(), seats = new LinkedHashSet<>();
        final Map<Integer, Long> viewed = new LinkedHashMap<>();            // webinar id -> last view time
        final Map<Integer, Map<String, String>> answers = new HashMap<>();  // webinar id -> item id -> answer
    }

    static final class Viewing {
        String id, email;
        Webinar webinar;
        long created;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    final Map<Integer, Channel> channels = new LinkedHashMap<>();
    final Map<Integer, Webinar> webinars = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();       // lower-case email -> user
    final Map<String, String> sessions = new LinkedHashMap<>();  // token -> lower-case email
    final Map<String, Viewing> viewings = new LinkedHashMap<>();
    final List<LocalServer.Upload> uploads = new ArrayList<>();
    int failUploads;                                             // test hook: next viewing-activity uploads answered 500
    private final Path dataFile;
    private long clockOffset, t0;
    boolean mediaDown, mediaHeld;
    private int userSeq;
    int searchOutages;  // search requests still to answer 503

    Store(Path dataFile) throws IOException {
        this.dataFile = dataFile;
        load();
    }

    synchronized long now() { return System.currentTimeMillis() + clockOffset; }

    synchronized void setClockOffset(long ms) { clockOffset = ms; }

    /** (Re)reads the data file: times are relative to now, every user/session/upload is dropped. */
    synchronized void load() throws IOException {
        failUploads = 0;
        channels.clear(); webinars.clear(); users.clear(); sessions.clear(); viewings.clear(); uploads.clear();
        clockOffset = 0;
        searchOutages = 0;
        mediaDown = mediaHeld = false;
        t0 = System.currentTimeMillis() / 60000 * 60000;
        int lineNo = 0;
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            lineNo++;
            if (line.isBlank() || line.startsWith("#")) continue;
            try {
                add(line);
            } catch (RuntimeException e) {
                throw new IOException(dataFile + ":" + lineNo + ": " + e, e);
            }
        }
    }

    /** Adds one record in the data file's format; times count from the last load. */
    synchronized void add(String line) {
        String[] f = line.split("\\|", -1);
        switch (f[0]) {
            case "channel" -> {
                Channel c = new Channel();
                c.id = Integer.parseInt(f[1]); c.title = f[2]; c.strapline = f[3]; c.description = f[4];
                c.keywords = f[5]; c.rating = Double.parseDouble(f[6]); c.subscribers = Integer.parseInt(f[7]);
                channels.put(c.id, c);
            }
            case "webinar" -> {
                Webinar w = new Webinar();
                w.id = Integer.parseInt(f[1]);
                w.channel = channels.get(Integer.parseInt(f[2]));
                w.startMs = t0 + Long.parseLong(f[3]) * 60000L;
                w.durationSec = Integer.parseInt(f[4]) * 60;
                w.format = f[5]; w.title = f[6]; w.presenter = f[7]; w.description = f[8]; w.keywords = f[9];
                w.rating = Double.parseDouble(f[10]); w.views = Integer.parseInt(f[11]);
                for (String opt : f[12].split(",")) {
                    if (opt.startsWith("slides=")) w.slides = Integer.parseInt(opt.substring(7));
                    if (opt.equals("promoted")) w.promoted = true;
                    if (opt.equals("webcam")) w.webcam = true;
                }
                w.channel.webinars.add(w);
                webinars.put(w.id, w);
            }
            case "survey" -> {
                SurveyItem s = new SurveyItem();
                s.id = Integer.parseInt(f[2]); s.type = f[3]; s.label = f[4]; s.required = Boolean.parseBoolean(f[5]);
                if (!f[6].isEmpty()) s.options = Arrays.asList(f[6].split(";"));
                s.text = f[7];
                webinars.get(Integer.parseInt(f[1])).survey.add(s);
            }
            case "user" -> {
                User u = addUser(f[1], f[2], f[3], f[4], f[5]);
                u.telephone = f[6];
                for (String id : f[7].split(",")) if (!id.isBlank()) u.subscriptions.add(Integer.parseInt(id.trim()));
            }
            default -> throw new IllegalArgumentException("unknown record " + f[0]);
        }
    }

    // ---- users and sessions ----

    synchronized User user(String email) { return email == null ? null : users.get(email.trim().toLowerCase()); }

    synchronized User addUser(String email, String password, String first, String last, String timeZone) {
        User u = new User();
        u.email = email.trim(); u.password = password; u.firstName = first; u.lastName = last; u.timeZone = timeZone;
        u.telephone = "";
        userSeq++;
        u.externalId = "u-" + (1000 + userSeq);
        u.externalIdV2 = "ext2-" + HexFormat.of().formatHex(randomBytes(8));
        users.put(u.email.toLowerCase(), u);
        return u;
    }

    /** New session token (32 lower-case hex chars) or null for bad credentials. */
    synchronized String login(String email, String password) {
        User u = user(email);
        if (u == null || password == null || !u.password.equals(password)) return null;
        String token = HexFormat.of().formatHex(randomBytes(16));
        sessions.put(token, u.email.toLowerCase());
        return token;
    }

    synchronized void logout(String token) { if (token != null) sessions.remove(token); }

    synchronized User session(String token) { return token == null ? null : users.get(sessions.get(token)); }

    /** User of the most recent active session, or null. */
    /** Session by the leading part of its token (the recommendation path carries the first 32 chars). */
    synchronized User sessionByPrefix(String prefix) {
        if (prefix == null || prefix.length() < 16) return null;
        for (Map.Entry<String, String> e : sessions.entrySet()) if (e.getKey().startsWith(prefix)) return users.get(e.getValue());
        return null;
    }

    // ---- viewing state ----

    synchronized Viewing newViewing(User u, Webinar w) {
        Viewing v = new Viewing();
        v.id = "v-" + w.id + "-" + HexFormat.of().formatHex(randomBytes(6));
        v.email = u.email.toLowerCase(); v.webinar = w; v.created = now();
        viewings.put(v.id, v);
        return v;
    }

    synchronized void markViewed(User u, Webinar w) {
        u.viewed.remove(w.id);
        u.viewed.put(w.id, now());
    }

    synchronized int viewCount(Webinar w) {
        int n = w.views;
        for (Viewing v : viewings.values()) if (v.webinar == w && !"upcoming".equals(w.status(v.created))) n++;
        return n;
    }

    synchronized long viewedSeconds(Channel c) {
        long ms = 0;
        for (LocalServer.Upload up : uploads) if (up.channelId() == c.id && up.durationMs() != null) ms += up.durationMs();
        return ms / 1000;
    }

    synchronized int subscriberCount(Channel c) {
        int n = c.subscribers;
        for (User u : users.values()) if (u.subscriptions.contains(c.id)) n++;
        return n;
    }

    synchronized Webinar webinar(int id) { return webinars.get(id); }

    static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }
}
