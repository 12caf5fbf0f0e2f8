// Backend stand-in (test/dev only): configs, latest version, agreement pages, plain images and downloads.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class CommonModule implements Module {

    @Override public void register(BackendServer s) {
        // key (or config_name / type): comma-separated group names, blank = all
        // -> [{name, data_list: [{key, value}]}], values are text
        s.route("common_api/getConfigs", r -> {
            String names = r.text("key");
            if (names.isEmpty()) names = r.text("config_name");
            if (names.isEmpty()) names = r.text("type");
            JsonObject groups = s.seed.has("configs") ? s.seed.getAsJsonObject("configs") : new JsonObject();
            JsonArray out = new JsonArray();
            if (names.isEmpty()) {
                for (String n : groups.keySet()) out.add(group(s, n, groups.getAsJsonObject(n)));
            } else {
                for (String n : names.split("[,，]")) {
                    n = n.trim();
                    if (groups.has(n)) out.add(group(s, n, groups.getAsJsonObject(n)));
                }
            }
            return out;
        });

        // platform ("1" Android), type -> {version_code, version_name, force_update, update_log, download_url}
        s.route("common_api/getVersion", r -> {
            JsonObject v = s.store.latestVersion.deepCopy();
            if (v.has("download_url")) v.addProperty("download_url", s.withHost(v.get("download_url").getAsString()));
            return v;
        });

        // agreement and share pages: seed "pages" {file: {title, text}}
        JsonObject pages = s.seed.has("pages") ? s.seed.getAsJsonObject("pages") : new JsonObject();
        for (String file : pages.keySet()) {
            JsonObject p = pages.getAsJsonObject(file);
            s.raw(file, (ex, r) -> BackendServer.send(ex, 200, "text/html; charset=utf-8", page(p)));
        }

        // static/<name>.png: a plain solid image whose colour comes from the name
        s.raw("static/", (ex, r) -> BackendServer.send(ex, 200, "image/png", solidPng(r.path, 64, 64)));

        // download/<file>: a small file derived from its name (update packages)
        s.raw("download/", (ex, r) -> BackendServer.send(ex, 200, "application/vnd.android.package-archive",
                ("stand-in package " + r.path).getBytes(StandardCharsets.UTF_8)));
    }

    private static JsonObject group(BackendServer s, String name, JsonObject entries) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> e : entries.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("key", e.getKey());
            JsonElement v = e.getValue();
            item.addProperty("value", v.isJsonPrimitive() ? s.withHost(v.getAsString()) : v.toString());
            list.add(item);
        }
        JsonObject g = new JsonObject();
        g.addProperty("name", name);
        g.add("data_list", list);
        return g;
    }

    private static String page(JsonObject p) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(p.get("title").getAsString())).append("</title></head><body><h3>")
                .append(esc(p.get("title").getAsString())).append("</h3>");
        for (JsonElement line : p.getAsJsonArray("text")) b.append("<p>").append(esc(line.getAsString())).append("</p>");
        return b.append("</body></html>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A PNG of one colour derived from the text. */
    static byte[] solidPng(String seedText, int w, int h) {
        int c = seedText.hashCode();
        byte r = (byte) (0x60 | (c >> 16 & 0x9f)), g = (byte) (0x60 | (c >> 8 & 0x9f)), bl = (byte) (0x60 | (c & 0x9f));
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) { raw[i++] = r; raw[i++] = g; raw[i++] = bl; }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
