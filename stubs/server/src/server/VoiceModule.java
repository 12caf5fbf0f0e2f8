// Backend stand-in (test/dev only): voices (seed "timbres"), voice mixes and speech synthesised from the text.
package server;

import static server.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Speech is a plain stand-in for a synthesis model: 44100 Hz mono 16-bit PCM in which every
 * character of the text is one short tone (punctuation and spaces are pauses). The tone's pitch
 * comes from the character and the voice: each voice (timbre) has its own base frequency, a mix
 * sounds its voices together by weight, "volume" (-5..5) shifts the tone by semitones and "pitch"
 * (0.5..1.5) is the speed. The same text and voice always give the same sound.
 */
final class VoiceModule implements Module {
    static final int RATE = 44100;
    /** Seconds per character at speed 1. */
    static final double CHAR_SECONDS = 0.06;
    /** Hex characters of PCM per stream event (0.1 s). */
    static final int CHUNK_BYTES = 8820;

    /** A voice: timbre ids with weights, tone shift in semitones, speed factor. */
    record Voice(TreeMap<Integer, Integer> weights, int tone, double speed) {}

    /** Synthesised files by name ("<hash>.wav"), served at voice/<name>. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private JsonArray timbres = new JsonArray();

    @Override public void register(BackendServer s) {
        if (s.seed.has("timbres")) timbres = s.seed.getAsJsonArray("timbres");
        // characters without a voice get the first voice of their sex (the operator assigns them)
        for (JsonObject a : s.store.ais.values()) {
            if (!a.has("timbre_id") || a.get("timbre_id").getAsString().isEmpty())
                a.addProperty("timbre_id", String.valueOf(defaultTimbre(a.has("sex") ? a.get("sex").getAsString() : "")));
            if (!a.has("mix_timbre_id")) a.addProperty("mix_timbre_id", "");
            if (!a.has("open_remark_read_content")) remarkSpeech(a);
        }

        // mode ("1" or "3", blank = all), timbre_id -> {system_timbres: the mode's voices, timbres: [the asked voice]}
        s.route("ai/timbres", r -> {
            r.user();
            String mode = r.text("mode");
            String id = r.text("timbre_id");
            JsonArray system = new JsonArray(), asked = new JsonArray();
            for (JsonElement e : timbres) {
                JsonObject t = e.getAsJsonObject();
                boolean inMode = mode.isEmpty() || t.getAsJsonArray("modes").contains(new com.google.gson.JsonPrimitive(mode));
                if (inMode) system.add(view(s, t));
                if (!id.isEmpty() && (t.get("id").getAsString().equals(id) || t.get("voice_id").getAsString().equals(id))) asked.add(view(s, t));
            }
            JsonObject o = new JsonObject();
            o.add("system_timbres", system);
            o.add("timbres", asked);
            return o;
        });

        // weights (JSON [{timbre_id, voice_id, weight}]), volume, pitch, model, timbre_title
        // -> {url: the mix reading timbre_title, mix_timbre_id: the mix's voice id}
        s.route("ai/timbreMixTimbre", r -> {
            r.user();
            JsonArray weights;
            try {
                JsonElement w = r.json("weights");
                weights = w != null && w.isJsonPrimitive() ? JsonParser.parseString(w.getAsString()).getAsJsonArray() : w.getAsJsonArray();
            } catch (RuntimeException e) {
                throw BackendServer.fail(400, "请先选择声音");
            }
            String id = mixId(weights, r.text("volume"), r.text("pitch"));
            if (id == null) throw BackendServer.fail(400, "请先选择声音");
            if (r.text("model").equals("1") && sum(weights) != 100) throw BackendServer.fail(400, "声音权重之和须为100");
            String title = r.text("timbre_title");
            JsonObject o = new JsonObject();
            o.addProperty("url", speechUrl(s, title.isEmpty() ? "默认音色" : title, voice(id)));
            o.addProperty("mix_timbre_id", id);
            return o;
        });

        // text, voice_id (a mix or timbre id; blank = ai_id's voice), ai_id, format -> {url}
        s.route("ai/speechSynthesis", r -> {
            r.user();
            String text = r.need("text", "文本不能为空");
            return urlOf(s, text, voiceFor(s, r.text("ai_id"), "", r.text("voice_id")));
        });
        // text, sound (a voice id; blank = ai_id's voice), ai_id, model -> {url}
        s.route("ai/miniMaxSpeechSynthesis", r -> {
            r.user();
            String text = r.need("text", "文本不能为空");
            return urlOf(s, text, voiceFor(s, r.text("ai_id"), "", r.text("sound")));
        });
        // text, timbre_id -> one item a sentence: {addition{duration, first_pkg}, code, data (base64 PCM), message, operation, reqid, sequence}
        s.route("ai/largeModelSpeechSynthesisList", r -> {
            r.user();
            String text = r.need("text", "文本不能为空");
            Voice v = voiceFor(s, "", r.text("timbre_id"), "");
            List<String> parts = sentences(text);
            JsonArray out = new JsonArray();
            String reqid = hash(text + v);
            for (int i = 0; i < parts.size(); i++) {
                byte[] pcm = pcm(parts.get(i), v);
                JsonObject add = new JsonObject();
                add.addProperty("duration", String.valueOf(pcm.length * 1000L / (RATE * 2)));
                add.addProperty("first_pkg", "0");
                JsonObject item = new JsonObject();
                item.add("addition", add);
                item.addProperty("code", 3000);
                item.addProperty("data", Base64.getEncoder().encodeToString(pcm));
                item.addProperty("message", "Success");
                item.addProperty("operation", "query");
                item.addProperty("reqid", reqid);
                item.addProperty("sequence", i == parts.size() - 1 ? -(i + 1) : i + 1);
                out.add(item);
            }
            return out;
        });

        // SSE: text, timbre_id, mix_timbre_id (format pcm, sample_rate 44100) -> "message" events
        // {data: {audio: hex PCM, status: 1}} of 0.1 s each, then {data: {audio: all the hex, status: 2}}
        s.raw("ai/miniMaxSpeechSynthesisStream", (ex, r) -> {
            Voice v;
            String text;
            synchronized (s) {
                if (s.store.userByToken(r.token()) == null) { sse(ex, "error", "{\"code\":\"401\",\"message\":\"请先登录\"}"); return; }
                text = r.text("text");
                v = text.isEmpty() ? null : voiceFor(s, "", r.text("timbre_id"), r.text("mix_timbre_id"));
            }
            if (v == null) { sse(ex, "error", "{\"code\":\"400\",\"message\":\"文本不能为空\"}"); return; }
            byte[] pcm = pcm(text, v);
            ex.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
            ex.sendResponseHeaders(200, 0);
            try (OutputStream os = ex.getResponseBody()) {
                String trace = hash(text + v);
                for (int i = 0; i < pcm.length; i += CHUNK_BYTES) {
                    String hex = HexFormat.of().formatHex(pcm, i, Math.min(pcm.length, i + CHUNK_BYTES));
                    os.write(event("message", streamEvent(s, hex, 1, trace)));
                    os.flush();
                }
                os.write(event("message", streamEvent(s, HexFormat.of().formatHex(pcm), 2, trace)));
            }
        });

        // synthesised files and voice samples
        s.raw("voice/", (ex, r) -> {
            String name = r.path.substring("voice/".length());
            byte[] f = files.get(name);
            if (f == null && name.startsWith("sample/")) {
                JsonObject t = timbre(name.substring(7).replace(".wav", ""));
                if (t != null) f = wav(pcm(t.get("description").getAsString(), voice(t.get("id").getAsString())));
            }
            if (f == null) BackendServer.send(ex, 404, "text/plain", "not found");
            else BackendServer.send(ex, 200, "audio/wav", f);
        });
    }

    // ---- voices ----

    /**
     * The voice id of a mix, computed from its parts: "mix-<timbre>x<weight>-…-t<tone>-s<speed>"
     * (timbres in id order); null when no known timbre has a weight. Other modules (e.g. a
     * character's saved mix) use this too.
     */
    static String mixId(JsonArray weights, String volume, String pitch) {
        TreeMap<Integer, Integer> w = new TreeMap<>();
        if (weights != null) for (JsonElement e : weights) {
            if (!e.isJsonObject()) continue;
            JsonObject o = e.getAsJsonObject();
            int id = parseInt(text(o, "timbre_id"), -1), weight = parseInt(text(o, "weight"), 0);
            if (id >= 0 && weight > 0) w.merge(id, weight, Integer::sum);
        }
        if (w.isEmpty()) return null;
        StringBuilder b = new StringBuilder("mix");
        w.forEach((id, weight) -> b.append('-').append(id).append('x').append(weight));
        int tone = Math.max(-5, Math.min(5, parseInt(volume, 0)));
        double speed = parseDouble(pitch, 1.0);
        return b.append("-t").append(tone).append("-s").append(speed).toString();
    }

