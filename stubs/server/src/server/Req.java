// Backend stand-in (test/dev only): one request, its query/form/JSON/multipart parameters in one map.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Req {
    /** An uploaded file of a multipart body. */
    public record Upload(String fileName, String contentType, byte[] bytes) {}

    public final BackendServer server;
    public final String method;
    /** Path without the leading "/", e.g. "user/info". */
    public final String path;
    public final Headers headers;
    /** All parameters: query string, then the body (form fields, JSON members, multipart fields). */
    public final Map<String, JsonElement> params = new LinkedHashMap<>();
    public final Map<String, Upload> files = new LinkedHashMap<>();

    private Req(BackendServer server, String method, String path, Headers headers) {
        this.server = server;
        this.method = method;
        this.path = path;
        this.headers = headers;
    }

    static Req parse(BackendServer server, HttpExchange ex, String path) throws IOException {
        Req r = new Req(server, ex.getRequestMethod(), path, ex.getRequestHeaders());
        r.parseForm(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length == 0) return r;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
        Charset cs = charset(type);
        if (lower.startsWith("application/json")) {
            JsonElement e = JsonParser.parseString(new String(body, cs));
            if (e.isJsonObject()) for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) r.params.put(m.getKey(), m.getValue());
            else r.params.put("_body", e);
        } else if (lower.startsWith("multipart/")) {
            r.parseMultipart(body, param(type, "boundary"), cs);
        } else {
            r.parseForm(new String(body, cs), cs);
        }
        return r;
    }

    // ---- accessors ----

    /** The parameter as text (nested JSON as its JSON text), or null when absent. */
    public String str(String key) {
        JsonElement e = params.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The trimmed parameter, or "" when absent. */
    public String text(String key) {
        String s = str(key);
        return s == null ? "" : s.trim();
    }

    /** The trimmed parameter; a refusal (code 400, message) when absent or blank. */
    public String need(String key, String message) {
        String s = text(key);
        if (s.isEmpty()) throw BackendServer.fail(400, message);
        return s;
    }

    public int intOr(String key, int def) {
        try { return Integer.parseInt(text(key)); } catch (NumberFormatException e) { return def; }
    }

    public JsonElement json(String key) { return params.get(key); }

    /** One page of a list: "page" from 1, "page_size" (default [defaultSize]). */
    public <T> List<T> page(List<T> all, int defaultSize) {
        int size = Math.max(1, intOr("page_size", defaultSize));
        int from = Math.max(0, (Math.max(1, intOr("page", 1)) - 1) * size);
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    /** A page's answer: the page's rows under [key] and the number of all rows as "total". */
    public static JsonObject paged(String key, JsonArray rows, int total) {
        JsonObject o = new JsonObject();
        o.add(key, rows);
        o.addProperty("total", total);
        return o;
    }

    /** The token: the global parameter "token", else the header "token". */
    public String token() {
        String t = text("token");
        if (t.isEmpty()) t = headers.getFirst("token");
        return t == null ? "" : t.trim();
    }

    /** The logged-in user; a refusal (401 "请先登录") without a valid token. */
    public Store.User user() {
        Store.User u = server.store.userByToken(token());
        if (u == null) throw BackendServer.fail(401, "请先登录");
        return u;
    }

    // ---- body parsing ----

    private void put(String key, JsonElement value) {
        JsonElement old = params.get(key);
        if (old == null) { params.put(key, value); return; }
        JsonArray a;
        if (old.isJsonArray()) a = old.getAsJsonArray();
        else { a = new JsonArray(); a.add(old); }
        a.add(value);
        params.put(key, a);
    }

    private void parseForm(String s, Charset cs) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), cs);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), cs);
            put(k, new JsonPrimitive(v));
        }
    }

    private void parseMultipart(byte[] body, String boundary, Charset cs) {
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > end) { pos = next; continue; }
            String head = new String(body, start, headEnd - start, cs);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            String name = null, fileName = null, ctype = null;
            for (String line : head.split("\r\n")) {
                String l = line.toLowerCase(Locale.ROOT);
                if (l.startsWith("content-disposition:")) { name = param(line, "name"); fileName = param(line, "filename"); }
                else if (l.startsWith("content-type:")) ctype = line.substring(13).trim();
            }
            if (name != null) {
                if (fileName != null) files.put(name, new Upload(fileName, ctype, content));
                else put(name, new JsonPrimitive(new String(content, cs)));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Value of `key=value` (quoted or not) inside a header line; exact key match. */
    private static String param(String header, String key) {
        if (header == null) return null;
        for (String part : header.split(";")) {
            String p = part.trim();
            int i = p.indexOf('=');
            if (i > 0 && p.substring(0, i).trim().equalsIgnoreCase(key)) {
                String v = p.substring(i + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static Charset charset(String type) {
        try {
            String c = param(type, "charset");
            return c == null ? StandardCharsets.UTF_8 : Charset.forName(c);
        } catch (Exception e) {
            return StandardCharsets.UTF_8;
        }
    }

    @Override public String toString() {
        JsonObject o = new JsonObject();
        params.forEach(o::add);
        return method + " /" + path + " " + o + (files.isEmpty() ? "" : " files=" + files.keySet());
    }
}
