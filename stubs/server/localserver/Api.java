// Stand-in for the webinar platform's servers, written for local runs and tests (not the real service).
// The endpoints the app calls, the subscription web page and the media files.
// Replies follow what the app's parsers read: compact XML with fixed attribute order, JSON keys, error envelopes.
package localserver;

import static localserver.Util.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import localserver.Store.Channel;
import localserver.Store.SurveyItem;
import localserver.Store.User;
import localserver.Store.Viewing;
import localserver.Store.Webinar;

/**
 * Answers the app's calls from the in-memory Store alone. Every handler runs while holding the
 * Store's lock, so requests are served one at a time. Images, media and live segments are bytes
 * generated from the webinar id rather than stored recordings.
 */
final class Api {
    /** A parsed request. {@code token} is the BTSESSION cookie value, if any. */
    record Req(String method, String path, Map<String, String> q, String body, String token, String host, String accept, String contentType, String range) {}

    record Res(int status, String type, byte[] body, Map<String, String> headers) {
        Res(int status, String type, String body) { this(status, type, body.getBytes(StandardCharsets.UTF_8), new LinkedHashMap<>()); }
    }

    static final String XML = "application/xml; charset=utf-8", JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";
    private static final Set<String> ZONE_IDS = Set.of(TimeZone.getAvailableIDs());
    /** Zones offered after FormValidationFailed: common regions, then every whole-hour fixed offset (Etc/GMT-14..Etc/GMT+12). */
    private static final List<String> OFFERED_ZONES = new ArrayList<>(List.of("UTC", "Europe/London", "Europe/Paris", "Europe/Berlin",
            "Europe/Helsinki", "Europe/Moscow", "Asia/Dubai", "Asia/Karachi", "Asia/Kolkata", "Asia/Singapore", "Asia/Shanghai", "Asia/Tokyo",
            "Australia/Sydney", "Pacific/Auckland", "America/Sao_Paulo", "America/New_York", "America/Chicago", "America/Denver",
            "America/Phoenix", "America/Los_Angeles", "Pacific/Honolulu"));
    static { for (int h = -14; h <= 12; h++) OFFERED_ZONES.add(h == 0 ? "Etc/GMT" : "Etc/GMT" + (h > 0 ? "+" : "") + h); }

    private final Store s;
    private final String base;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    Api(Store store, String baseUrl) {
        this.s = store;
        this.base = baseUrl;
    }

    // ------------------------------------------------------------------ routing

    Res route(Req r) {
        String p = r.path;
        String[] g;
        synchronized (s) {
            if (p.equals("/service/user/xml/login")) return login(r);
            if (p.equals("/service/user/xml/register")) return register(r);
            if (p.equals("/service/user/xml/profile")) return profile(r);
            if (p.equals("/service/user/xml/logout")) return logout(r);
            if (p.equals("/service/channel/xml/viewcommunication")) return viewCommunication(r);
            if (p.equals("/service/audience/viewing_activity")) return viewingActivity(r);
            if ((g = match("/service/audience/(\\d+)", p)) != null) return audience(r, toInt(g[0], 0));
            if ((g = match("/service/channel/v2/channel/(\\d+)/feed", p)) != null) return channelFeed(r, toInt(g[0], 0));
            if ((g = match("/service/communication/v1/channel/(\\d+)/communication/(\\d+)/feed", p)) != null) return summary(r, g);
            if ((g = match("/service/communication/v1/channel/(\\d+)/communication/(\\d+)/calendar/ics", p)) != null) return calendar(g);
            if (p.equals("/service/monet/report/viewingHistory")) return viewingHistory(r);
            if (p.equals("/service/channel/webcasts/public")) return publicWebcasts(r);
            if ((g = match("/service/recommendation/v1/sessions/([^/]+)/communication_recommendations", p)) != null) return recommendations(r, g[0]);
            if (p.equals("/service/channel/v2/my/channel/subscriptions")) return subscriptions(r);
            if (p.endsWith("/search")) return search(r);
            if (p.equals("/") || p.isEmpty()) return home(r, null);
            if (p.equals("/subscribe") || p.equals("/unsubscribe")) return subscribe(r, p.equals("/subscribe"));
            if (p.equals("/web/login")) return webLogin(r);
            if (p.equals("/web/logout")) return webLogout(r);
            if ((g = match("/webcast/(\\d+)/(\\d+)", p)) != null) return webcastPage(g);
            if ((g = match("/channel/(\\d+)", p)) != null) return channelPage(g);
            if (p.equals("/forgot-password")) return page("Forgot password", "<p>Password reset is not available on this local server. Use the password you registered with.</p>");
            if (p.equals("/profile")) return profilePage(r);
            if ((g = match("/(img|media|live)/(\\d+)/([\\w.-]+)", p)) != null) return file(r, g);
        }
        return new Res(404, "text/plain; charset=utf-8", "Not found: " + p + "\n");
    }

    /** The HTTPS side: the external user id on intercom.example, the search API on the search hosts. */
    Res routeTls(Req r) {
        synchronized (s) {
            if (r.host.startsWith(LocalServer.INTERCOM_HOST)) return externalId(r);
            if (r.path.endsWith("/search")) return search(r);
        }
        return new Res(404, "text/plain; charset=utf-8", "Not found: " + r.path + "\n");
    }

    private static String[] match(String regex, String path) {
        Matcher mt = Pattern.compile(regex).matcher(path);
        if (!mt.matches()) return null;
        String[] g = new String[mt.groupCount()];
        for (int i = 0; i < g.length; i++) g[i] = mt.group(i + 1);
        return g;
    }

    // ------------------------------------------------------------------ reply helpers

    private String ok(String inner) {
        return "<response state=\"success\" timestamp=\"" + s.now() + "\">" + inner + "</response>";
    }

