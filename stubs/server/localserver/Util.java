// Stand-in for the webinar platform's servers, written for local runs and tests (not the real service).
// Small helpers: JSON/XML writing, tolerant XML reading, query parsing, dates, generated images and media bytes.
package localserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

final class Util {
    private Util() {}

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter ICS = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC);

    static String iso(long ms) { return ISO.format(Instant.ofEpochMilli(ms)); }
    static String ics(long ms) { return ICS.format(Instant.ofEpochMilli(ms)); }

    /** Ordered map from key/value pairs; null values are left out. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        json(o, b);
        return b.toString();
    }

    private static void json(Object o, StringBuilder b) {
        if (o == null) b.append("null");
        else if (o instanceof Map<?, ?> map) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : map.entrySet()) {
                if (!first) b.append(',');
                first = false;
                str(String.valueOf(e.getKey()), b);
                b.append(':');
                json(e.getValue(), b);
            }
            b.append('}');
        } else if (o instanceof Collection<?> c) {
            b.append('[');
            boolean first = true;
            for (Object v : c) {
                if (!first) b.append(',');
                first = false;
                json(v, b);
            }
            b.append(']');
        } else if (o instanceof Number || o instanceof Boolean) b.append(o);
        else str(o.toString(), b);
    }

    private static void str(String s, StringBuilder b) {
        b.append('"');
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> b.append("\\\"");
                case '\\' -> b.append("\\\\");
                case '\n' -> b.append("\\n");
                case '\r' -> b.append("\\r");
                case '\t' -> b.append("\\t");
                default -> { if (c < 0x20) b.append(String.format("\\u%04x", (int) c)); else b.append(c); }
            }
        }
        b.append('"');
    }

    /** XML text/attribute escape. */
    static String x(Object o) {
        if (o == null) return "";
        String s = o.toString();
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    static String unx(String s) {
        if (s == null) return null;
        Matcher mt = Pattern.compile("&(#x?[0-9a-fA-F]+|lt|gt|quot|apos|amp);").matcher(s);
        StringBuilder b = new StringBuilder();
        while (mt.find()) {
            String e = mt.group(1);
            String r = switch (e) {
                case "lt" -> "<"; case "gt" -> ">"; case "quot" -> "\""; case "apos" -> "'"; case "amp" -> "&";
                default -> new String(Character.toChars(e.startsWith("#x") ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1))));
            };
            mt.appendReplacement(b, Matcher.quoteReplacement(r));
        }
        mt.appendTail(b);
        return b.toString();
    }

    /** Text of the first {@code <name ...>text</name>} (unescaped), "" for an empty element, or null if absent. */
    static String tag(String xml, String name) {
        Matcher mt = Pattern.compile("<" + name + "(\\s[^>]*)?(/>|>(.*?)</" + name + "\\s*>)", Pattern.DOTALL).matcher(xml);
        if (!mt.find()) return null;
        return mt.group(3) == null ? "" : unx(mt.group(3).trim());
    }

    /** All elements {@code <name ...>...</name>} or {@code <name .../>}: [attributes, inner text or null]. */
    static List<String[]> elements(String xml, String name) {
        Matcher mt = Pattern.compile("<" + name + "(\\s[^>]*?)?(/>|>(.*?)</" + name + "\\s*>)", Pattern.DOTALL).matcher(xml);
        List<String[]> out = new ArrayList<>();
        while (mt.find()) out.add(new String[]{mt.group(1) == null ? "" : mt.group(1), mt.group(3)});
        return out;
    }

    /** Attribute value (unescaped) from an attribute string or a start tag, or null. */
    static String attr(String tagText, String name) {
        Matcher mt = Pattern.compile("(?:^|\\s)" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')").matcher(tagText);
        if (!mt.find()) return null;
        return unx(mt.group(2) != null ? mt.group(2) : mt.group(3));
    }

    /** Attribute of the first start tag with the given name. */
    static String tagAttr(String xml, String tagName, String attrName) {
        Matcher mt = Pattern.compile("<" + tagName + "(\\s[^>]*)>", Pattern.DOTALL).matcher(xml);
        return mt.find() ? attr(mt.group(1), attrName) : null;
    }

    static Map<String, String> params(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    static int toInt(String s, int dflt) {
        try { return s == null ? dflt : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    /** Solid-colour PNG. */
    static byte[] png(int w, int h, int rgb) {
        try {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new Color(rgb));
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A colour derived from a number, kept away from black and white. */
    static int colour(int seed) {
        return Color.HSBtoRGB((seed * 0.137f) % 1f, 0.55f, 0.85f) & 0xffffff;
    }

    /**
     * Placeholder media bytes: the right container magic (MP4 ftyp box, ID3 tag, MPEG-TS sync bytes) followed by
     * deterministic filler. Not decodable media; enough for downloads, Range requests and Content-Length checks.
     */
    static byte[] media(String kind, int seed, int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = (byte) ((i * 31 + seed) & 0xff);
        byte[] head = switch (kind) {
            case "mp4" -> new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1',
                    (byte) ((size - 24) >>> 24), (byte) ((size - 24) >>> 16), (byte) ((size - 24) >>> 8), (byte) (size - 24), 'f', 'r', 'e', 'e'};
            case "mp3" -> new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0, (byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64};
            default -> new byte[0];
        };
        System.arraycopy(head, 0, b, 0, head.length);
        if (kind.equals("ts")) for (int i = 0; i < size; i += 188) b[i] = 0x47;
        return b;
    }
}
