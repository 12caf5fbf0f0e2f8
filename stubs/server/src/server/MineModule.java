// Backend stand-in (test/dev only): the mine area — fans and follows of users, daily sign-in, feedback.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class MineModule implements Module {
    /** Feedback longer than this is refused (the app cuts its input there). */
    static final int FEEDBACK_MAX = 200;

    /** Signed days ("yyyy-MM-dd") per user id. */
    private final Map<Long, Set<String>> signDays = new LinkedHashMap<>();
    /** Feedback as received: {id, user_id, content, contact, images: [urls], image_ids: [ids], create_time}. */
    private final List<JsonObject> feedbacks = new ArrayList<>();

    @Override public void register(BackendServer s) {
        Store st = s.store;

        // page, page_size -> {list: [user row], total}: the users who follow me, follow_status = I follow them back
        s.route("user/myFans", r -> {
            Store.User me = r.user();
            List<Store.User> fans = new ArrayList<>();
            for (Store.User u : st.users.values()) if (st.isFollowing(u, "user", String.valueOf(me.id))) fans.add(u);
            Collections.reverse(fans);
            return page(s, r, me, fans);
        });

        // page, page_size -> {list: [user row], total}: the users I follow, latest first
        s.route("user/myFollow", r -> {
            Store.User me = r.user();
            List<Store.User> followed = new ArrayList<>();
            for (String t : st.follows.getOrDefault(me.id, Set.of())) {
                Store.User u = t.startsWith("user:") ? st.users.get(AiModule.parseId(t.substring(5))) : null;
                if (u != null) followed.add(u);
            }
            Collections.reverse(followed);
            return page(s, r, me, followed);
        });

        // (GET) -> {able_sign (1 = not signed today), get_num (the daily reward), data: [this month's signed days]}
        s.route("sign/date", r -> {
            Store.User me = r.user();
            String month = LocalDate.now().toString().substring(0, 8);
            JsonArray days = new JsonArray();
            for (String d : signDays.getOrDefault(me.id, Set.of())) if (d.startsWith(month)) days.add(d);
            JsonObject o = new JsonObject();
            o.addProperty("able_sign", signedToday(me) ? 0 : 1);
            o.addProperty("get_num", String.valueOf(reward(st)));
            o.add("data", days);
            return o;
        });

        // -> null; once a day, the reward goes to the love balance (credit2)
        s.route("sign/signIn", r -> {
            Store.User me = r.user();
            if (signedToday(me)) throw BackendServer.fail(400, "今天已经签到过了");
            signDays.computeIfAbsent(me.id, k -> new TreeSet<>()).add(LocalDate.now().toString());
            st.changeCredit(me, "credit2", reward(st), "每日签到");
            return new BackendServer.Reply(null, "签到成功");
        });

        // content, contact, images, image_ids (comma-joined, uploaded before) -> null
        s.route("user/feedback", r -> {
            Store.User me = r.user();
            String content = r.need("content", "请输入反馈内容");
            if (content.length() > FEEDBACK_MAX) throw BackendServer.fail(400, "反馈内容不能超过" + FEEDBACK_MAX + "字");
            JsonArray ids = new JsonArray(), urls = new JsonArray();
            for (String id : r.text("image_ids").split(",")) {
                if (id.isBlank()) continue;
                if (!st.uploads.containsKey(id.trim())) throw BackendServer.fail(400, "图片不存在");
                ids.add(id.trim());
                urls.add(s.host() + "uploads/" + id.trim());
            }
            JsonObject f = new JsonObject();
            f.addProperty("id", String.valueOf(feedbacks.size() + 1));
            f.addProperty("user_id", String.valueOf(me.id));
            f.addProperty("content", content);
            f.addProperty("contact", r.text("contact"));
            f.add("images", urls);
            f.add("image_ids", ids);
            f.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
            feedbacks.add(f);
            return new BackendServer.Reply(null, "提交成功");
        });
    }

    private boolean signedToday(Store.User u) {
        return signDays.getOrDefault(u.id, Set.of()).contains(LocalDate.now().toString());
    }

    /** The daily sign-in reward: seed "sign".reward_num. */
    private static int reward(Store st) { return st.seedInt("sign", "reward_num", 0); }

    private static JsonObject page(BackendServer s, Req r, Store.User me, List<Store.User> users) {
        JsonArray list = new JsonArray();
        for (Store.User u : r.page(users, 20)) {
            JsonObject info = s.userInfoJson(u);
            JsonObject o = new JsonObject();
            o.addProperty("user_id", String.valueOf(u.id));
            o.addProperty("avatar", info.get("avatar").getAsString());
            o.addProperty("nickname", u.nickname);
            o.add("fans_num", info.get("fans_num"));
            o.add("follow_num", info.get("follow_num"));
            o.addProperty("follow_status", s.store.isFollowing(me, "user", String.valueOf(u.id)) ? 1 : 0);
            list.add(o);
        }
        return Req.paged("list", list, users.size());
    }

    // ---- test hooks (same JVM) ----

    /** Makes one account (created if new) follow or unfollow another. */
    public static void follow(BackendServer s, String fromEmail, String toEmail, boolean on) {
        synchronized (s) {
            Store.User from = user(s, fromEmail), to = user(s, toEmail);
            s.store.setFollow(from, "user", String.valueOf(to.id), on);
        }
    }

    public static boolean follows(BackendServer s, String fromEmail, String toEmail) {
        synchronized (s) {
            Store.User from = s.store.userByEmail(fromEmail), to = s.store.userByEmail(toEmail);
            return from != null && to != null && s.store.isFollowing(from, "user", String.valueOf(to.id));
        }
    }

    /** The days this account signed in on ("yyyy-MM-dd"). */
    public static List<String> signDays(BackendServer s, String email) {
        synchronized (s) {
            Store.User u = s.store.userByEmail(email);
            return u == null ? List.of() : new ArrayList<>(s.module(MineModule.class).signDays.getOrDefault(u.id, Set.of()));
        }
    }

    /** The feedback this account sent, oldest first. */
    public static List<JsonObject> feedbacks(BackendServer s, String email) {
        synchronized (s) {
            Store.User u = s.store.userByEmail(email);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : s.module(MineModule.class).feedbacks)
                if (u != null && f.get("user_id").getAsString().equals(String.valueOf(u.id))) out.add(f.deepCopy());
            return out;
        }
    }

    private static Store.User user(BackendServer s, String email) {
        Store.User u = s.store.userByEmail(email);
        return u != null ? u : s.store.createUser(email);
    }
}