    private String failed(String code, String extra) {
        return "<response state=\"failed\" timestamp=\"" + s.now() + "\"><error><code>" + code + "</code></error>" + extra + "</response>";
    }

    private Res xml(int status, String body) { return new Res(status, XML, body); }

    private Res json(int status, Object o) { return new Res(status, JSON, Util.json(o)); }

    private Res jsonError(int status, String code, String message) { return json(status, m("code", code, "message", message)); }

    private static boolean wantsXml(Req r) {
        String a = r.accept == null ? "" : r.accept.toLowerCase(), c = r.contentType == null ? "" : r.contentType.toLowerCase();
        return !a.contains("json") && (a.contains("xml") || c.contains("xml"));
    }

    private long now() { return s.now(); }

    // ------------------------------------------------------------------ users: login, registration, external id, profile, logout

    private Res login(Req r) {
        String email = tag(r.body, "identifier"), password = tag(r.body, "password");
        String token = s.login(email, password);
        if (token == null) return xml(200, failed("InvalidCredentials", ""));
        User u = s.user(email);
        Res res = xml(200, ok("<user externalId=\"" + x(u.externalId) + "\" externalIdV2=\"" + x(u.externalIdV2) + "\"><firstName>"
                + x(u.firstName) + "</firstName><lastName>" + x(u.lastName) + "</lastName><timeZone>" + x(u.timeZone) + "</timeZone></user>"));
        res.headers().put("Set-Cookie", "BTSESSION=" + token + "; Path=/; HttpOnly");
        return res;
    }

    private Res register(Req r) {
        Map<Integer, String> a = new HashMap<>();
        for (String[] e : elements(r.body, "formAnswer")) a.put(toInt(attr(e[0], "id"), -1), e[1] == null ? "" : unx(e[1]).trim());
        for (int id : a.keySet()) if (id < 1 || id > 7) return xml(200, failed("InvalidFormItem", ""));
        for (int id = 1; id <= 6; id++) if (!a.containsKey(id)) return xml(200, failed("InvalidFormItem", ""));
        String first = a.get(1), last = a.get(2), email = a.get(3), tz = a.get(4), pw = a.get(5);
        if (blank(first) || blank(last) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || pw.length() < 6 || !pw.equals(a.get(6)))
            return xml(200, failed("InvalidFormItem", ""));
        if (blank(tz) || !ZONE_IDS.contains(tz)) {
            StringBuilder f = new StringBuilder("<forms><form id=\"1\"><formItem id=\"4\" type=\"select\" name=\"timezone\" label=\"Time zone\""
                    + " required=\"true\" validationresult=\"Please choose a valid time zone\">");
            int i = 1;
            for (String z : OFFERED_ZONES) f.append("<option id=\"").append(i++).append("\" value=\"").append(z).append("\">").append(z).append("</option>");
            return xml(200, failed("FormValidationFailed", f.append("</formItem></form></forms>").toString()));
        }
        if (s.user(email) != null) return xml(200, failed("UserAlreadyExists", ""));
        s.addUser(email, pw, first, last, tz);
        return xml(200, ok(""));
    }

    private static boolean blank(String v) { return v == null || v.isBlank() || v.equals("null"); }

    private Res profile(Req r) {
        User u = s.session(r.token);
        if (u == null) return xml(401, failed("NotAuthenticated", ""));
        String[][] items = {{"first_name", u.firstName}, {"last_name", u.lastName}, {"email_address", u.email}, {"telephone", u.telephone}};
        StringBuilder b = new StringBuilder("<forms><form id=\"1\">");
        for (int i = 0; i < items.length; i++)
            b.append("<formItem id=\"").append(i + 1).append("\" type=\"text\" name=\"").append(items[i][0]).append("\">").append(x(items[i][1])).append("</formItem>");
        return xml(200, ok(b.append("</form></forms>").toString()));
    }

    private Res logout(Req r) {
        User u = s.session(r.token);
        s.logout(r.token);
        Res res = xml(200, ok("<user><timeZone>" + x(u == null ? "UTC" : u.timeZone) + "</timeZone><realm id=\"1\"/></user>"));
        res.headers().put("Set-Cookie", "BTSESSION=deleted; Path=/; Max-Age=0");
        return res;
    }

    /** The external id of the session the request's BTSESSION cookie names. */
    private Res externalId(Req r) {
        User u = s.session(r.token);
        if (u == null) return jsonError(401, "NotAuthenticated", "No active session");
        return json(200, m("Id", u.externalIdV2));
    }

    // ------------------------------------------------------------------ view communication (+ survey answers)

