// Backend stand-in (test/dev only): the message lists (conversations from Store.conversations, system
// messages from seed "system_messages", interactions from CommentModule), read state, pins, follow lists.
package server;

import static server.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MessageModule implements Module {
    /** Per user: the highest system message id and interaction seq already read. */
    private final Map<Long, Long> systemRead = new HashMap<>();
    private final Map<Long, Long> interactRead = new HashMap<>();
    private BackendServer s;

    @Override public void register(BackendServer server) {
        s = server;
        // page, page_size -> {data_list: [conversation], system {head_image, title, unread}, interact {…}, total}
        s.route("message/notice", r -> {
            Store.User me = r.user();
            List<JsonObject> all = conversations(me);
            JsonArray list = new JsonArray();
            for (JsonObject c : r.page(all, 10)) {
                JsonObject ai = s.store.ai(c.get("ai_id").getAsString());
                JsonObject o = new JsonObject();
                o.addProperty("id", c.get("ai_id").getAsString());
                o.addProperty("ai_id", c.get("ai_id").getAsString());
                o.addProperty("title", ai.get("nickname").getAsString());
                o.addProperty("content", c.get("last_text").getAsString());
                o.addProperty("create_time", CommentModule.time(c.get("last_time").getAsLong() * 1000));
                o.addProperty("head_image", image(ai, "head_image"));
                o.addProperty("bg_image", image(ai, "bg_image"));
                o.addProperty("introduction", text(ai, "introduction"));
                o.addProperty("is_top", String.valueOf(top(c)));
                o.addProperty("type", "0");
                o.addProperty("ai_status", text(ai, "status"));
                o.addProperty("unread", c.has("unread") ? c.get("unread").getAsString() : "0");
                list.add(o);
            }
            JsonArray sys = systemMessages();
            long sysRead = systemRead.getOrDefault(me.id, 0L);
            int sysUnread = 0;
            for (JsonElement e : sys) if (e.getAsJsonObject().get("id").getAsLong() > sysRead) sysUnread++;
            JsonObject system = new JsonObject();
            system.addProperty("head_image", s.host() + "static/message_system.png");
            system.addProperty("title", sys.isEmpty() ? "暂无系统消息" : sys.get(0).getAsJsonObject().get("title").getAsString());
            system.addProperty("unread", String.valueOf(sysUnread));
            long interRead = interactRead.getOrDefault(me.id, 0L);
            CommentModule.Interaction last = null;
            int interUnread = 0;
            for (CommentModule.Interaction i : comments().interactions) if (i.userId() == me.id) {
                last = i;
                if (i.seq() > interRead) interUnread++;
            }
            JsonObject interact = new JsonObject();
            interact.addProperty("head_image", s.host() + "static/message_interact.png");
            interact.addProperty("title", last == null ? "暂无互动消息" : describe(last));
            interact.addProperty("unread", String.valueOf(interUnread));
            JsonObject o = Req.paged("data_list", list, all.size());
            o.add("system", system);
            o.add("interact", interact);
            return o;
        });

        // page, page_size -> {list: [{title, content, name, image, time, rel_user}], total}, newest first
        s.route("message/system", r -> {
            r.user();
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : systemMessages()) all.add(e.getAsJsonObject());
            JsonArray list = new JsonArray();
            for (JsonObject m : r.page(all, 10)) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"title", "content", "name", "time"}) o.addProperty(k, text(m, k));
                o.addProperty("image", image(m, "image"));
                Store.User rel = m.has("rel_user") ? s.store.userByEmail(m.get("rel_user").getAsString()) : null;
                if (rel != null) {
                    JsonObject u = new JsonObject();
                    u.addProperty("avatar", s.userInfoJson(rel).get("avatar").getAsString());
                    u.addProperty("nickname", rel.nickname);
                    u.addProperty("code", rel.inviteCode);
                    o.add("rel_user", u);
                }
                list.add(o);
            }
            return Req.paged("list", list, all.size());
        });

        // type: "1" the system messages, "2" the interaction messages -> null; their unread counts become 0
        s.route("message/read", r -> {
            Store.User me = r.user();
            String type = r.text("type");
            if (type.equals("1")) {
                long max = 0;
                for (JsonElement e : systemMessages()) max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
                systemRead.put(me.id, max);
            } else if (type.equals("2")) {
                long max = 0;
                for (CommentModule.Interaction i : comments().interactions) if (i.userId() == me.id) max = Math.max(max, i.seq());
                interactRead.put(me.id, max);
            } else {
                throw BackendServer.fail(400, "参数错误");
            }
            return null;
        });

        // id (the character of a conversation) -> null; the conversation leaves the lists
        s.route("message/delete", r -> {
            Store.User me = r.user();
            Map<String, JsonObject> mine = s.store.conversations.get(me.id);
            if (mine == null || mine.remove(r.need("id", "参数错误")) == null) throw BackendServer.fail(400, "会话不存在");
            return new BackendServer.Reply(null, "删除成功");
        });

        // id (the character of a conversation) -> null; pinned conversations come first
        s.route("message/top", r -> pin(r, 1));
        s.route("message/unTop", r -> pin(r, 0));

        // page, page_size -> {data_list: [followed character], total}, latest follow first
        s.route("message/followList", r -> {
            Store.User me = r.user();
            List<JsonObject> all = new ArrayList<>();
            List<String> follows = new ArrayList<>(s.store.follows.getOrDefault(me.id, Set.of()));
            for (int i = follows.size() - 1; i >= 0; i--) {
                JsonObject ai = follows.get(i).startsWith("ai:") ? s.store.ai(follows.get(i).substring(3)) : null;
                if (ai != null) all.add(ai);
            }
            JsonArray list = new JsonArray();
            for (JsonObject ai : r.page(all, 10)) {
                JsonObject o = character(ai);
                o.addProperty("comment_num", text(ai, "comment_num"));
                o.addProperty("followed_num", String.valueOf(s.store.followerCount("ai", ai.get("id").getAsString())));
                o.addProperty("create_time", text(ai, "create_time"));
                o.addProperty("im_user_id", "ai_" + ai.get("id").getAsString());
                o.addProperty("is_top", 0);
                o.addProperty("isTop", false);
                list.add(o);
            }
            return Req.paged("data_list", list, all.size());
        });

        // page, page_size -> {data_list: [conversation as MessageChatListApi.Data], total}
        s.route("message/chatList", r -> {
            Store.User me = r.user();
            List<JsonObject> all = conversations(me);
            JsonArray list = new JsonArray();
            for (JsonObject c : r.page(all, 10)) {
                JsonObject o = character(s.store.ai(c.get("ai_id").getAsString()));
                o.addProperty("content", c.get("last_text").getAsString());
                o.addProperty("create_time", CommentModule.time(c.get("last_time").getAsLong() * 1000));
                o.addProperty("is_top", top(c));
                list.add(o);
            }
            return Req.paged("data_list", list, all.size());
        });

        // id (a plot) -> null; stops following it
        s.route("plot/unFollow", r -> {
            Store.User me = r.user();
            if (!s.store.setFollow(me, "plot", r.need("id", "参数错误"), false)) throw BackendServer.fail(400, "未关注该剧情");
            return new BackendServer.Reply(null, "已取消关注");
        });
    }

    private Object pin(Req r, int top) {
        Store.User me = r.user();
        JsonObject c = s.store.conversations.getOrDefault(me.id, Map.of()).get(r.need("id", "参数错误"));
        if (c == null) throw BackendServer.fail(400, "会话不存在");
        c.addProperty("top", top);
        return new BackendServer.Reply(null, top == 1 ? "已置顶" : "已取消置顶");
    }

    /** The user's conversations with characters that still exist: pinned first, then the latest (ties: newest first). */
    private List<JsonObject> conversations(Store.User me) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : s.store.conversations.getOrDefault(me.id, Map.of()).values())
            if (s.store.ai(c.get("ai_id").getAsString()) != null) all.add(0, c);
        all.sort(Comparator.comparingInt(this::top).thenComparingLong(c -> c.get("last_time").getAsLong()).reversed());
        return all;
    }

    /** id, ai_id, nickname, head_image, introduction and type (0 a character) of a list row. */
    private JsonObject character(JsonObject ai) {
        JsonObject o = new JsonObject();
        o.addProperty("id", ai.get("id").getAsString());
        o.addProperty("ai_id", ai.get("id").getAsString());
        o.addProperty("nickname", text(ai, "nickname"));
        o.addProperty("head_image", image(ai, "head_image"));
        o.addProperty("introduction", text(ai, "introduction"));
        o.addProperty("type", 0);
        return o;
    }

    private String describe(CommentModule.Interaction i) {
        Store.User actor = s.store.users.get(i.actorId());
        String name = actor == null ? "" : actor.nickname;
        return name + switch (i.type()) { case 1 -> "回复了你的评论"; case 2 -> "评论了你的角色"; default -> "赞了你的评论"; };
    }

    private int top(JsonObject c) { return c.has("top") ? c.get("top").getAsInt() : 0; }

    private CommentModule comments() { return s.module(CommentModule.class); }

    private JsonArray systemMessages() {
        return s.seed.has("system_messages") ? s.seed.getAsJsonArray("system_messages") : new JsonArray();
    }

    private String image(JsonObject o, String key) { return o.has(key) ? s.withHost(o.get(key).getAsString()) : ""; }
}
