// Backend stand-in (test/dev only): chats with the characters — history, the streamed reply of a
// plain model stand-in, the message actions, memories, chat models, the user's identity and reports.
package server;

import static server.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ChatModule implements Module {
    /** One user's chat with one character: its records (oldest first) and what the user set for it. */
    static final class Chat {
        final List<JsonObject> records = new ArrayList<>();
        final List<JsonObject> memories = new ArrayList<>();
        String modelId;
        JsonObject identity;
        long lastTime;
        boolean streaming;
    }

    private BackendServer s;
    private final Map<String, Chat> chats = new LinkedHashMap<>();
    /** Free chats used per user and chat model ("userId:modelId"). */
    private final Map<String, Integer> freeUsed = new LinkedHashMap<>();
    private final Set<Long> dropNextStream = new HashSet<>();
    final List<JsonObject> reports = new ArrayList<>();
    private long nextId = 1;

    @Override public void register(BackendServer server) {
        s = server;
        // this user's memories and model in the chat with the character, for the character's views
        s.addAiViewHook((u, o) -> {
            Chat c = chats.get(u.id + ":" + text(o, "id"));
            String used = String.valueOf(c == null ? 0 : c.memories.size());
            o.addProperty("memory_num", used);
            o.addProperty("memory_used_slot", used);
            JsonObject m = model(c == null ? defaultModel() : c.modelId);
            if (m == null) return;
            o.addProperty("chat_model_id", text(m, "id"));
            o.addProperty("chat_model_name", text(m, "name"));
            o.addProperty("chat_model_short_name", text(m, "short_name"));
        });
        // ai_id, last_message_id (older than it; blank = newest), page_size -> {complete, list} newest first
        s.route("chat/getRecord", r -> {
            Chat c = chat(r.user(), ai(r, "ai_id"));
            int size = Math.max(1, r.intOr("page_size", 20));
            int end = c.records.size();
            String before = r.text("last_message_id");
            if (!before.isEmpty()) end = Math.max(0, indexOf(c, before)); // an unknown cursor: nothing older
            JsonArray list = new JsonArray();
            for (int i = end - 1; i >= Math.max(0, end - size); i--) list.add(c.records.get(i).deepCopy());
            JsonObject o = new JsonObject();
            o.addProperty("complete", end - size <= 0 ? 1 : 0);
            o.add("list", list);
            return o;
        });

        // the chat stream: ai_id, content (blank = the character goes on); events data (chunks), done, error
        s.raw("chat/send", this::send);

        // ai_id, message_id (a reply) -> {status, list: [the new reply]}; the reply is replaced
        s.route("chat/reSay", r -> {
            Store.User u = r.user();
            JsonObject a = ai(r, "ai_id");
            Chat c = chat(u, a);
            int i = indexOf(c, r.need("message_id", "参数错误"));
            if (i < 0 || !"assistant".equals(c.records.get(i).get("role").getAsString())) throw BackendServer.fail(400, "消息不存在");
            JsonObject reply = c.records.get(i);
            int variant = reply.has("variant") ? reply.get("variant").getAsInt() + 1 : 1;
            String text = replyText(u, a, c, userTextBefore(c, i), variant);
            setText(reply, text);
            reply.addProperty("variant", variant);
            touch(u, a, text);
            JsonObject o = new JsonObject();
            o.addProperty("status", 1);
            JsonArray list = new JsonArray();
            list.add(text);
            o.add("list", list);
            return o;
        });

        // ai_id, msg_id, type, content -> {text, read_content, expected_read_time}: the user's edit of a reply
        s.route("chat/rewrite", r -> {
            Store.User u = r.user();
            JsonObject a = ai(r, "ai_id");
            Chat c = chat(u, a);
            String text = r.need("content", "内容不能为空");
            int i = indexOf(c, r.need("msg_id", "参数错误"));
            if (i < 0 || !"assistant".equals(c.records.get(i).get("role").getAsString())) throw BackendServer.fail(400, "消息不存在");
            JsonObject reply = c.records.get(i);
            setText(reply, text);
            touch(u, a, text);
            JsonObject o = new JsonObject();
            o.addProperty("text", text);
            o.add("read_content", reply.get("read_content"));
            o.add("expected_read_time", reply.get("expected_read_time"));
            return o;
        });

        // ai_id, last_message_id: that message and everything after it are withdrawn
        s.route("chat/retract", r -> cut(r, r.need("ai_id", "参数错误"), r.need("last_message_id", "参数错误"), 0));
        // id (character), msg_id, type: everything after that message is removed
        s.route("chat/backtrack", r -> cut(r, r.need("id", "参数错误"), r.need("msg_id", "参数错误"), 1));

        // ai_id: the history and memories are cleared; the next record starts with the greeting again
        s.route("chat/restart", r -> {
            Store.User u = r.user();
            JsonObject a = ai(r, "ai_id");
            Chat c = chat(u, a);
            c.records.clear();
            c.memories.clear();
            greet(u, a, c);
            touch(u, a, "");
            return new BackendServer.Reply(null, "已重新开始");
        });

        // ai_id -> {status, list}: three things the user might say next
        s.route("chat/replyForecast", r -> {
            Store.User u = r.user();
            JsonObject a = ai(r, "ai_id");
            Chat c = chat(u, a);
            String name = text(a, "nickname");
            String lastUser = "", lastReply = "";
            for (JsonObject m : c.records) {
                if ("user".equals(text(m, "role"))) lastUser = text(m, "msg_content");
                else if ("2".equals(text(m, "source"))) lastReply = text(m, "msg_content");
            }
            List<String> traits = traits(a);
            JsonArray list = new JsonArray();
            list.add(lastReply.isEmpty() ? name + "，你好，可以认识你吗？" : "你说“" + cut(plain(lastReply).replaceFirst("^[^，]*，", ""), 10) + "”，是真的吗？");
            list.add("听说你" + traits.get(traits.size() > 1 ? 1 : 0) + "，能多讲讲吗？");
            list.add(lastUser.isEmpty() ? "我叫" + who(u, c) + "，很高兴见到你。" : "关于“" + cut(lastUser, 10) + "”，我还想再聊聊。");
            JsonObject o = new JsonObject();
            o.addProperty("status", 1);
            o.add("list", list);
            return o;
        });

        // memories: id (character), type, content / ai_id, memory_content; code 1022 when the slots are full
        s.route("memory/create", r -> addMemory(r, r.need("id", "参数错误"), r.need("content", "记忆内容不能为空")));
        s.route("ai/addMemory", r -> addMemory(r, r.need("ai_id", "参数错误"), r.need("memory_content", "记忆内容不能为空")));

        // ai_id -> {first_level, second_level, third_level}: seed "chatModels", this user's choice and free chats left
        s.route("common_api/getChatModelList", r -> {
            Store.User u = r.user();
            String chosen = r.text("ai_id").isEmpty() ? defaultModel() : chat(u, ai(r, "ai_id")).modelId;
            JsonObject out = new JsonObject();
            JsonObject levels = s.seed.getAsJsonObject("chatModels");
            for (String level : levels.keySet()) {
                JsonArray list = new JsonArray();
                for (JsonElement e : levels.getAsJsonArray(level)) {
                    JsonObject m = e.getAsJsonObject().deepCopy();
                    m.addProperty("user_select", text(m, "id").equals(chosen) ? "1" : "0");
                    m.addProperty("free_num", String.valueOf(freeLeft(u, m)));
                    list.add(m);
                }
                out.add(level, list);
            }
            return out;
        });

        // ai_id, model_id: the chat model this user talks to the character with
        s.route("user/setChatModel", r -> {
            Store.User u = r.user();
            Chat c = chat(u, ai(r, "ai_id"));
            JsonObject m = model(r.need("model_id", "请选择模型"));
            if (m == null) throw BackendServer.fail(400, "模型不存在");
            if ("1".equals(text(m, "is_exclusive")) && u.isMember != 1) throw BackendServer.fail(400, "该模型为会员专属");
            c.modelId = text(m, "id");
            u.chatModelName = text(m, "name");
            u.chatModelShortName = text(m, "short_name");
            return new BackendServer.Reply(null, "切换成功");
        });

        // id (character), nickname, sex, identity: who the user is in this chat; the replies call the user so
        s.route("ai/userIdentity", r -> {
            Store.User u = r.user();
            Chat c = chat(u, ai(r, "id"));
            JsonObject o = new JsonObject();
            o.addProperty("nickname", r.need("nickname", "请输入昵称"));
            o.addProperty("sex", r.text("sex"));
            o.addProperty("identity", r.text("identity"));
            c.identity = o;
            return o;
        });

        // ai_id, chat_type, content, image_ids, image_urls, report_type (seed dicts 举报原因 / 对话问题), reported_im_user_id
        s.route("ai/userReport", r -> {
            Store.User u = r.user();
            JsonObject a = ai(r, "ai_id");
            String type = r.need("report_type", "请选择举报原因");
            boolean known = false;
            JsonObject dicts = s.seed.getAsJsonObject("dicts");
            for (String d : new String[]{"举报原因", "对话问题"})
                if (dicts.has(d)) for (JsonElement e : dicts.getAsJsonArray(d))
                    for (String t : type.split(",")) known |= text(e.getAsJsonObject(), "code").equals(t.trim());
            if (!known) throw BackendServer.fail(400, "举报原因无效");
            JsonObject o = new JsonObject();
            o.addProperty("user_id", String.valueOf(u.id));
            o.addProperty("ai_id", text(a, "id"));
            o.addProperty("report_type", type);
            for (String k : new String[]{"chat_type", "content", "image_ids", "image_urls", "reported_im_user_id"})
                o.addProperty(k, r.text(k));
            reports.add(o);
            return new BackendServer.Reply(null, "举报成功");
        });
    }

    // ---- the stream ----

    private void send(HttpExchange ex, Req r) throws IOException {
        String content = r.text("content");
        JsonObject done = new JsonObject();
        String error = null, code = null, text = null;
        boolean drop;
        Chat c = null;
        synchronized (s) {
            Store.User u = s.store.userByToken(r.token());
            JsonObject a = s.store.ai(r.text("ai_id"));
            if (u == null) { code = "401"; error = "请先登录"; }
            else if (a == null) { code = "400"; error = "角色不存在"; }
            else if (chat(u, a).streaming) { code = "120012"; error = "回复中，请稍后再发"; }
            drop = u != null && dropNextStream.remove(u.id);
            if (error == null && !drop) {
                c = chat(u, a);
                JsonObject m = model(c.modelId);
                int left = freeLeft(u, m);
                int price = Integer.parseInt(text(m, "money"));
                if (left <= 0 && price > 0) {
                    try {
                        s.store.changeCredit(u, "credit2", -price, "对话消耗（" + text(m, "name") + "）");
                    } catch (ApiError e) {
                        code = "120023";
                        error = "爱心不足，请充值后再聊";
                    }
                } else if (left > 0) {
                    freeUsed.merge(u.id + ":" + text(m, "id"), 1, Integer::sum);
                }
                if (error == null) {
                    done = exchange(u, a, c, content);
                    done.getAsJsonObject("reply_data").addProperty("chat_free_num", price > 0 ? String.valueOf(freeLeft(u, m)) : "");
                    text = text(done.getAsJsonObject("reply_data"), "msg_content");
                    c.streaming = true;
                }
            }
        }
        if (drop) { // a test's fault: the stream is refused before any event
            BackendServer.send(ex, 503, "text/plain; charset=utf-8", "stream unavailable");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            if (error != null) {
                JsonObject e = new JsonObject();
                e.addProperty("code", code);
                e.addProperty("message", error);
                event(out, "error", e.toString());
                return;
            }
            int step = 4;
            for (int i = 0; i < text.length(); i += step) {
                event(out, "data", text.substring(i, Math.min(text.length(), i + step)));
                try { Thread.sleep(15); } catch (InterruptedException e) { break; }
            }
            event(out, "done", s.gson.toJson(done));
        } finally {
            if (c != null) synchronized (s) { c.streaming = false; }
        }
    }

    /** Stores the user's text (none: the character goes on) and the reply; {msg_data, reply_data}. */
    private JsonObject exchange(Store.User u, JsonObject a, Chat c, String content) {
        JsonObject msg = null;
        if (!content.isEmpty()) {
            msg = record(u, a, c, "user", "1", content);
            c.records.add(msg);
        }
        String text = replyText(u, a, c, content.isEmpty() ? userTextBefore(c, c.records.size()) : content, 0);
        JsonObject reply = record(u, a, c, "assistant", "2", text);
        c.records.add(reply);
        touch(u, a, text);
        JsonObject rd = reply.deepCopy();
        rd.addProperty("chat_model_id", c.modelId);
        JsonObject done = new JsonObject();
        done.add("msg_data", msg == null ? JsonNull.INSTANCE : msg);
        done.add("reply_data", rd);
        return done;
    }

    private static void event(OutputStream out, String type, String data) throws IOException {
        StringBuilder b = new StringBuilder("event: ").append(type).append('\n');
        for (String line : data.split("\n", -1)) b.append("data: ").append(line).append('\n');
        out.write(b.append('\n').toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    // ---- the model stand-in: a reply from the user's text, the character and the user's identity ----

    private String replyText(Store.User u, JsonObject a, Chat c, String userText, int variant) {
        List<String> traits = traits(a);
        String name = text(a, "nickname");
        String topic = cut(userText.trim(), 16);
        int n = Math.floorMod((userText + variant).hashCode(), 1 << 20);
        String trait = traits.get(n % traits.size());
        String me = who(u, c);
        if (topic.isEmpty())
            return "（" + name + "托着下巴）" + me + "，我们接着聊吧。我呀，" + trait + "，你呢？";
        boolean asks = topic.endsWith("？") || topic.endsWith("?") || topic.endsWith("吗");
        String[] openers = {"（" + name + "眨了眨眼）", "（" + name + "想了想）", "（" + name + "轻轻一笑）"};
        String opener = openers[(n / 7 + variant) % openers.length];
        return opener + me + (asks ? "，你问“" : "，你说“") + topic + "”，"
                + "作为" + trait + "的" + name + "，"
                + (variant % 2 == 0 ? "我想听你多说一点。" : "我也有同样的感觉。")
                + (c.memories.isEmpty() ? "" : "我还记得“" + cut(text(c.memories.get(c.memories.size() - 1), "content"), 10) + "”。");
    }

    /** Phrases of the character's settings / introduction ("喜欢下雪天" …). */
    private static List<String> traits(JsonObject a) {
        List<String> out = new ArrayList<>();
        for (String k : new String[]{"settings", "introduction"})
            for (String p : text(a, k).split("[，。,.!！？?；;\\s]+"))
                if (p.length() >= 2 && !out.contains(p)) out.add(p);
        if (out.isEmpty()) out.add("喜欢聊天");
        return out;
    }

    private static String who(Store.User u, Chat c) {
        return c.identity != null ? text(c.identity, "nickname") : u.nickname;
    }

    /** The text to read aloud: without the actions in brackets. */
    private static String plain(String text) { return text.replaceAll("（[^）]*）|\\([^)]*\\)", "").trim(); }

    private static String cut(String t, int n) { return t.length() <= n ? t : t.substring(0, n) + "…"; }

    // ---- records ----

    private JsonObject record(Store.User u, JsonObject a, Chat c, String role, String source, String text) {
        // strictly increasing seconds, so that the app's time order and time cursor hold
        c.lastTime = Math.max(System.currentTimeMillis() / 1000, c.lastTime + 1);
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(nextId++));
        m.addProperty("ai_id", text(a, "id"));
        m.addProperty("create_user_id", String.valueOf(u.id));
        m.addProperty("create_time", c.lastTime);
        m.addProperty("role", role);
        m.addProperty("source", source);
        m.addProperty("type", "1");
        m.addProperty("nickname", role.equals("user") ? who(u, c) : text(a, "nickname"));
        m.addProperty("click_content", "");
        setText(m, text);
        return m;
    }

    private static void setText(JsonObject m, String text) {
        m.addProperty("msg_content", text);
        m.addProperty("content", text);
        String read = plain(text);
        m.addProperty("read_content", read);
        m.addProperty("expected_read_time", String.valueOf(Math.max(1, read.length() / 4)));
    }

    /** The chat (made with the character's greeting on first use). */
    private Chat chat(Store.User u, JsonObject a) {
        Chat c = chats.get(u.id + ":" + text(a, "id"));
        if (c == null) {
            c = new Chat();
            c.modelId = defaultModel();
            chats.put(u.id + ":" + text(a, "id"), c);
            greet(u, a, c);
        }
        return c;
    }

    /** The introduction, the identity tip and the opening remark. */
    private void greet(Store.User u, JsonObject a, Chat c) {
        if (!text(a, "introduction").isEmpty()) c.records.add(record(u, a, c, "assistant", "3", text(a, "introduction")));
        JsonObject tip = record(u, a, c, "assistant", "6", "设置你在对话中的身份，" + text(a, "nickname") + "会这样称呼你");
        tip.addProperty("click_content", "设置身份");
        c.records.add(tip);
        if (!text(a, "open_remark").isEmpty()) c.records.add(record(u, a, c, "assistant", "2", text(a, "open_remark")));
    }

    /** The shared conversation entry the message lists read. */
    private void touch(Store.User u, JsonObject a, String text) {
        JsonObject conv = s.store.conversation(u, text(a, "id"));
        conv.addProperty("last_text", plain(text));
        conv.addProperty("last_time", System.currentTimeMillis() / 1000);
    }

    private static String userTextBefore(Chat c, int index) {
        for (int i = index - 1; i >= 0; i--)
            if ("user".equals(text(c.records.get(i), "role"))) return text(c.records.get(i), "msg_content");
        return "";
    }

    private static int indexOf(Chat c, String id) {
        for (int i = 0; i < c.records.size(); i++) if (text(c.records.get(i), "id").equals(id)) return i;
        return -1;
    }

    /** Removes the records from the message (keep = 0) or after it (keep = 1). */
    private Object cut(Req r, String aiId, String msgId, int keep) {
        Store.User u = r.user();
        JsonObject a = s.store.ai(aiId);
        if (a == null) throw BackendServer.fail(400, "角色不存在");
        Chat c = chat(u, a);
        int i = indexOf(c, msgId);
        if (i < 0) throw BackendServer.fail(400, "消息不存在");
        c.records.subList(i + keep, c.records.size()).clear();
        JsonObject last = c.records.isEmpty() ? null : c.records.get(c.records.size() - 1);
        touch(u, a, last == null ? "" : text(last, "msg_content"));
        return new BackendServer.Reply(null, keep == 0 ? "已撤回" : "已回溯");
    }

    private Object addMemory(Req r, String aiId, String content) {
        Store.User u = r.user();
        JsonObject a = s.store.ai(aiId);
        if (a == null) throw BackendServer.fail(400, "角色不存在");
        Chat c = chat(u, a);
        if (c.memories.size() >= s.module(WalletModule.class).memorySlots(u, aiId)) throw BackendServer.fail(1022, "记忆槽已满");
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(nextId++));
        m.addProperty("content", content);
        m.addProperty("create_time", System.currentTimeMillis() / 1000);
        c.memories.add(m);
        return new BackendServer.Reply(null, "已添加到记忆");
    }

    // ---- chat models ----

    private String defaultModel() {
        return text(s.seed.getAsJsonObject("chatModels").getAsJsonArray("first_level").get(0).getAsJsonObject(), "id");
    }

    private JsonObject model(String id) {
        JsonObject levels = s.seed.getAsJsonObject("chatModels");
        for (String level : levels.keySet())
            for (JsonElement e : levels.getAsJsonArray(level))
                if (text(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private int freeLeft(Store.User u, JsonObject m) {
        return Math.max(0, Integer.parseInt(text(m, "free_num")) - freeUsed.getOrDefault(u.id + ":" + text(m, "id"), 0));
    }

    private JsonObject ai(Req r, String key) {
        JsonObject a = s.store.ai(r.need(key, "参数错误"));
        if (a == null) throw BackendServer.fail(400, "角色不存在");
        return a;
    }


    // ---- test hooks (called through BackendServer) ----

    List<String> texts(String email, String aiId) {
        Store.User u = s.store.userByEmail(email);
        Chat c = u == null ? null : chats.get(u.id + ":" + aiId);
        List<String> out = new ArrayList<>();
        if (c != null) for (JsonObject m : c.records) out.add(text(m, "role") + ":" + text(m, "msg_content"));
        return out;
    }

    void useModel(String email, String aiId, String modelId, int freeLeft) {
        Store.User u = s.store.userByEmail(email);
        chat(u, s.store.ai(aiId)).modelId = modelId;
        freeUsed.put(u.id + ":" + modelId, Integer.parseInt(text(model(modelId), "free_num")) - freeLeft);
    }

    void say(String email, String aiId, String text) {
        Store.User u = s.store.userByEmail(email);
        exchange(u, s.store.ai(aiId), chat(u, s.store.ai(aiId)), text);
    }

    void dropNextStream(String email) { dropNextStream.add(s.store.userByEmail(email).id); }

    String chatModel(String email, String aiId) {
        Store.User u = s.store.userByEmail(email);
        Chat c = chats.get(u.id + ":" + aiId);
        return c == null ? null : c.modelId;
    }

    JsonObject identity(String email, String aiId) {
        Chat c = chats.get(s.store.userByEmail(email).id + ":" + aiId);
        return c == null ? null : c.identity;
    }

    int memoryCount(String email, String aiId) {
        Chat c = chats.get(s.store.userByEmail(email).id + ":" + aiId);
        return c == null ? 0 : c.memories.size();
    }
}