    private Res viewCommunication(Req r) {
        User u = s.session(r.token);
        if (u == null) return xml(401, failed("NotAuthenticated", ""));
        int channelId = toInt(tagAttr(r.body, "channel", "id"), -1), commId = toInt(tagAttr(r.body, "communication", "id"), -1);
        Channel c = s.channels.get(channelId);
        if (c == null) return xml(404, failed("ChannelNotFound", ""));
        Webinar w = s.webinar(commId);
        if (w == null || w.channel != c) return xml(404, failed("InvalidArgument", ""));
        Set<Integer> invalid = new LinkedHashSet<>();
        if (r.body.contains("<forms")) {   // AddSurvey: the same request with the filled forms appended
            Map<String, String> answers = new LinkedHashMap<>();
            for (String[] e : elements(r.body, "formItem")) {
                String id = attr(e[0], "id"), type = attr(e[0], "type"), inner = e[1] == null ? "" : e[1];
                if ("select".equals(type)) {
                    List<String> sel = new ArrayList<>();
                    for (String[] o : elements(inner, "option")) if ("true".equals(attr(o[0], "selected"))) sel.add(unx(o[1] == null ? "" : o[1]).trim());
                    answers.put(id, String.join(", ", sel));
                } else if ("checkbox".equals(type)) answers.put(id, String.valueOf("true".equals(attr(e[0], "selected"))));
                else if ("text".equals(type)) answers.put(id, unx(inner).trim());
            }
            for (SurveyItem it : w.survey) {
                String v = answers.get(String.valueOf(it.id));
                if (it.required && (v == null || v.isEmpty() || (it.type.equals("checkbox") && !v.equals("true")))) invalid.add(it.id);
            }
            if (invalid.isEmpty() && !w.survey.isEmpty()) {
                u.answers.put(w.id, answers);
                u.seats.add(w.id);
            }
        }
        String status = w.status(now());
        String code;
        if (!w.survey.isEmpty() && !u.answers.containsKey(w.id)) code = "SurveysToComplete";
        else if (status.equals("upcoming")) { u.seats.add(w.id); code = "RegisteredForCommunication"; }
        else { s.markViewed(u, w); code = w.webcam ? "WebcamTalkCommunication" : w.format.equals("video") ? "VideoCommunication" : "MeltelinCommunication"; }
        Viewing v = s.newViewing(u, w);
        StringBuilder b = new StringBuilder("<code>").append(code).append("</code>");
        b.append("<channel id=\"").append(c.id).append("\"><title>").append(x(c.title)).append("</title><description>").append(x(c.description)).append("</description></channel>");
        b.append("<communication id=\"").append(w.id).append("\"><title>").append(x(w.title)).append("</title><author><name>").append(x(w.presenter))
                .append("</name></author><description>").append(x(w.description))
                .append("</description><timeZone>").append(x(u.timeZone)).append("</timeZone><status>").append(status).append("</status><format>")
                .append(w.format).append("</format><duration>").append(w.durationSec).append("</duration><start>").append(w.startMs / 1000).append("</start>")
                .append(linkXml(img(w, "thumb"), "related", "image/png", "thumbnail")).append(linkXml(img(w, "preview"), "related", "image/png", "preview"))
                .append("</communication>");
        b.append("<viewing id=\"").append(v.id).append("\"/><recordedState>");
        if (!status.equals("upcoming") && !code.equals("SurveysToComplete")) {
            if (w.format.equals("video") && status.equals("recorded")) {
                for (int width : new int[]{360, 720})
                    b.append("<source src=\"").append(base).append("/media/").append(w.id).append('/').append(width).append(".mp4\" type=\"video/mp4\" media=\"(min-width: ")
                            .append(width).append(")\" bitrate=\"").append(width * 2000).append("\"/>");
            }
            if (w.format.equals("audio")) {
                b.append("<media url=\"").append(base).append("/media/").append(w.id).append("/audio.mp3\"/>");
                if (w.slides > 0) {
                    b.append("<slides>");
                    for (int i = 1; i <= w.slides; i++)
                        b.append("<slide id=\"").append(i).append("\" time=\"").append((i - 1) * w.durationSec / w.slides).append("\" url=\"")
                                .append(base).append("/media/").append(w.id).append("/slide-").append(i).append(".png\"/>");
                    b.append("</slides>");
                }
            }
        }
        b.append("<feedback average=\"").append(w.rating).append("\"/><votes total=\"").append(s.viewCount(w) / 5).append("\"/></recordedState>");
        if (status.equals("live") && w.format.equals("video") && !code.equals("SurveysToComplete"))
            b.append("<liveState url=\"").append(base).append("/service/audience/").append(w.id).append("\"/>");
        if (code.equals("SurveysToComplete")) b.append(surveyXml(w, invalid));
        return xml(200, ok(b.toString()));
    }

    private static String linkXml(String href, String rel, String type, String title) {
        return "<link href=\"" + x(href) + "\" rel=\"" + rel + "\" type=\"" + type + "\" title=\"" + title + "\"/>";
    }

    private static String surveyXml(Webinar w, Set<Integer> invalid) {
        StringBuilder b = new StringBuilder("<forms><form id=\"1\">");
        for (SurveyItem it : w.survey) {
            boolean multi = it.type.equals("multiselect");
            b.append("<formItem id=\"").append(it.id).append("\" type=\"").append(multi ? "select" : it.type).append("\" label=\"").append(x(it.label))
                    .append("\" required=\"").append(it.required).append('"');
            if (multi) b.append(" multiple=\"true\"");
            if (it.type.contains("select")) b.append(" prompt=\"Choose\"");
            if (invalid.contains(it.id)) b.append(" validationresult=\"Please answer this question\"");
            b.append('>');
            if (it.type.contains("select")) for (String o : it.options) b.append("<option>").append(x(o)).append("</option>");
            else b.append(x(it.text));
            b.append("</formItem>");
        }
        return b.append("</form></forms>").toString();
    }

    // ------------------------------------------------------------------ live audience, viewing activity

    private Res audience(Req r, int id) {
        Webinar w = s.webinar(id);
        if (w == null || !w.status(now()).equals("live")) return xml(404, failed("InvalidArgument", ""));
        String src = base + "/live/" + w.id + "/index.m3u8";
        if (r.accept != null && r.accept.toLowerCase().contains("json"))
            return json(200, m("id", w.id, "sources", List.of(m("src", src, "type", "application/x-mpegURL"))));
        return xml(200, "<audience><id>" + w.id + "</id><media><source src=\"" + x(src) + "\" type=\"application/x-mpegURL\"/></media></audience>");
    }

