// Backend stand-in (test/dev only): AI characters as one user sees them (the shared store's characters).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class AiModule implements Module {

    @Override public void register(BackendServer s) {
        // id -> the character (AiInfoApi.Bean) with its author and this user's follow state
        s.route("ai/info", r -> {
            JsonObject a = s.store.ai(r.need("id", "参数错误"));
            if (a == null) throw BackendServer.fail(400, "角色不存在");
            return view(s, r.user(), a);
        });

        // follows (shared by the feed, creators, author page, fans/follows and messages)
        s.route("user/follow", r -> follow(s, r, "user", r.need("user_id", "参数错误"), true));
        s.route("user/unFollow", r -> follow(s, r, "user", r.need("user_id", "参数错误"), false));
        s.route("ai/followAi", r -> follow(s, r, "ai", r.need("id", "参数错误"), true));
        s.route("ai/unFollowAi", r -> follow(s, r, "ai", r.need("id", "参数错误"), false));
        // ai_id, status (1 follow, 0 unfollow)
        s.route("ai/follow", r -> follow(s, r, "ai", r.need("ai_id", "参数错误"), r.intOr("status", 1) == 1));
    }

    /** Follows or unfollows a user or a character; null data, refusals for oneself and unknown targets. */
    static Object follow(BackendServer s, Req r, String kind, String id, boolean on) {
        Store.User me = r.user();
        boolean known = kind.equals("ai") ? s.store.ai(id) != null : s.store.users.containsKey(parseId(id));
        if (!known) throw BackendServer.fail(400, kind.equals("ai") ? "角色不存在" : "用户不存在");
        if (kind.equals("user") && id.equals(String.valueOf(me.id))) throw BackendServer.fail(400, "不能关注自己");
        s.store.setFollow(me, kind, id, on);
        return new BackendServer.Reply(null, on ? "关注成功" : "已取消关注");
    }

    static long parseId(String id) {
        try { return Long.parseLong(id); } catch (NumberFormatException e) { return -1; }
    }

    /** The character as this user sees it: hosts filled in, author's name and avatar, follow state and counts. */
    static JsonObject view(BackendServer s, Store.User me, JsonObject a) {
        JsonObject o = a.deepCopy();
        for (String k : new String[]{"head_image", "bg_image", "video_url"})
            if (o.has(k)) o.addProperty(k, s.withHost(o.get(k).getAsString()));
        Store.User author = s.store.users.get(Long.parseLong(a.get("create_user").getAsString()));
        if (author != null) {
            o.addProperty("author_name", author.nickname);
            o.addProperty("author_avatar", s.userInfoJson(author).get("avatar").getAsString());
        }
        String id = a.get("id").getAsString();
        o.addProperty("is_follow", me != null && s.store.isFollowing(me, "ai", id) ? 1 : 0);
        o.addProperty("follow_num", String.valueOf(s.store.followerCount("ai", id)));
        o.addProperty("followed_num", o.get("follow_num").getAsString());
        // users who talked with it; its role tags' names for the grid
        o.addProperty("friends_num", String.valueOf(s.store.conversations.values().stream().filter(c -> c.containsKey(id)).count()));
        if (!o.has("message_num")) o.addProperty("message_num", "0");
        if (!o.has("role_tags_collection") && o.has("role_tags") && o.get("role_tags").isJsonArray()) {
            JsonArray names = new JsonArray();
            for (JsonElement t : o.getAsJsonArray("role_tags"))
                if (t.isJsonObject() && t.getAsJsonObject().has("name")) names.add(t.getAsJsonObject().get("name"));
            o.add("role_tags_collection", names);
        }
        return o;
    }
}
