// Backend stand-in (test/dev only): comments on the shared store's characters (replies, likes, pins)
// and the interaction records they make (a reply, a comment on one's character, a like).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CommentModule implements Module {
    /** Replies sent with each first-level comment; "expand" pages the rest through comment/child. */
    static final int CHILDREN_SENT = 1;

    static final class Comment {
        final long id;
        final String aiId;
        final long userId;
        final String content;
        /** The first-level comment a reply stands under (0 for a first-level one) and the comment it answers. */
        final long pid;
        final long replyId;
        final long at = System.currentTimeMillis();
        final Set<Long> likers = new LinkedHashSet<>();
        /** Pin order (0 = not pinned; later pins come first). */
        long topSeq;

        Comment(long id, String aiId, long userId, String content, long pid, long replyId) {
            this.id = id; this.aiId = aiId; this.userId = userId; this.content = content; this.pid = pid; this.replyId = replyId;
        }
    }

    /** Something a user did that another user is told of: type 1 a reply, 2 a comment on their character, 3 a like. */
    record Interaction(long seq, int type, long userId, long actorId, String aiId, long commentId, long at) {}

    private final Map<Long, Comment> comments = new LinkedHashMap<>();
    final List<Interaction> interactions = new ArrayList<>();
    private long nextId = 1;
    private long nextSeq = 1;
    private BackendServer s;

    @Override public void register(BackendServer server) {
        s = server;
        // target_id (the character), target_type, page, page_size
        // -> {data_list: [first-level comment with its first replies], total (first-level), comment_count (all)}
        s.route("comment/first", r -> {
            Store.User me = r.user();
            JsonObject ai = ai(r.text("target_id"));
            List<Comment> firsts = on(ai).stream().filter(c -> c.pid == 0)
                    .sorted(Comparator.comparingLong((Comment c) -> c.topSeq).thenComparingLong(c -> c.id).reversed()).toList();
            JsonArray list = new JsonArray();
            for (Comment c : r.page(firsts, 10)) list.add(view(me, c));
            JsonObject o = Req.paged("data_list", list, firsts.size());
            o.addProperty("comment_count", on(ai).size());
            return o;
        });

        // pid (a first-level comment), exclude_id, page, page_size -> {data_list: [reply], total}, oldest first
        s.route("comment/child", r -> {
            Store.User me = r.user();
            Comment p = comment(r.need("pid", "参数错误"));
            String exclude = r.text("exclude_id");
            List<Comment> replies = replies(p).stream().filter(c -> !String.valueOf(c.id).equals(exclude)).toList();
            JsonArray list = new JsonArray();
            for (Comment c : r.page(replies, 10)) list.add(view(me, c));
            return Req.paged("data_list", list, replies.size());
        });

        // target_id or article_id (the character), content, and for a reply the comment answered:
        // reply_id, comment_id or pid -> the new comment (first-level or reply) as the writer sees it
        s.route("comment/add", r -> {
            String aiId = r.text("target_id").isEmpty() ? r.text("article_id") : r.text("target_id");
            String replyTo = r.text("reply_id");
            if (replyTo.isEmpty()) replyTo = r.text("comment_id");
            if (replyTo.isEmpty()) replyTo = r.text("pid");
            Store.User me = r.user();
            return add(me, aiId, r.need("content", "请输入评论内容"), replyTo);
        });

        // target_id, comment_id -> {like_count}
        s.route("comment/like", r -> {
            Store.User me = r.user();
            Comment c = comment(r.text("comment_id").isEmpty() ? r.need("id", "参数错误") : r.text("comment_id"));
            if (!c.likers.add(me.id)) throw BackendServer.fail(400, "已经点过赞了");
            tell(3, c.userId, me, c.aiId, c.id);
            return likes(c);
        });

        // target_id, id -> {like_count}
        s.route("comment/unLike", r -> {
            Store.User me = r.user();
            Comment c = comment(r.text("id").isEmpty() ? r.need("comment_id", "参数错误") : r.text("id"));
            if (!c.likers.remove(me.id)) throw BackendServer.fail(400, "还没有点赞");
            interactions.removeIf(i -> i.type == 3 && i.actorId == me.id && i.commentId == c.id);
            return likes(c);
        });

        // target_id, id: the writer or the character's author pins / unpins a first-level comment
        s.route("comment/top", r -> pin(r, true));
        s.route("comment/unTop", r -> pin(r, false));

        // id: the writer or the character's author deletes a comment (a first-level one with its replies)
        s.route("comment/delete", r -> {
            Store.User me = r.user();
            Comment c = comment(r.need("id", "参数错误"));
            if (c.userId != me.id && !isAuthor(me, c.aiId)) throw BackendServer.fail(400, "无权删除该评论");
            Set<Long> gone = new LinkedHashSet<>();
            for (Comment o : comments.values()) if (o.id == c.id || o.pid == c.id) gone.add(o.id);
            comments.keySet().removeAll(gone);
            interactions.removeIf(i -> gone.contains(i.commentId));
            syncCount(c.aiId);
            return new BackendServer.Reply(null, "删除成功");
        });

        // from ("0" all, "1" received, "2" sent, "3" likes), page, page_size -> {data_list, total}, newest first
        s.route("comment/commentList", r -> {
            Store.User me = r.user();
            String from = r.text("from").isEmpty() ? "0" : r.text("from");
            List<JsonObject> rows = new ArrayList<>();
            if (!from.equals("2")) for (Interaction i : interactions) {
                if (i.userId != me.id || (from.equals("1") && i.type == 3) || (from.equals("3") && i.type != 3)) continue;
                JsonObject row = received(me, i);
                if (row != null) rows.add(row);
            }
            if (from.equals("0") || from.equals("2")) for (Comment c : comments.values()) {
                if (c.userId == me.id && s.store.ai(c.aiId) != null) rows.add(sent(me, c));
            }
            rows.sort(Comparator.comparingLong((JsonObject o) -> o.get("at").getAsLong()).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject o : r.page(rows, 10)) { o.remove("at"); list.add(o); }
            return Req.paged("data_list", list, rows.size());
        });
    }

    /** Adds a comment, or a reply to replyTo ("" or null for none); the character's comment_num follows. */
    JsonObject add(Store.User me, String aiId, String content, String replyTo) {
        JsonObject ai = ai(aiId);
        Comment parent = replyTo == null || replyTo.isEmpty() ? null : comment(replyTo);
        if (parent != null && !parent.aiId.equals(aiId)) throw BackendServer.fail(400, "评论不存在");
        Comment c = new Comment(nextId++, aiId, me.id, content,
                parent == null ? 0 : parent.pid == 0 ? parent.id : parent.pid, parent == null ? 0 : parent.id);
        comments.put(c.id, c);
        syncCount(aiId);
        if (parent != null) tell(1, parent.userId, me, aiId, c.id);
        else tell(2, Long.parseLong(ai.get("create_user").getAsString()), me, aiId, c.id);
        return view(me, c);
    }

    /** Test view of a character's comments: "text" plus " [top]" and " [likes n]" where they apply. */
    List<String> describe(String aiId) {
        List<String> out = new ArrayList<>();
        for (Comment c : comments.values()) if (c.aiId.equals(aiId))
            out.add(c.content + (c.topSeq > 0 ? " [top]" : "") + (c.likers.isEmpty() ? "" : " [likes " + c.likers.size() + "]"));
        return out;
    }

    private Object pin(Req r, boolean on) {
        Store.User me = r.user();
        Comment c = comment(r.need("id", "参数错误"));
        if (c.pid != 0) throw BackendServer.fail(400, "只能置顶一级评论");
        if (c.userId != me.id && !isAuthor(me, c.aiId)) throw BackendServer.fail(400, "无权操作该评论");
        c.topSeq = on ? nextSeq++ : 0;
        return new BackendServer.Reply(null, on ? "已置顶" : "已取消置顶");
    }

    private void tell(int type, long userId, Store.User actor, String aiId, long commentId) {
        if (userId != actor.id) interactions.add(new Interaction(nextSeq++, type, userId, actor.id, aiId, commentId, System.currentTimeMillis()));
    }

    /** A record the user received, as CommentCommentListApi.Data reads it (null once its comment is gone). */
    private JsonObject received(Store.User me, Interaction i) {
        Comment c = comments.get(i.commentId);
        Store.User actor = s.store.users.get(i.actorId);
        if (c == null || actor == null || s.store.ai(i.aiId) == null) return null;
        Comment mine = i.type == 3 ? c : comments.get(c.replyId);
        JsonObject o = row(actor, i.type, i.type == 3 ? "" : c.content, mine == null ? "" : mine.content, c, i.at);
        o.addProperty("like_status", c.likers.contains(me.id) ? 1 : 0);
        return o;
    }

    private JsonObject sent(Store.User me, Comment c) {
        Comment answered = comments.get(c.replyId);
        JsonObject o = row(me, c.pid == 0 ? 2 : 1, c.content, answered == null ? "" : answered.content, c, c.at);
        o.addProperty("like_status", c.likers.contains(me.id) ? 1 : 0);
        if (answered != null) o.addProperty("reply_user_id", String.valueOf(answered.userId));
        return o;
    }

    private JsonObject row(Store.User who, int type, String content, String original, Comment c, long at) {
        JsonObject ai = s.store.ai(c.aiId);
        JsonObject o = new JsonObject();
        o.addProperty("avatar", s.userInfoJson(who).get("avatar").getAsString());
        o.addProperty("nickname", who.nickname);
        o.addProperty("content", content);
        o.addProperty("original_content", original);
        o.addProperty("image", ai.has("head_image") ? s.withHost(ai.get("head_image").getAsString()) : "");
        o.addProperty("create_time", time(at));
        o.addProperty("type", type);
        o.addProperty("article_id", c.aiId);
        o.addProperty("target_id", c.aiId);
        o.addProperty("comment_id", String.valueOf(c.id));
        o.addProperty("reply_user_id", String.valueOf(c.userId));
        o.addProperty("at", at);
        return o;
    }

    /** A comment as this user sees it: CommentFirstApi.Data for a first-level one, .Child for a reply. */
    private JsonObject view(Store.User me, Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(c.id));
        JsonObject tags = new JsonObject();
        tags.addProperty("top", c.topSeq > 0 ? 1 : 0);
        tags.addProperty("own", c.userId == me.id ? 1 : 0);
        tags.addProperty("author", isAuthor(s.store.users.get(c.userId), c.aiId) ? 1 : 0);
        tags.addProperty("like", c.likers.contains(me.id) ? 1 : 0);
        o.add("tag_json", tags);
        o.addProperty("content", c.content);
        o.add("user_info", user(c.userId));
        o.addProperty("level", c.pid == 0 ? 1 : 2);
        o.addProperty("like_count", String.valueOf(c.likers.size()));
        o.addProperty("create_time", time(c.at));
        if (c.pid == 0) {
            List<Comment> replies = replies(c);
            o.addProperty("reply_count", replies.size());
            JsonArray children = new JsonArray();
            for (Comment r : replies.subList(0, Math.min(CHILDREN_SENT, replies.size()))) children.add(view(me, r));
            o.add("children", children);
        } else {
            o.addProperty("reply_count", 0);
            o.addProperty("above_id", String.valueOf(c.pid));
            o.addProperty("reply_id", String.valueOf(c.replyId));
            Comment answered = comments.get(c.replyId);
            o.add("reply_user", c.replyId != c.pid && answered != null ? user(answered.userId) : JsonNull.INSTANCE);
        }
        return o;
    }

    private JsonElement user(long id) {
        Store.User u = s.store.users.get(id);
        if (u == null) return JsonNull.INSTANCE;
        JsonObject o = new JsonObject();
        o.addProperty("user_id", String.valueOf(u.id));
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", s.userInfoJson(u).get("avatar").getAsString());
        return o;
    }

    private JsonObject likes(Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("like_count", String.valueOf(c.likers.size()));
        return o;
    }

    private boolean isAuthor(Store.User u, String aiId) {
        JsonObject ai = s.store.ai(aiId);
        return u != null && ai != null && ai.get("create_user").getAsString().equals(String.valueOf(u.id));
    }

    private JsonObject ai(String id) {
        JsonObject ai = s.store.ai(id);
        if (ai == null) throw BackendServer.fail(400, "角色不存在");
        return ai;
    }

    private Comment comment(String id) {
        Comment c = comments.get(AiModule.parseId(id));
        if (c == null) throw BackendServer.fail(400, "评论不存在");
        return c;
    }

    private List<Comment> on(JsonObject ai) {
        String id = ai.get("id").getAsString();
        return comments.values().stream().filter(c -> c.aiId.equals(id)).toList();
    }

    private List<Comment> replies(Comment p) { return comments.values().stream().filter(c -> c.pid == p.id).toList(); }

    /** Keeps the character's comment_num equal to its comments, replies included. */
    private void syncCount(String aiId) {
        JsonObject ai = s.store.ai(aiId);
        if (ai != null) ai.addProperty("comment_num", String.valueOf(on(ai).size()));
    }

    static String time(long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis)); }
}