    private Res viewingActivity(Req r) {
        List<String[]> items = elements(r.body, "viewing");
        if (items.isEmpty()) return xml(400, failed("InvalidArgument", ""));
        // The Store's failUploads count makes uploads fail with 500, one request per unit. It is
        // checked before the viewing ids are looked up, so a failed upload records nothing.
        if (s.failUploads > 0) { s.failUploads--; return xml(500, failed("InternalError", "")); }
        for (String[] e : items) if (s.viewings.get(attr(e[0], "id")) == null) return xml(404, failed("InvalidArgument", ""));
        for (String[] e : items) {
            Viewing v = s.viewings.get(attr(e[0], "id"));
            String inner = e[1] == null ? "" : e[1];
            String d = tag(inner, "duration");
            Map<String, String> trace = new LinkedHashMap<>();
            for (String[] t : elements(inner, "clientTraceItem")) trace.put(tag(t[1], "key"), tag(t[1], "value"));
            Long duration = null;
            try { if (d != null) duration = Long.parseLong(d); } catch (NumberFormatException ignored) {}
            s.uploads.add(new LocalServer.Upload(v.id, v.email, v.webinar.channel.id, v.webinar.id, duration, tag(inner, "start"), trace, r.body, now()));
            s.markViewed(s.user(v.email), v.webinar);
        }
        return new Res(201, XML, "");
    }

    // ------------------------------------------------------------------ webcast JSON (channel feed, viewing history, webcast details, recommendations, subscriptions)

    private String img(Webinar w, String kind) { return base + "/img/" + w.id + "/" + kind + ".png"; }

    private Map<String, Object> webcast(Webinar w) {
        List<Object> categories = new ArrayList<>();
        for (String k : w.keywords.split(",")) categories.add(m("term", k.trim()));
        String page = base + "/webcast/" + w.channel.id + "/" + w.id;
        return m("id", w.id, "channel", m("id", w.channel.id), "title", w.title, "description", w.description, "presenter", w.presenter,
                "status", w.status(now()), "format", w.format, "duration", w.durationSec, "start", iso(w.startMs), "rating", w.rating,
                "totalViewings", s.viewCount(w), "keywords", w.keywords, "promoted", w.promoted, "channelWebcastUrl", page,
                "calendarURL", base + "/service/communication/v1/channel/" + w.channel.id + "/communication/" + w.id + "/calendar/ics",
                "thumbnailLink", m("href", img(w, "thumb")),
                "links", List.of(link(img(w, "thumb"), "related", "image/png", "thumbnail"), link(img(w, "preview"), "related", "image/png", "preview"),
                        link(page, "alternate", "text/html", "webcast")),
                "categories", categories);
    }

    private static Map<String, Object> link(String href, String rel, String type, String title) {
        return m("href", href, "rel", rel, "type", type, "title", title);
    }

    /** One page (pages count from 1) of a list. */
    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** Paging links: self, and next when more items remain. */
    private List<Object> links(String path, String query, int page, int size, int total, String sizeName) {
        String q = query.isEmpty() ? "" : "&" + query;
        List<Object> l = new ArrayList<>();
        l.add(link(base + path + "?page=" + page + "&" + sizeName + "=" + size + q, "self", "application/json", "self"));
        if ((long) page * size < total) l.add(link(base + path + "?page=" + (page + 1) + "&" + sizeName + "=" + size + q, "next", "application/json", "next"));
        return l;
    }

    private static int rank(String status) { return status.equals("live") ? 0 : status.equals("upcoming") ? 1 : 2; }

    /** Live first, then upcoming soonest first, then recorded newest first. */
    private Comparator<Webinar> feedOrder() {
        long now = now();
        return Comparator.<Webinar>comparingInt(w -> rank(w.status(now)))
                .thenComparingLong(w -> w.status(now).equals("upcoming") ? w.startMs : -w.startMs);
    }

    private static Set<String> statuses(String param) {
        Set<String> out = new LinkedHashSet<>();
        for (String st : (param == null || param.isBlank() ? "live,upcoming,recorded" : param).split(",")) out.add(st.trim());
        return out;
    }

    // channel feed
    private Res channelFeed(Req r, int id) {
        Channel c = s.channels.get(id);
        if (c == null) return wantsXml(r) ? xml(404, failed("ChannelNotFound", "")) : jsonError(404, "ChannelNotFound", "No channel " + id);
        Set<String> st = statuses(r.q.get("webcastStatus"));
        List<Webinar> all = new ArrayList<>();
        for (Webinar w : c.webinars) if (st.contains(w.status(now()))) all.add(w);
        // latest first in every status: the app reverses the upcoming list to show the next webinar first
        all.sort(Comparator.<Webinar>comparingInt(w -> rank(w.status(now()))).thenComparingLong(w -> -w.startMs));
        int page = Math.max(1, toInt(r.q.get("page"), 1)), size = Math.max(1, toInt(r.q.get("size"), 100));
        List<Webinar> pg = page(all, page, size);
        String path = "/service/channel/v2/channel/" + id + "/feed", query = "webcastStatus=" + String.join(",", st);
        if (wantsXml(r)) {
            StringBuilder b = new StringBuilder(atomHead(c.title, base + path));
            if ((long) page * size < all.size())
                b.append(linkXml(base + path + "?page=" + (page + 1) + "&size=" + size + "&" + query, "next", "application/atom+xml", "next"));
            for (Webinar w : pg) b.append(entry(w));
            return xml(200, b.append("</feed>").toString());
        }
        List<Object> entries = new ArrayList<>();
        for (Webinar w : pg) entries.add(webcast(w));
        return json(200, m("id", c.id, "title", c.title, "description", c.description, "subtitle", c.strapline,
                "entries", entries, "links", links(path, query, page, size, all.size(), "size")));
    }

    private String atomHead(String title, String self) {
        return "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:bt=\"" + base + "/ns/bt\"><id>" + x(self) + "</id><title>" + x(title)
                + "</title><updated>" + iso(now()) + "</updated>" + linkXml(self, "self", "application/atom+xml", "self");
    }

