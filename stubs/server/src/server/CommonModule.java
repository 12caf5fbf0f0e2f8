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

        // types: comma-separated dictionary types (seed "dicts"), status -> [{dict_type, dict_items: [{id, name, code, image_url}]}]
        s.route("common_api/getSystemDict", r -> {
            JsonObject dicts = s.seed.has("dicts") ? s.seed.getAsJsonObject("dicts") : new JsonObject();
            JsonArray out = new JsonArray();
            for (String t : r.text("types").split("[,，]")) {
                if (!dicts.has(t.trim())) continue;
                JsonObject o = new JsonObject();
                o.addProperty("dict_type", t.trim());
                JsonArray items = new JsonArray();
                for (JsonElement e : dicts.getAsJsonArray(t.trim())) {
                    JsonObject i = e.getAsJsonObject().deepCopy();
                    if (i.has("image_url")) i.addProperty("image_url", s.withHost(i.get("image_url").getAsString()));
                    items.add(i);
                }
                o.add("dict_items", items);
                out.add(o);
            }
            return out;
        });

        // file (multipart), type -> {id, url, base64}; the bytes are kept and served at uploads/<id>
        s.route("common_api/updateImage", r -> {
            r.user();
            Req.Upload f = r.files.get("file");
            if (f == null || f.bytes().length == 0) throw BackendServer.fail(400, "请选择图片");
            return s.store.upload(s, f.bytes(), f.contentType());
        });

        // url (an image on this server, e.g. a generated one) -> {id, url, base64} of a stored copy
        s.route("common_api/urlUpload", r -> {
            r.user();
            String url = r.need("url", "图片地址不能为空");
            if (!url.startsWith(s.host())) throw BackendServer.fail(400, "图片地址无效");
            Store.Stored src = s.store.uploads.get(url.substring(s.host().length()).replaceFirst("^uploads/", ""));
            byte[] bytes = src != null ? src.bytes() : solidPng(url.substring(s.host().length()), 64, 64);
            return s.store.upload(s, bytes, src != null ? src.type() : "image/png");
        });
        s.raw("uploads/", (ex, r) -> {
            Store.Stored f = s.store.uploads.get(r.path.substring("uploads/".length()));
            if (f == null) BackendServer.send(ex, 404, "text/plain", "not found");
            else BackendServer.send(ex, 200, f.type(), f.bytes());
        });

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