    private static int sum(JsonArray weights) {
        int n = 0;
        for (JsonElement e : weights) if (e.isJsonObject()) n += parseInt(text(e.getAsJsonObject(), "weight"), 0);
        return n;
    }

    /** The voice for a request: the given mix id, else the timbre, else the character's, else the first timbre. */
    private Voice voiceFor(BackendServer s, String aiId, String timbreId, String mixId) {
        if (mixId.isEmpty() && timbreId.isEmpty() && !aiId.isEmpty() && s.store.ai(aiId) != null) {
            JsonObject a = s.store.ai(aiId);
            mixId = text(a, "mix_timbre_id");
            timbreId = text(a, "timbre_id");
        }
        Voice v = mixId.isEmpty() ? null : voice(mixId);
        if (v == null && !timbreId.isEmpty()) v = voice(timbreId);
        return v != null ? v : voice(timbres.size() > 0 ? timbres.get(0).getAsJsonObject().get("id").getAsString() : "0");
    }

    /** A mix id, a timbre id or a timbre's voice_id as a voice; null when unknown. */
    private Voice voice(String id) {
        TreeMap<Integer, Integer> w = new TreeMap<>();
        if (id.startsWith("mix-")) {
            int tone = 0;
            double speed = 1.0;
            for (String part : id.substring(4).split("-(?=\\d+x|[ts])")) {
                if (part.startsWith("t")) tone = parseInt(part.substring(1), 0);
                else if (part.startsWith("s")) speed = parseDouble(part.substring(1), 1.0);
                else if (part.contains("x")) w.put(parseInt(part.substring(0, part.indexOf('x')), -1), parseInt(part.substring(part.indexOf('x') + 1), 0));
            }
            w.keySet().removeIf(k -> timbre(String.valueOf(k)) == null);
            return w.isEmpty() ? null : new Voice(w, tone, Math.max(0.5, Math.min(1.5, speed)));
        }
        JsonObject t = timbre(id);
        if (t == null) return null;
        w.put(t.get("id").getAsInt(), 100);
        return new Voice(w, 0, 1.0);
    }