    /** Atom entry in the grammar of http.model.Feed.fromXMLObject (no author element: its model class is missing). */
    private String entry(Webinar w) {
        return "<entry><id>tag:localserver:webcast:" + w.key() + "</id><updated>" + iso(w.startMs) + "</updated><title>" + x(w.title) + "</title><summary>"
                + x(w.description) + "</summary><bt:communication id=\"" + w.id + "\"/><bt:channel id=\"" + w.channel.id + "\"/><bt:status>" + w.status(now())
                + "</bt:status><bt:format>" + w.format + "</bt:format><bt:duration>" + w.durationSec + "</bt:duration><bt:start>" + w.startMs / 1000
                + "</bt:start><bt:entryTime>" + (w.startMs - 15 * 60000L) + "</bt:entryTime><bt:closeTime>" + (w.startMs + w.durationSec * 1000L)
                + "</bt:closeTime><bt:rating>" + w.rating + "</bt:rating><bt:hidden>false</bt:hidden><bt:featured>" + w.promoted + "</bt:featured>"
                + linkXml(img(w, "thumb"), "related", "image/png", "thumbnail") + linkXml(img(w, "preview"), "related", "image/png", "preview")
                + linkXml(base + "/webcast/" + w.channel.id + "/" + w.id, "alternate", "text/html", "webcast") + "</entry>";
    }

    // communication summary
    private Res summary(Req r, String[] g) {
        Webinar w = s.webinar(toInt(g[1], 0));
        if (w == null || w.channel.id != toInt(g[0], 0)) return xml(404, failed("InvalidArgument", ""));
        return xml(200, atomHead(w.title, base + "/service/communication/v1/channel/" + g[0] + "/communication/" + g[1] + "/feed") + entry(w) + "</feed>");
    }

    // calendar (.ics)
    private Res calendar(String[] g) {
        Webinar w = s.webinar(toInt(g[1], 0));
        if (w == null || w.channel.id != toInt(g[0], 0)) return new Res(404, "text/plain; charset=utf-8", "No such webinar\n");
        String text = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//localserver//webinars//EN\r\nCALSCALE:GREGORIAN\r\nMETHOD:PUBLISH\r\nBEGIN:VEVENT\r\n"
                + "UID:" + w.key() + "@localserver\r\nDTSTAMP:" + ics(now()) + "\r\nDTSTART:" + ics(w.startMs) + "\r\nDTEND:" + ics(w.startMs + w.durationSec * 1000L)
                + "\r\nSUMMARY:" + icsText(w.title) + "\r\nDESCRIPTION:" + icsText(w.description + " Presenter: " + w.presenter)
                + "\r\nLOCATION:" + icsText(base + "/webcast/" + w.channel.id + "/" + w.id) + "\r\nURL:" + base + "/webcast/" + w.channel.id + "/" + w.id
                + "\r\nEND:VEVENT\r\nEND:VCALENDAR";
        StringBuilder body = new StringBuilder();   // lines folded at 75 characters (RFC 5545 3.1)
        for (String line : text.split("\r\n")) {
            for (; line.length() > 75; line = " " + line.substring(74)) body.append(line, 0, 74).append("\r\n");
            body.append(line).append("\r\n");
        }
        Res res = new Res(200, "text/calendar; charset=utf-8", body.toString());
        res.headers().put("Content-Disposition", "attachment; filename=\"webinar-" + w.id + ".ics\"");
        return res;
    }

    private static String icsText(String v) {
        return v.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }

    // viewing history: webinars of subscribed channels, plus those the user registered for or viewed
    private Res viewingHistory(Req r) {
        User u = s.session(r.token);
        if (u == null) return jsonError(401, "NotAuthenticated", "A valid BTSESSION cookie is required");
        Set<String> st = statuses(r.q.get("webcastStatus"));
        List<Webinar> all = new ArrayList<>();
        for (Webinar w : s.webinars.values())
            if (st.contains(w.status(now())) && (u.subscriptions.contains(w.channel.id) || u.seats.contains(w.id) || u.viewed.containsKey(w.id))) all.add(w);
        boolean asc = "asc".equalsIgnoreCase(r.q.get("sortOrder"));
        all.sort(Comparator.comparingLong(w -> asc ? w.startMs : -w.startMs));
        int page = Math.max(1, toInt(r.q.get("page"), 1)), size = Math.max(1, toInt(r.q.get("pageSize"), 20));
        List<Object> out = new ArrayList<>();
        for (Webinar w : page(all, page, size)) {
            Map<String, Object> o = webcast(w);
            o.put("communication", m("id", w.id));
            o.put("lastViewed", u.viewed.containsKey(w.id) ? iso(u.viewed.get(w.id)) : null);
            out.add(o);
        }
        String query = "webcastStatus=" + String.join(",", st) + (r.q.containsKey("sortOrder") ? "&sortOrder=" + r.q.get("sortOrder") : "");
        return json(200, m("webcasts", out, "links", links("/service/monet/report/viewingHistory", query, page, size, all.size(), "pageSize")));
    }

    // public webcast details by ids
    private Res publicWebcasts(Req r) {
        List<Object> out = new ArrayList<>();
        for (String id : r.q.getOrDefault("ids", "").split(",")) {
            String[] pair = id.trim().split("-");
            if (pair.length != 2) continue;
            Webinar w = s.webinar(toInt(pair[1], -1));
            if (w != null && w.channel.id == toInt(pair[0], -2)) out.add(webcast(w));
        }
        return json(200, m("webcasts", out));
    }

