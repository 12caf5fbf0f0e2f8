// Backend stand-in (test/dev only): AI characters as one user sees them (the shared store's characters).
package server;

import com.google.gson.JsonObject;

final class AiModule implements Module {

    @Override public void register(BackendServer s) {
        // id -> the character (AiInfoApi.Bean) with its author and this user's follow state
        s.route("ai/info", r -> {
            JsonObject a = s.store.ai(r.need("id", "参数错误"));
            if (a == null) throw BackendServer.fail(400, "角色不存在");
            return view(s, r.user(), a);
        });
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
        return o;
    }
}
