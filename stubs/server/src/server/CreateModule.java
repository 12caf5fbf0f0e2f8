// Backend stand-in (test/dev only): creating and editing AI characters — generated images, create,
// update, delete, the user's own list, role tags and the character card.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CreateModule implements Module {
    /** Text fields of AiCreateApi kept on the character as sent. */
    private static final String[] TEXT_FIELDS = {"nickname", "sex", "introduction", "open_remark", "settings",
            "image_desc", "painting_style", "auth_status", "timbre_id", "pitch", "speed", "timber_model"};

    /** Role tags users made themselves, by user id: {id, name, title}. */
    private final Map<Long, List<JsonObject>> customTags = new LinkedHashMap<>();
    private long nextTagId = 1001;
    /** The reference picture behind each image that ai/photoToPhoto made, by the image's url. */
    final Map<String, byte[]> references = new LinkedHashMap<>();

    @Override public void register(BackendServer s) {
        Store st = s.store;

        // prompt, negative_prompt, ratio ("9:16") -> {images: [url]}: a plain image derived from the prompt
        s.route("ai/textToPhoto", r -> {
            r.user();
            String prompt = r.need("prompt", "请输入形象描述");
            return generated(s, prompt + "|" + r.text("negative_prompt"), r.text("ratio"));
        });

        // prompt, negative_prompt, ratio, image ("data:image/...;base64,...") -> {images: [url]}
        s.route("ai/photoToPhoto", r -> {
            r.user();
            String prompt = r.need("prompt", "请输入形象描述");
            String image = r.need("image", "请上传参考图");
            byte[] ref;
            try {
                ref = Base64.getMimeDecoder().decode(image.substring(image.indexOf(',') + 1));
            } catch (IllegalArgumentException e) {
                throw BackendServer.fail(400, "参考图无效");
            }
            if (ref.length == 0) throw BackendServer.fail(400, "参考图无效");
            JsonObject out = generated(s, prompt + "|" + r.text("negative_prompt") + "|" + java.util.Arrays.hashCode(ref), r.text("ratio"));
            references.put(out.getAsJsonArray("images").get(0).getAsString(), ref);
            return out;
        });

        // AiCreateApi fields -> {id}; the character joins the shared store (feed, chat, comments)
        s.route("ai/create", r -> {
            Store.User me = r.user();
            r.need("nickname", "请输入名称");
            r.need("bg_image_id", "请上传形象");
            JsonObject a = new JsonObject();
            a.addProperty("is_can_update_image", "1");
            a.addProperty("is_show_settings", "1");
            a.addProperty("is_ai_card_open", 0);
            a.addProperty("video_status", "0");
            a.addProperty("video_url", "");
            fill(s, r, a);
            a = st.newAi(me, a);
            a.addProperty("update_time", a.get("create_time").getAsString());
            JsonObject out = new JsonObject();
            out.addProperty("id", a.get("id").getAsString());
            return new BackendServer.Reply(out, "创建成功");
        });

        // id + AiCreateApi fields -> {id}; only the author may change a character
        s.route("ai/update", r -> {
            JsonObject a = own(s, r);
            if (r.params.containsKey("nickname")) r.need("nickname", "请输入名称");
            fill(s, r, a);
            a.addProperty("update_time", String.valueOf(System.currentTimeMillis() / 1000));
            JsonObject out = new JsonObject();
            out.addProperty("id", a.get("id").getAsString());
            return new BackendServer.Reply(out, "修改成功");
        });

        // id -> null; the character leaves the store, with the follows and conversations that name it
        s.route("ai/delete", r -> {
            JsonObject a = own(s, r);
            String id = a.get("id").getAsString();
            st.ais.remove(id);
            for (java.util.Set<String> f : st.follows.values()) f.remove("ai:" + id);
            for (Map<String, JsonObject> c : st.conversations.values()) c.remove(id);
            return new BackendServer.Reply(null, "删除成功");
        });

        // page, page_size -> {ai_number, count, data_list}: the user's own characters, newest first
        s.route("ai/myAiList", r -> {
            Store.User me = r.user();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject a : st.ais.values())
                if (a.get("create_user").getAsString().equals(String.valueOf(me.id))) mine.add(0, a);
            JsonArray list = new JsonArray();
            for (JsonObject a : r.page(mine, 10)) {
                JsonObject o = AiModule.view(s, me, a);
                String id = o.get("id").getAsString();
                o.addProperty("followed_num", o.get("follow_num").getAsString());
                long talked = st.conversations.values().stream().filter(c -> c.containsKey(id)).count();
                o.addProperty("message_num", String.valueOf(talked));
                o.addProperty("status_cn", switch (o.get("status").getAsString()) {
                    case "1" -> "已通过"; case "2" -> "审核失败"; case "9" -> "已冻结"; default -> "审核中"; });
                list.add(o);
            }
            JsonObject out = new JsonObject();
            out.addProperty("ai_number", mine.size());
            out.addProperty("count", mine.size());
            out.add("data_list", list);
            return out;
        });

        // type -> [{id, title, tags: [{id, name, title}]}]: seed "role_tags", then the user's own under "自定义"
        s.route("user/getRoleTags", r -> {
            Store.User me = r.user();
            JsonArray out = new JsonArray();
            if (s.seed.has("role_tags")) for (JsonElement e : s.seed.getAsJsonArray("role_tags")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                for (JsonElement t : c.getAsJsonArray("tags")) {
                    JsonObject tag = t.getAsJsonObject();
                    if (!tag.has("title")) tag.addProperty("title", tag.get("name").getAsString());
                }
                out.add(c);
            }
            JsonObject custom = new JsonObject();
            custom.addProperty("id", "custom");
            custom.addProperty("title", "自定义");
            JsonArray tags = new JsonArray();
            customTags.getOrDefault(me.id, List.of()).forEach(tags::add);
            custom.add("tags", tags);
            out.add(custom);
            return out;
        });

        // name (at most 5 characters), type -> {id, name}; a name the user already has gives that tag
        s.route("user/createRoleTags", r -> {
            Store.User me = r.user();
            String name = r.need("name", "请输入标签名称");
            if (name.codePointCount(0, name.length()) > 5) throw BackendServer.fail(400, "标签最多5个字");
            List<JsonObject> list = customTags.computeIfAbsent(me.id, k -> new ArrayList<>());
            for (JsonObject t : list) if (t.get("name").getAsString().equals(name)) return t;
            JsonObject t = new JsonObject();
            t.addProperty("id", String.valueOf(nextTagId++));
            t.addProperty("name", name);
            t.addProperty("title", name);
            list.add(t);
            return t;
        });

        // id, status (1 open, 0 close) -> {id, is_ai_card_open}: the author opens the character's card
        s.route("ai/cardOpen", r -> {
            JsonObject a = own(s, r);
            a.addProperty("is_ai_card_open", r.intOr("status", 1) == 1 ? 1 : 0);
            JsonObject out = new JsonObject();
            out.addProperty("id", a.get("id").getAsString());
            out.addProperty("is_ai_card_open", a.get("is_ai_card_open").getAsInt());
            return out;
        });
    }

    /** The request's character ("id"), refused unless it exists and the user wrote it. */
    private static JsonObject own(BackendServer s, Req r) {
        Store.User me = r.user();
        JsonObject a = s.store.ai(r.need("id", "参数错误"));
        if (a == null) throw BackendServer.fail(400, "角色不存在");
        if (!a.get("create_user").getAsString().equals(String.valueOf(me.id))) throw BackendServer.fail(400, "无权操作该角色");
        return a;
    }

    /** Copies the AiCreateApi fields present in the request onto the character. */
    private static void fill(BackendServer s, Req r, JsonObject a) {
        for (String k : TEXT_FIELDS) if (r.str(k) != null) a.addProperty(k, r.str(k));
        for (String k : new String[]{"bg_image", "head_image"}) {
            String id = r.text(k + "_id");
            if (id.isEmpty()) continue;
            if (!s.store.uploads.containsKey(id)) throw BackendServer.fail(400, "图片不存在，请重新上传");
            a.addProperty(k + "_id", id);
            a.addProperty(k, "{host}uploads/" + id);
        }
        if (!a.has("head_image") && a.has("bg_image")) {
            a.addProperty("head_image", a.get("bg_image").getAsString());
            a.addProperty("head_image_id", a.get("bg_image_id").getAsString());
        }
        if (r.str("tags") != null) {
            a.add("tags", split(r.text("tags")));
            a.addProperty("tag_ids", r.text("tag_ids"));
        }
        if (r.str("role_tags") != null) {
            JsonArray names = split(r.text("role_tags")), ids = split(r.text("role_tag_ids")), tags = new JsonArray();
            for (int i = 0; i < names.size(); i++) {
                JsonObject t = new JsonObject();
                t.addProperty("id", i < ids.size() ? ids.get(i).getAsString() : "");
                t.addProperty("name", names.get(i).getAsString());
                t.addProperty("title", names.get(i).getAsString());
                tags.add(t);
            }
            a.add("role_tags", tags);
        }
        VoiceModule voices = s.module(VoiceModule.class);
        if (r.str("timber_weights") != null) {
            JsonArray w = new JsonArray(), all;
            try {
                all = JsonParser.parseString(r.text("timber_weights")).getAsJsonArray();
                for (JsonElement e : all) {
                    JsonObject in = e.getAsJsonObject(), o = new JsonObject();
                    String tid = in.has("timbre_id") ? in.get("timbre_id").getAsString() : "";
                    JsonObject t = voices.timbre(tid);
                    o.addProperty("timbre_id", tid);
                    o.addProperty("voice_id", in.has("voice_id") ? in.get("voice_id").getAsString() : "");
                    o.addProperty("timbre_weight", in.has("weight") ? in.get("weight").getAsString() : "100");
                    o.addProperty("name", t == null ? tid : t.get("name").getAsString());
                    w.add(o);
                }
            } catch (RuntimeException e) {
                throw BackendServer.fail(400, "音色参数错误");
            }
            a.add("timber_weights", w);
            a.addProperty("timbre_id", "");
            // the mix is the character's voice: "pitch" is its tone, "speed" its speed
            String mix = VoiceModule.mixId(all, r.text("pitch"), r.text("speed"));
            a.addProperty("mix_timbre_id", mix == null ? "" : mix);
        } else if (!r.text("timbre_id").isEmpty()) {
            a.add("timber_weights", new JsonArray());
            a.addProperty("mix_timbre_id", "");
        }
        voices.remarkSpeech(a);
    }

    private static JsonArray split(String csv) {
        JsonArray out = new JsonArray();
        for (String p : csv.split("[,，]")) if (!p.isBlank()) out.add(p.trim());
        return out;
    }

    /** Stores a plain image derived from the text, sized by the ratio (longer side 160 px). */
    private static JsonObject generated(BackendServer s, String seedText, String ratio) {
        int w = 90, h = 160;
        String[] p = ratio.split(":");
        try {
            double rw = Double.parseDouble(p[0]), rh = Double.parseDouble(p[1]);
            if (rw > 0 && rh > 0) {
                w = (int) Math.max(1, Math.round(160 * Math.min(1, rw / rh)));
                h = (int) Math.max(1, Math.round(160 * Math.min(1, rh / rw)));
            }
        } catch (RuntimeException ignored) {
            // no or odd ratio: portrait 9:16
        }
        JsonObject img = s.store.upload(s, CommonModule.solidPng(seedText, w, h), "image/png");
        JsonObject out = new JsonObject();
        JsonArray images = new JsonArray();
        images.add(img.get("url").getAsString());
        out.add("images", images);
        return out;
    }
}