    // recommendations: unviewed recorded/upcoming webinars, channels the user neither follows nor has watched first; promoted ones lead.
    // None for a user who follows, watched and registered for nothing (nothing to base them on): the app's home then shows its empty text.
    private Res recommendations(Req r, String tokenPrefix) {
        User u = s.sessionByPrefix(tokenPrefix);
        if (u == null) return jsonError(401, "NotAuthenticated", "Unknown session");
        Set<Integer> seenChannels = new LinkedHashSet<>(u.subscriptions);
        for (int id : u.viewed.keySet()) seenChannels.add(s.webinar(id).channel.id);
        List<Webinar> all = new ArrayList<>();
        if (seenChannels.isEmpty() && u.seats.isEmpty()) return json(200, m("communicationRecommendations", all));
        for (Webinar w : s.webinars.values())
            if (!u.viewed.containsKey(w.id) && !u.seats.contains(w.id) && !w.status(now()).equals("live")) all.add(w);
        all.sort(Comparator.<Webinar>comparingInt(w -> seenChannels.contains(w.channel.id) ? 1 : 0)
                .thenComparingInt(w -> w.status(now()).equals("recorded") ? 0 : 1).thenComparingDouble(w -> -w.rating));
        int limit = Math.max(0, toInt(r.q.get("limit"), 10)), maxPromoted = Math.max(0, toInt(r.q.get("maxPromoted"), 5));
        List<Webinar> chosen = new ArrayList<>();
        for (Webinar w : all) if (w.promoted && chosen.size() < Math.min(maxPromoted, limit)) chosen.add(w);
        for (Webinar w : all) if (!chosen.contains(w) && chosen.size() < limit) chosen.add(w);
        List<Object> out = new ArrayList<>();
        for (Webinar w : chosen) out.add(m("communication", webcast(w), "promoted", w.promoted));
        return json(200, m("communicationRecommendations", out));
    }

    // subscribed channels
    private Res subscriptions(Req r) {
        User u = s.session(r.token);
        if (u == null) return jsonError(401, "NotAuthenticated", "A valid BTSESSION cookie is required");
        List<Channel> all = new ArrayList<>();
        for (int id : u.subscriptions) all.add(s.channels.get(id));
        int page = Math.max(1, toInt(r.q.get("page"), 1)), size = Math.max(1, toInt(r.q.get("pageSize"), 20));
        List<Object> out = new ArrayList<>();
        long now = now();
        for (Channel c : page(all, page, size)) {
            int[] counts = new int[3];
            List<Webinar> featured = new ArrayList<>(c.webinars);
            featured.sort(feedOrder());
            List<Object> fw = new ArrayList<>();
            for (Webinar w : featured) {
                counts[rank(w.status(now))]++;
                if (fw.size() < 3) fw.add(webcast(w));
            }
            out.add(m("id", c.id, "title", c.title, "description", c.description, "strapline", c.strapline, "keywords", c.keywords,
                    "rating", c.rating, "url", base + "/#channel-" + c.id,
                    "statistics", m("viewedSeconds", s.viewedSeconds(c), "upcomingCommunications", counts[1], "liveCommunications", counts[0],
                            "recordedCommunications", counts[2], "subscribers", s.subscriberCount(c)),
                    "featuredWebcasts", fw));
        }
        return json(200, m("channels", out, "links", links("/service/channel/v2/my/channel/subscriptions", "", page, size, all.size(), "pageSize")));
    }

    // ------------------------------------------------------------------ CloudSearch-style search

