// Backend stand-in (test/dev only): home and discovery (the square's character list, banners, creators, author pages).
package server;

import static server.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

final class HomeModule implements Module {

    @Override public void register(BackendServer s) {
        // from_page ("home" | "video"), keyword, page, page_size, sex, tag_id -> {count, data_list}
        s.route("square/list", r -> {
            Store.User me = s.store.userByToken(r.token());
            String keyword = r.text("keyword"), sex = r.text("sex"), tag = r.text("tag_id");
            boolean video = r.text("from_page").equals("video");
            return page(s, me, r, a -> shown(a, me)
                    && (keyword.isEmpty() || text(a, "nickname").contains(keyword) || text(a, "code").equalsIgnoreCase(keyword))
                    && (sex.isEmpty() || sex.equals(text(a, "sex")))
                    && (!video || !text(a, "video_url").isEmpty())
                    && (tag.isEmpty() || tag.startsWith("-") || inCategory(s, a, tag)));
        });

        // banners in display order (seed "banners"); the app shows those with status 1
        s.route("common_api/getBanners", r -> {
            JsonArray out = new JsonArray();
            if (s.seed.has("banners")) for (JsonElement e : s.seed.getAsJsonArray("banners")) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                for (String k : new String[]{"image_url", "content"})
                    if (b.has(k)) b.addProperty(k, s.withHost(b.get(k).getAsString()));
                out.add(b);
            }
            return out;
        });

        // page, page_size -> {count, data_list: [creator with ai_list]}: users with shown characters, most fans first
        s.route("square/creatorList", r -> {
            Store.User me = s.store.userByToken(r.token());
            List<Store.User> creators = new ArrayList<>();
            for (Store.User u : s.store.users.values())
                if (s.store.ais.values().stream().anyMatch(a -> byAuthor(a, u) && shown(a, me))) creators.add(u);
            creators.sort((a, b) -> s.store.followerCount("user", String.valueOf(b.id)) - s.store.followerCount("user", String.valueOf(a.id)));
            JsonArray list = new JsonArray();
            for (Store.User u : r.page(creators, 10)) {
                JsonObject c = author(s, me, u);
                c.addProperty("head_image", c.get("avatar").getAsString());
                c.addProperty("is_follow", c.get("follow_status").getAsString());
                c.addProperty("total_ai", c.get("ai_num").getAsString());
                c.addProperty("total_fans", c.get("fans_num").getAsString());
                c.addProperty("total_message", c.get("message_num").getAsString());
                JsonArray ais = new JsonArray();
                for (JsonObject a : s.store.ais.values())
                    if (byAuthor(a, u) && shown(a, me) && ais.size() < 4) {
                        JsonObject v = AiModule.view(s, me, a);
                        if (v.has("role_tags_collection")) v.add("role_tags", v.get("role_tags_collection")); // names here
                        ais.add(v);
                    }
                c.add("ai_list", ais);
                list.add(c);
            }
            return listOf(creators.size(), list);
        });

        // id (the author's user id) -> the author's public profile with the caller's follow state
        s.route("author/info", r -> author(s, s.store.userByToken(r.token()), authorOf(s, r)));
        // id, page, page_size -> the author's characters / plots (type "2") in the square list's shape
        s.route("author/getAiList", r -> {
            Store.User me = s.store.userByToken(r.token()), u = authorOf(s, r);
            return page(s, me, r, a -> byAuthor(a, u) && (u == me || shown(a, me)) && !text(a, "type").equals("2"));
        });
        s.route("author/getPlotList", r -> {
            Store.User me = s.store.userByToken(r.token()), u = authorOf(s, r);
            return page(s, me, r, a -> byAuthor(a, u) && (u == me || shown(a, me)) && text(a, "type").equals("2"));
        });
    }

    private static Store.User authorOf(BackendServer s, Req r) {
        Store.User u = s.store.users.get(AiModule.parseId(r.need("id", "参数错误")));
        if (u == null) throw BackendServer.fail(400, "用户不存在");
        return u;
    }

    /** An author as AuthorInfoApi.Bean reads it: counts of shown characters, fans and their characters' messages. */
    private static JsonObject author(BackendServer s, Store.User me, Store.User u) {
        JsonObject info = s.userInfoJson(u), o = new JsonObject();
        for (String k : new String[]{"id", "nickname", "code", "avatar", "signature", "fans_num"}) o.add(k, info.get(k));
        long ais = 0, messages = 0;
        for (JsonObject a : s.store.ais.values())
            if (byAuthor(a, u) && shown(a, me)) { ais++; messages += Math.max(0, AiModule.parseId(text(a, "message_num"))); }
        o.addProperty("ai_num", String.valueOf(ais));
        o.addProperty("message_num", String.valueOf(messages));
        o.addProperty("follow_status", me != null && s.store.isFollowing(me, "user", String.valueOf(u.id)) ? "1" : "0");
        return o;
    }

    /** One page (page, page_size) of the characters that pass the filter, in store order. */
    private static JsonObject page(BackendServer s, Store.User me, Req r, Predicate<JsonObject> filter) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject a : s.store.ais.values()) if (filter.test(a)) all.add(a);
        JsonArray list = new JsonArray();
        for (JsonObject a : r.page(all, 10)) list.add(AiModule.view(s, me, a));
        return listOf(all.size(), list);
    }

    private static JsonObject listOf(int count, JsonArray list) {
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        o.add("data_list", list);
        return o;
    }

    /** Approved (status 1) and public (auth_status not 1), or the viewer's own. */
    static boolean shown(JsonObject a, Store.User me) {
        if (me != null && text(a, "create_user").equals(String.valueOf(me.id))) return true;
        return (text(a, "status").isEmpty() || text(a, "status").equals("1")) && !text(a, "auth_status").equals("1");
    }

    private static boolean byAuthor(JsonObject a, Store.User u) { return text(a, "create_user").equals(String.valueOf(u.id)); }

    /** The role category (dict "角色分类" id) is among the character's tag_ids, or its name among its tags. */
    private static boolean inCategory(BackendServer s, JsonObject a, String tagId) {
        if (names(a.get("tag_ids")).contains(tagId)) return true;
        JsonObject dicts = s.seed.has("dicts") ? s.seed.getAsJsonObject("dicts") : new JsonObject();
        if (dicts.has("角色分类")) for (JsonElement e : dicts.getAsJsonArray("角色分类")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("id").getAsString().equals(tagId)) return names(a.get("tags")).contains(d.get("name").getAsString());
        }
        return false;
    }

    /** A list given as a JSON array or as comma-separated text. */
    static List<String> names(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
        else for (String x : e.getAsString().split(",")) if (!x.isBlank()) out.add(x.trim());
        return out;
    }
}