    /** The opening remark's speech, as the character's views give it: the text read aloud and its seconds in the character's voice. */
    void remarkSpeech(JsonObject a) {
        String remark = text(a, "open_remark");
        Voice v = voice(text(a, "mix_timbre_id"));
        a.addProperty("open_remark_read_content", remark);
        a.addProperty("open_remark_duration", String.valueOf(Math.max(1, Math.round(seconds(remark, v == null ? 1.0 : v.speed())))));
    }

    JsonObject timbre(String idOrVoiceId) {
        for (JsonElement e : timbres) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("id").getAsString().equals(idOrVoiceId) || t.get("voice_id").getAsString().equals(idOrVoiceId)) return t;
        }
        return null;
    }

    private int defaultTimbre(String sex) {
        String gender = sex.contains("男") ? "男声" : "女声";
        for (JsonElement e : timbres) if (text(e.getAsJsonObject(), "gender").equals(gender)) return e.getAsJsonObject().get("id").getAsInt();
        return timbres.size() > 0 ? timbres.get(0).getAsJsonObject().get("id").getAsInt() : 0;
    }

    private static JsonObject view(BackendServer s, JsonObject t) {
        JsonObject o = t.deepCopy();
        o.remove("modes");
        o.addProperty("url", s.host() + "voice/sample/" + t.get("id").getAsString() + ".wav");
        o.addProperty("weight", 0);
        return o;
    }

    // ---- synthesis ----

    /** The base frequency of a timbre: low for male voices, higher for female ones, varied by id. */
    private double baseHz(int timbreId) {
        JsonObject t = timbre(String.valueOf(timbreId));
        boolean male = t != null && text(t, "gender").equals("男声");
        return (male ? 110 : 200) * Math.pow(2, (timbreId % 5) / 12.0);
    }

    static double seconds(String text, double speed) {
        return text.codePointCount(0, text.length()) * CHAR_SECONDS / speed;
    }

    /** The PCM of the text in the voice. */
    byte[] pcm(String text, Voice v) {
        int per = (int) Math.round(RATE * CHAR_SECONDS / v.speed());
        int[] cps = text.codePoints().toArray();
        ByteBuffer out = ByteBuffer.allocate(cps.length * per * 2).order(ByteOrder.LITTLE_ENDIAN);
        int total = v.weights().values().stream().mapToInt(Integer::intValue).sum();
        for (int cp : cps) {
            boolean pause = !Character.isLetterOrDigit(cp);
            double step = Math.pow(2, ((cp % 12) + v.tone()) / 12.0);
            for (int i = 0; i < per; i++) {
                double sample = 0;
                if (!pause) {
                    double env = Math.min(1, Math.min(i, per - i) / 200.0);
                    for (Map.Entry<Integer, Integer> e : v.weights().entrySet())
                        sample += (double) e.getValue() / total * Math.sin(2 * Math.PI * baseHz(e.getKey()) * step * i / RATE);
                    sample *= env * 9000;
                }
                out.putShort((short) Math.round(sample));
            }
        }
        return out.array();
    }

    static byte[] wav(byte[] pcm) {
        ByteBuffer b = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length).put(pcm);
        return b.array();
    }

    /** Synthesises the text as a WAV file kept under voice/; returns its URL. */
    private String speechUrl(BackendServer s, String text, Voice v) {
        String name = hash(text + "|" + v) + ".wav";
        files.computeIfAbsent(name, k -> wav(pcm(text, v)));
        return s.host() + "voice/" + name;
    }

    private JsonObject urlOf(BackendServer s, String text, Voice v) {
        JsonObject o = new JsonObject();
        o.addProperty("url", speechUrl(s, text, v));
        return o;
    }

    private static List<String> sentences(String text) {
        List<String> out = new ArrayList<>();
        for (String p : text.split("(?<=[。！？!?；;\\n])")) if (!p.isBlank()) out.add(p);
        if (out.isEmpty()) out.add(text);
        return out;
    }

    // ---- stream ----

    private static String streamEvent(BackendServer s, String hex, int status, String trace) {
        JsonObject data = new JsonObject();
        data.addProperty("audio", hex);
        data.addProperty("status", status);
        data.addProperty("ced", "");
        JsonObject resp = new JsonObject();
        resp.addProperty("status_code", 0);
        resp.addProperty("status_msg", "success");
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.add("base_resp", resp);
        o.addProperty("trace_id", trace);
        return s.gson.toJson(o);
    }

    private static byte[] event(String type, String data) {
        return ("event: " + type + "\ndata: " + data + "\n\n").getBytes(StandardCharsets.UTF_8);
    }

    private static void sse(HttpExchange ex, String type, String data) throws IOException {
        BackendServer.send(ex, 200, "text/event-stream; charset=utf-8", event(type, data));
    }

    // ---- helpers ----


    private static int parseInt(String s, int def) {
        try { return (int) Math.round(Double.parseDouble(s.trim())); } catch (RuntimeException e) { return def; }
    }

    private static double parseDouble(String s, double def) {
        try { return Double.parseDouble(s.trim()); } catch (RuntimeException e) { return def; }
    }

    static String hash(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))).substring(0, 20);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