    private Res search(Req r) {
        // Each unit of the Store's searchOutages answers one search with a plain 503 and is then
        // used up. Setting it to 2 fails the next two searches, on the plain or the TLS side,
        // before any results come back.
        if (s.searchOutages > 0) {
            s.searchOutages--;
            return new Res(503, "text/plain; charset=utf-8", "Service Unavailable\n");
        }
        long t = System.nanoTime();
        String q = r.q.getOrDefault("q", "").trim();
        List<String> terms = new ArrayList<>();
        for (String term : q.toLowerCase().split("[^\\p{L}\\p{N}]+")) if (!term.isEmpty()) terms.add(term);
        Map<Webinar, Integer> score = new LinkedHashMap<>();
        for (Webinar w : s.webinars.values()) {
            int total = 0;
            boolean all = true;
            for (String term : terms) {
                // Relevance here is a fixed weighting of substring hits, not CloudSearch's own
                // scoring. A term scores 3 in the title, 2 in the keywords, and 1 each in the
                // description or presenter. For example, a webinar whose title and description
                // both contain "java" scores 4 for that term. A webinar that misses any one term
                // is dropped from the hits.
                int sc = (w.title.toLowerCase().contains(term) ? 3 : 0) + (w.keywords.toLowerCase().contains(term) ? 2 : 0)
                        + (w.description.toLowerCase().contains(term) ? 1 : 0) + (w.presenter.toLowerCase().contains(term) ? 1 : 0);
                all &= sc > 0;
                total += sc;
            }
            if (all) score.put(w, total);
        }
        List<Webinar> hits = new ArrayList<>(score.keySet());
        String rank = r.q.getOrDefault("rank", "-webcast_relevance");
        Comparator<Webinar> cmp = switch (rank.replace("-", "")) {
            case "entrytime" -> Comparator.comparingLong(w -> w.startMs);
            case "rating" -> Comparator.comparingDouble(w -> w.rating);
            case "number_viewings" -> Comparator.comparingInt(s::viewCount);
            case "duration" -> Comparator.comparingInt(w -> w.durationSec);
            case "title" -> Comparator.comparing(w -> w.title.toLowerCase());
            default -> Comparator.<Webinar>comparingInt(score::get).thenComparingLong(w -> w.startMs);
        };
        hits.sort(rank.startsWith("-") ? cmp.reversed() : cmp);
        int start = Math.max(0, toInt(r.q.get("start"), 0)), size = Math.max(0, toInt(r.q.get("size"), 10));
        List<Object> hitList = new ArrayList<>();
        for (Webinar w : hits.subList(Math.min(start, hits.size()), Math.min(hits.size(), start + size))) {
            Map<String, Object> data = new LinkedHashMap<>();
            for (String f : r.q.getOrDefault("return-fields", "id").split(",")) {
                String v = switch (f.trim()) {
                    case "id" -> w.key();
                    case "promoted" -> w.promoted ? "1" : "0";
                    case "title" -> w.title;
                    case "description" -> w.description;
                    case "keywords" -> w.keywords;
                    case "rating" -> String.valueOf(w.rating);
                    case "duration" -> String.valueOf(w.durationSec);
                    case "number_viewings" -> String.valueOf(s.viewCount(w));
                    case "entrytime" -> String.valueOf(w.startMs / 1000);
                    case "webcast_relevance" -> String.valueOf(score.get(w));
                    default -> null;
                };
                if (v != null) data.put(f.trim(), List.of(v));
            }
            hitList.add(m("id", w.key(), "data", data));
        }
        Map<String, Object> facets = new LinkedHashMap<>();
        if (r.q.getOrDefault("facet", "").contains("keywords")) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Webinar w : hits) for (String k : w.keywords.split(",")) counts.merge(k.trim(), 1, Integer::sum);
            List<Object> constraints = new ArrayList<>();
            counts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .forEach(e -> constraints.add(m("value", e.getKey(), "count", e.getValue())));
            facets.put("keywords", m("constraints", constraints));
        }
        // The rid is 16 hex digits from fresh random bytes, so it differs on every reply and names
        // no stored request. The cpu-time-ms value is always 0.
        return json(200, m("rank", rank, "match-expr", "(label '" + q.replace("'", "\\'") + "')",
                "hits", m("found", hits.size(), "start", start, "hit", hitList), "facets", facets,
                "info", m("rid", java.util.HexFormat.of().formatHex(Store.randomBytes(8)), "time-ms", (System.nanoTime() - t) / 1_000_000, "cpu-time-ms", 0)));
    }

    // ------------------------------------------------------------------ web pages (subscriptions happen on the web site)

    private Res page(String title, String body) {
        return new Res(200, HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + x(title) + "</title></head><body><h1>" + x(title) + "</h1>" + body + "</body></html>");
    }

    private Res home(Req r, String message) {
        User u = s.session(r.token);
        StringBuilder b = new StringBuilder();
        if (message != null) b.append("<p class=\"message\">").append(x(message)).append("</p>");
        if (u == null) b.append("<form method=\"post\" action=\"/web/login\"><p>Sign in to subscribe to channels.</p>"
                + "<label>Email <input name=\"email\" type=\"email\"></label> <label>Password <input name=\"password\" type=\"password\"></label> "
                + "<button type=\"submit\">Sign in</button></form>");
        else b.append("<form method=\"post\" action=\"/web/logout\"><p>Signed in as ").append(x(u.email)).append(" <button type=\"submit\">Sign out</button></p></form>");
        b.append("<ul>");
        for (Channel c : s.channels.values()) {
            boolean sub = u != null && u.subscriptions.contains(c.id);
            b.append("<li id=\"channel-").append(c.id).append("\"><h2>").append(x(c.title)).append("</h2><p>").append(x(c.description)).append("</p>");
            if (u != null)
                b.append("<form method=\"post\" action=\"").append(sub ? "/unsubscribe" : "/subscribe").append("\"><input type=\"hidden\" name=\"channelId\" value=\"")
                        .append(c.id).append("\"><input type=\"hidden\" name=\"return\" value=\"/\"><button type=\"submit\">")
                        .append(sub ? "Unsubscribe" : "Subscribe").append("</button></form>");
            b.append(webinarList(c)).append("</li>");
        }
        return page("Channels", b.append("</ul>").toString());
    }

    private String webinarList(Channel c) {
        StringBuilder b = new StringBuilder("<ul>");
        for (Webinar w : c.webinars)
            b.append("<li><a href=\"/webcast/").append(c.id).append('/').append(w.id).append("\">").append(x(w.title)).append("</a> (")
                    .append(w.status(now())).append(")</li>");
        return b.append("</ul>").toString();
    }

    /** The page a shared channel link opens: the channel and its webinars. */
    private Res channelPage(String[] g) {
        Channel c = s.channels.get(toInt(g[0], 0));
        if (c == null) return new Res(404, HTML, "<!DOCTYPE html><p>No such channel</p>");
        return page(c.title, "<p>" + x(c.description) + "</p>" + webinarList(c));
    }

    private Map<String, String> form(Req r) {
        Map<String, String> f = new LinkedHashMap<>(r.q);
        if (r.method.equals("POST")) f.putAll(params(r.body));
        return f;
    }

    private Res redirect(String to, String cookie) {
        Res res = new Res(303, "text/plain; charset=utf-8", "See " + to + "\n");
        res.headers().put("Location", to);
        if (cookie != null) res.headers().put("Set-Cookie", cookie);
        return res;
    }

    private Res subscribe(Req r, boolean on) {
        if (!r.method.equals("POST")) return new Res(405, "text/plain; charset=utf-8", "Use POST\n");
        Map<String, String> f = form(r);
        User u = s.session(r.token);
        if (u == null) return jsonError(401, "NotAuthenticated", "A valid BTSESSION cookie is required");
        Channel c = s.channels.get(toInt(f.get("channelId"), -1));
        if (c == null) return jsonError(404, "ChannelNotFound", "No channel " + f.get("channelId"));
        if (on) u.subscriptions.add(c.id); else u.subscriptions.remove(c.id);
        if (f.get("return") != null && f.get("return").startsWith("/")) return redirect(f.get("return"), null);
        return json(200, m("channelId", c.id, "subscribed", on, "subscriptions", new ArrayList<>(u.subscriptions)));
    }

    private Res webLogin(Req r) {
        Map<String, String> f = form(r);
        String token = s.login(f.get("email"), f.get("password"));
        if (token == null) return home(new Req(r.method, "/", Map.of(), "", null, r.host, r.accept, r.contentType, null), "Wrong email or password.");
        return redirect("/", "BTSESSION=" + token + "; Path=/; HttpOnly");
    }

    private Res webLogout(Req r) {
        s.logout(r.token);
        return redirect("/", "BTSESSION=deleted; Path=/; Max-Age=0");
    }

    private Res webcastPage(String[] g) {
        Webinar w = s.webinar(toInt(g[1], 0));
        if (w == null || w.channel.id != toInt(g[0], 0)) return new Res(404, HTML, "<!DOCTYPE html><p>No such webinar</p>");
        return page(w.title, "<p>" + x(w.channel.title) + " &middot; " + x(w.presenter) + " &middot; " + w.status(now()) + " &middot; " + iso(w.startMs)
                + "</p><img src=\"" + img(w, "preview") + "\" alt=\"\"><p>" + x(w.description) + "</p>");
    }

    private Res profilePage(Req r) {
        User u = s.session(r.token);
        if (u == null) return home(r, "Sign in to see your profile.");
        return page("Your profile", "<dl><dt>Name</dt><dd>" + x(u.firstName + " " + u.lastName) + "</dd><dt>Email</dt><dd>" + x(u.email)
                + "</dd><dt>Time zone</dt><dd>" + x(u.timeZone) + "</dd><dt>Telephone</dt><dd>" + x(u.telephone) + "</dd></dl>");
    }

    // ------------------------------------------------------------------ media, slides, images, live playlist

    private Res file(Req r, String[] g) {
        Webinar w = s.webinar(toInt(g[1], 0));
        String kind = g[0], name = g[2];
        if (w == null) return new Res(404, "text/plain; charset=utf-8", "No such webinar\n");
        // The Store's mediaDown switch refuses only /media/ files with 503; images and live
        // playlists still load.
        if (s.mediaDown && kind.equals("media")) return new Res(503, "text/plain; charset=utf-8", "Media storage unavailable\n");
        // While mediaHeld is set, /media/ requests park here. wait() releases the Store lock, so
        // other routes keep answering. An interrupt lets the parked request go on and answer as
        // usual.
        while (s.mediaHeld && kind.equals("media")) try { s.wait(); } catch (InterruptedException e) { break; }
        int seed = w.id;
        String type;
        byte[] data;
        Matcher slide = Pattern.compile("slide-(\\d+)\\.png").matcher(name), seg = Pattern.compile("seg(\\d+)\\.ts").matcher(name);
        if (kind.equals("img") && (name.equals("thumb.png") || name.equals("preview.png"))) {
            boolean thumb = name.equals("thumb.png");
            type = "image/png";
            // Thumbnails (320x180) and previews (640x360) are PNGs drawn in a colour derived from
            // the webinar id. They are cached in files under the id plus the name, so repeat
            // requests return the same bytes.
            data = files.computeIfAbsent(w.id + name, k -> png(thumb ? 320 : 640, thumb ? 180 : 360, colour(seed)));
        } else if (kind.equals("media") && w.format.equals("video") && (name.equals("360.mp4") || name.equals("720.mp4"))) {
            type = "video/mp4";
            // Video and audio are generated bytes of fixed size, seeded by the webinar id, not
            // real recordings: 24 KiB for 360.mp4, 48 KiB for 720.mp4 and 16 KiB for audio.mp3.
            data = files.computeIfAbsent(w.id + name, k -> media("mp4", seed, name.startsWith("360") ? 24 * 1024 : 48 * 1024));
        } else if (kind.equals("media") && w.format.equals("audio") && name.equals("audio.mp3")) {
            type = "audio/mpeg";
            data = files.computeIfAbsent(w.id + name, k -> media("mp3", seed, 16 * 1024));
        } else if (kind.equals("media") && slide.matches() && toInt(slide.group(1), 0) >= 1 && toInt(slide.group(1), 0) <= w.slides) {
            int n = toInt(slide.group(1), 0);
            type = "image/png";
            data = files.computeIfAbsent(w.id + name, k -> png(640, 480, colour(seed + n * 7)));
        } else if (kind.equals("live") && name.equals("index.m3u8") && w.status(now()).equals("live")) {
            // The live playlist follows the clock: the sequence counts whole 6-second segments
            // since the start. For example, 45 s in gives 7, and the playlist lists seg7.ts to
            // seg9.ts. The segments themselves are generated on each request and never cached.
            long seq = (now() - w.startMs) / 6000;
            StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:" + seq + "\n");
            for (long i = seq; i < seq + 3; i++) b.append("#EXTINF:6.0,\nseg").append(i).append(".ts\n");
            type = "application/vnd.apple.mpegurl";
            data = b.toString().getBytes(StandardCharsets.UTF_8);
        } else if (kind.equals("live") && seg.matches()) {
            type = "video/mp2t";
            data = media("ts", seed + toInt(seg.group(1), 0), 188 * 40);
        } else return new Res(404, "text/plain; charset=utf-8", "Not found: " + r.path + "\n");
        return ranged(r, type, data);
    }

    /** 200 with the whole file, or 206 for a single "bytes=a-b" range. */
    private static Res ranged(Req r, String type, byte[] data) {
        Map<String, String> h = new LinkedHashMap<>();
        h.put("Accept-Ranges", "bytes");
        String range = r.range;
        Matcher mt = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (mt != null && mt.matches() && !(mt.group(1).isEmpty() && mt.group(2).isEmpty())) {
            long from, to;
            if (mt.group(1).isEmpty()) { from = Math.max(0, data.length - Long.parseLong(mt.group(2))); to = data.length - 1; }
            else { from = Long.parseLong(mt.group(1)); to = mt.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Long.parseLong(mt.group(2))); }
            if (from >= data.length || from > to) {
                h.put("Content-Range", "bytes */" + data.length);
                return new Res(416, type, new byte[0], h);
            }
            h.put("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            return new Res(206, type, java.util.Arrays.copyOfRange(data, (int) from, (int) to + 1), h);
        }
        return new Res(200, type, data, h);
    }
}
