// Backend stand-in (test/dev only): wallet — recharge packages, pay types, orders, feature purchases, banknotes, records.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders are paid only by the balance pay type (1), which takes the package's price from the user's
 * "credit" balance. Every other pay type leaves the order unpaid: this stand-in reaches no payer, and a
 * Google Play notice is refused because no purchase token can be verified here. Only a test's own call
 * ({@link BackendServer#markOrderPaid}) marks such an order paid. Every balance change goes through
 * {@link Store#changeCredit}.
 */
final class WalletModule implements Module {
    /** A recharge order: status "0" unpaid, "1" paid. */
    static final class Order {
        final String sn;
        final long userId;
        final String kind;
        final JsonObject pkg;
        final int payType;
        String status = "0";

        Order(String sn, long userId, String kind, JsonObject pkg, int payType) {
            this.sn = sn; this.userId = userId; this.kind = kind; this.pkg = pkg; this.payType = payType;
        }
    }

    private static final List<Integer> PAGE_TYPES = List.of(12, 13, 41, 42, 43, 51);
    private BackendServer s;
    private Store st;
    final Map<String, Order> orders = new LinkedHashMap<>();
    /** Time-limited love (credit2) by user: {left, expires at (ms)}, oldest first. */
    private final Map<Long, List<long[]>> tempGrants = new LinkedHashMap<>();
    /** What users hold of the features bought with coins: "type:user[:ai]" -> amount. */
    private final Map<String, Long> held = new LinkedHashMap<>();
    private final Map<Long, Long> memberEnd = new LinkedHashMap<>();
    private long nextOrder = 1;

    @Override public void register(BackendServer s) {
        this.s = s;
        this.st = s.store;

        // -> balances, packages and membership as the wallet shows them
        s.route("user_recharge/categoryInfo", r -> categoryInfo(r.user()));
        s.route("user_recharge/payType", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : seedArray("pay_types")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                t.addProperty("icon", s.withHost(t.get("icon").getAsString()));
                a.add(t);
            }
            return a;
        });
        // category_id, pay_type (JSON) -> the order with what its pay type needs
        s.route("user_recharge/rechargeLove", r -> order(r, "love"));
        s.route("user_recharge/rechargeVip", r -> order(r, "vip"));
        s.route("user_recharge/rechargeFreeChatCard", r -> order(r, "card"));
        // order_sn -> {status}
        s.route("user_recharge/orderDetail", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("status", ownOrder(r.user(), r.need("order_sn", "参数错误")).status);
            return o;
        });
        // order_no, merchant_id, purchase_token -> refused: no purchase token can be verified here
        s.route("user_recharge/googlePayNotify", r -> {
            ownOrder(r.user(), r.need("order_no", "参数错误"));
            r.need("purchase_token", "参数错误");
            throw BackendServer.fail(400, "购买凭证校验失败");
        });
        // The pay page only names the order, with every character but letters and digits stripped
        // from the number, and says payment is not possible here. Unlike a real pay page, it has
        // no payment form, so opening it never changes the order's status.
        s.raw("pay/page", (ex, r) -> BackendServer.send(ex, 200, "text/html; charset=utf-8",
                "<html><body><p>订单 " + r.text("order_sn").replaceAll("[^0-9A-Za-z]", "") + " 待支付</p><p>此环境无法付款。</p></body></html>"));

        // feature purchases with coins (credit2): type -> categories; then the buys
        // memory bought for the character, for the character's views (the memory limit: the operator's base plus what was bought)
        s.addAiViewHook((u, o) -> {
            o.addProperty("memory_total_slot", String.valueOf(memorySlots(u, o.get("id").getAsString())));
            o.addProperty("memory_num_limit", String.valueOf(rule("memory_num_base", 0) + held.getOrDefault("15:" + u.id, 0L)));
            String perm = held.getOrDefault("9:" + u.id + ":" + o.get("id").getAsString(), 0L) > 0 ? "1" : "0";
            o.addProperty("memory_perm_bought", perm);
            o.addProperty("memory_perm_status", perm);
        });
        s.route("user_recharge/category", r -> category(r.user(), r.need("type", "参数错误")));
        s.route("user_recharge/openAutoVoice", r -> { buy(r, "7", false, 1); r.user().autoVoiceStatus = "1"; return bought(); });
        s.route("user_recharge/buyImgSendNumber", r -> { buy(r, "8", false, 1); return bought(); });
        s.route("user_recharge/buyPermanentMemory", r -> { buy(r, "9", true, 1); return bought(); });
        s.route("user_recharge/buyAiVideo", r -> { buy(r, "14", true, 1); return bought(); });
        s.route("user_recharge/buyMemorySlot", r -> {
            buy(r, "10", true, 1);
            JsonObject o = new JsonObject();
            o.addProperty("slot_num", String.valueOf(memorySlots(r.user(), r.text("ai_id"))));
            return new BackendServer.Reply(o, "购买成功");
        });
        // category_id, num (whole steps of the category's num), product_id
        s.route("user_recharge/buyMemoryNum", r -> {
            JsonObject c = categoryOf("15", r.need("category_id", "参数错误"));
            long step = c.get("num").getAsLong();
            long num = longOf(r.need("num", "请选择数量"));
            if (num <= 0 || num % step != 0) throw BackendServer.fail(400, "数量错误");
            buy(r, "15", false, num / step);
            return bought();
        });

        s.route("user/creditRecords", r -> records(r, r.text("type").isEmpty() ? "2" : r.text("type")));
        s.route("user/banknoteRecords", r -> records(r, "3"));

        // num -> {balance}: banknotes to love, less the operator's fee
        s.route("banknote/exchange", r -> {
            Store.User u = r.user();
            long num = positive(r);
            if (num > u.credit3) throw BackendServer.fail(400, "纸币不足");
            st.changeCredit(u, "credit3", -num, "兑换爱心");
            long fee = num * rule("banknote_exchange_fee_percent", 0) / 100;
            if (num - fee > 0) st.changeCredit(u, "credit2", num - fee, "纸币兑换").addProperty("content", "纸币 " + num + "，手续费 " + fee);
            return balance(u);
        });
        // uid (the code users show, or the id) -> {avatar, nickname, uid, user_id}
        s.route("banknote/queryUser", r -> {
            Store.User me = r.user();
            Store.User to = byUid(r.need("uid", "请输入好友UID"));
            if (to == null || to == me) throw BackendServer.fail(400, to == null ? "用户不存在" : "不能赠送给自己");
            JsonObject o = relUser(to);
            o.addProperty("user_id", String.valueOf(to.id));
            return o;
        });
        // num, to_user_id -> {balance}
        s.route("banknote/transfer", r -> {
            Store.User me = r.user();
            long num = positive(r);
            long min = rule("banknote_transfer_min", 1);
            if (num < min) throw BackendServer.fail(400, "最少赠送" + min);
            Store.User to = st.users.get(AiModule.parseId(r.need("to_user_id", "请输入好友UID")));
            if (to == null || to == me) throw BackendServer.fail(400, to == null ? "用户不存在" : "不能赠送给自己");
            if (num > me.credit3) throw BackendServer.fail(400, "纸币不足");
            st.changeCredit(me, "credit3", -num, "赠送好友").add("rel_user", relUser(to));
            st.changeCredit(to, "credit3", num, "好友赠送").add("rel_user", relUser(me));
            return balance(me);
        });
    }

    // ---- orders ----

    private Object order(Req r, String kind) {
        Store.User u = r.user();
        String id = r.need("category_id", "请选择套餐");
        JsonObject pkg = null;
        for (JsonElement e : packages(kind)) if (e.getAsJsonObject().get("id").getAsString().equals(id)) pkg = e.getAsJsonObject();
        if (pkg == null) throw BackendServer.fail(400, "套餐不存在");
        int payType = r.intOr("pay_type", -1);
        boolean known = false;
        for (JsonElement e : seedArray("pay_types")) known |= e.getAsJsonObject().get("id").getAsInt() == payType;
        if (!known) throw BackendServer.fail(400, "不支持的支付方式");
        if (payType == 1) st.changeCredit(u, "credit", -pkg.get("pay_price").getAsLong(), "余额支付：" + pkg.get("title").getAsString());
        Order o = new Order(String.format("R%d%06d", System.currentTimeMillis() / 1000, nextOrder++), u.id, kind, pkg, payType);
        orders.put(o.sn, o);
        if (payType == 1) fulfil(o);

        JsonObject b = new JsonObject();
        // In this stub every field a payment app would need to start a payment is sent empty,
        // unlike the real service, which fills them for the payer it reaches. Only the page link
        // and pay_info set below carry values.
        for (String k : new String[]{"alipay_order_str", "appId", "nonceStr", "package", "partnerId", "prepayId", "sign",
                "pay_url", "pay_info", "google_play_product_id"}) b.addProperty(k, "");
        b.addProperty("order_sn", o.sn);
        b.addProperty("pay_type", String.valueOf(payType));
        b.addProperty("pay_time", payType == 1 ? String.valueOf(System.currentTimeMillis() / 1000) : "");
        b.addProperty("success_tips", "充值成功，获得" + pkg.get("show_title").getAsString());
        String page = s.host() + "pay/page?order_sn=" + o.sn;
        if (PAGE_TYPES.contains(payType)) b.addProperty("pay_url", page);
        if (payType == 22) b.addProperty("pay_info", page);
        // This pay_info is random hex shaped like a client secret, and no payment service issued
        // it. A client cannot complete a payment with it, unlike with the value the real service
        // returns.
        if (payType == 23 || payType == 24) b.addProperty("pay_info", "pi_" + st.randomHex(12) + "_secret_" + st.randomHex(12));
        if (payType == 32) b.addProperty("google_play_product_id", pkg.has("product_id") ? pkg.get("product_id").getAsString() : "");
        return b;
    }

    private Order ownOrder(Store.User u, String sn) {
        Order o = orders.get(sn);
        if (o == null || o.userId != u.id) throw BackendServer.fail(400, "订单不存在");
        return o;
    }

    /** Marks the order paid and gives its package (once). */
    void fulfil(Order o) {
        if (!o.status.equals("0")) return;
        o.status = "1";
        Store.User u = st.users.get(o.userId);
        String title = o.pkg.get("title").getAsString();
        switch (o.kind) {
            case "love" -> {
                st.changeCredit(u, "credit2", o.pkg.get("actual_num").getAsLong(), "充值：" + title);
                long extra = o.pkg.has("extra") ? longOf(o.pkg.get("extra").getAsString()) : 0;
                if (extra > 0) {
                    st.changeCredit(u, "credit2", extra, "充值赠送（限时）");
                    tempGrants.computeIfAbsent(u.id, k -> new ArrayList<>()).add(new long[]{extra,
                            System.currentTimeMillis() + rule("temp_credit_days", 7) * 86_400_000L});
                }
            }
            case "vip" -> {
                u.isMember = 1;
                long from = Math.max(System.currentTimeMillis(), memberEnd.getOrDefault(u.id, 0L));
                memberEnd.put(u.id, from + o.pkg.get("actual_num").getAsLong() * 86_400_000L);
            }
            default -> held.merge("card:" + u.id, o.pkg.get("actual_num").getAsLong(), Long::sum);
        }
    }

    private JsonObject categoryInfo(Store.User u) {
        expire(u);
        JsonObject o = new JsonObject();
        long temp = temp(u);
        o.addProperty("credit2", String.valueOf(u.credit2));
        o.addProperty("temp_credit2", String.valueOf(temp));
        o.addProperty("perm_credit2", String.valueOf(u.credit2 - temp));
        long end = memberEnd.getOrDefault(u.id, 0L);
        o.addProperty("is_member", end > 0 ? 1 : 0);
        o.addProperty("is_member_expired", end > 0 && end < System.currentTimeMillis() ? 1 : 0);
        o.addProperty("member_end_time", end > 0 ? time(end / 1000) : "");
        o.addProperty("is_free_card", held.containsKey("card:" + u.id) ? 1 : 0);
        boolean first = orders.values().stream().noneMatch(x -> x.userId == u.id && x.status.equals("1"));
        for (String kind : new String[]{"member", "recharge", "card"}) {
            JsonArray a = new JsonArray();
            for (JsonElement e : packages(kind.equals("member") ? "vip" : kind.equals("recharge") ? "love" : "card")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                if (kind.equals("recharge")) p.addProperty("is_first_charge", first ? 1 : 0);
                a.add(p);
            }
            o.add(kind + "_package", a);
        }
        return o;
    }

    // ---- coins (credit2) ----

    private Object category(Store.User u, String type) {
        JsonArray a = new JsonArray();
        for (JsonElement e : features(type)) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("total", String.valueOf(held.getOrDefault(type + ":" + u.id, 0L)));
            c.addProperty("balance", String.valueOf(u.credit2));
            a.add(c);
        }
        return a;
    }

    /** Memory slots of this user's chat with the character: the operator's base plus those bought. */
    long memorySlots(Store.User u, String aiId) {
        return rule("memory_slot_base", 0) + held.getOrDefault("10:" + u.id + ":" + aiId, 0L);
    }

    /** Takes steps × the category's price from credit2 and adds steps × its quantity. */
    private void buy(Req r, String type, boolean perAi, long steps) {
        Store.User u = r.user();
        JsonObject c = categoryOf(type, r.need("category_id", "参数错误"));
        String aiId = perAi ? r.need("ai_id", "参数错误") : null;
        if (perAi && st.ai(aiId) == null) throw BackendServer.fail(400, "角色不存在");
        long price = c.get("price").getAsLong() * steps;
        expire(u);
        st.changeCredit(u, "credit2", -price, "购买" + c.get("title").getAsString());
        // time-limited love is spent first
        long rest = price;
        for (long[] g : tempGrants.getOrDefault(u.id, List.of())) { long t = Math.min(rest, g[0]); g[0] -= t; rest -= t; }
        long gain = (c.has("quantity") ? c.get("quantity").getAsLong() : c.get("num").getAsLong()) * steps;
        held.merge(type + ":" + u.id, gain, Long::sum);
        String key = type + ":" + u.id + (perAi ? ":" + aiId : "");
        if (perAi) held.merge(key, gain, Long::sum);
    }

    private JsonObject categoryOf(String type, String id) {
        for (JsonElement e : features(type)) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        throw BackendServer.fail(400, "商品不存在");
    }

    private static BackendServer.Reply bought() { return new BackendServer.Reply(null, "购买成功"); }

    /** Time-limited love still held (never more than the balance). */
    private long temp(Store.User u) {
        long t = 0;
        for (long[] g : tempGrants.getOrDefault(u.id, List.of())) t += g[0];
        return Math.min(t, u.credit2);
    }

    /** Takes away time-limited love whose time is up, as an "expired" record. */
    private void expire(Store.User u) {
        List<long[]> grants = tempGrants.get(u.id);
        if (grants == null) return;
        long now = System.currentTimeMillis();
        for (long[] g : grants) {
            long left = Math.min(g[0], u.credit2);
            if (g[1] <= now && left > 0) st.changeCredit(u, "credit2", -left, "限时爱心过期").addProperty("expired", true);
            if (g[1] <= now) g[0] = 0;
        }
        grants.removeIf(g -> g[0] == 0);
    }

    // ---- records and banknotes ----

    /** type "2" love, "3" banknotes; from "0" all, "1" income, "2" spending, "3" expired; newest first. */
    private Object records(Req r, String type) {
        Store.User u = r.user();
        expire(u);
        String balance = type.equals("3") ? "credit3" : "credit2";
        String from = r.text("from");
        List<JsonObject> list = new ArrayList<>();
        for (int i = st.creditRecords.size() - 1; i >= 0; i--) {
            JsonObject rec = st.creditRecords.get(i);
            if (!rec.get("user_id").getAsString().equals(String.valueOf(u.id)) || !rec.get("type").getAsString().equals(balance)) continue;
            long num = rec.get("num").getAsLong();
            int kind = rec.has("expired") ? 3 : num >= 0 ? 1 : 2;
            if (!from.isEmpty() && !from.equals("0") && !from.equals(String.valueOf(kind))) continue;
            JsonObject d = new JsonObject();
            d.addProperty("title", rec.get("remark").getAsString());
            d.addProperty("content", rec.has("content") ? rec.get("content").getAsString() : "");
            d.addProperty("time", time(rec.get("create_time").getAsLong()));
            d.addProperty("num", String.valueOf(num));
            d.addProperty("type", kind);
            d.add("rel_user", rec.has("rel_user") ? rec.get("rel_user") : JsonNull.INSTANCE);
            list.add(d);
        }
        JsonArray a = new JsonArray();
        for (JsonObject e : r.page(list, 10)) a.add(e);
        return Req.paged("records", a, list.size());
    }

    private JsonObject relUser(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("avatar", s.userInfoJson(u).get("avatar").getAsString());
        o.addProperty("nickname", u.nickname);
        o.addProperty("uid", u.inviteCode);
        return o;
    }

    private Store.User byUid(String uid) {
        Store.User u = st.userByInviteCode(uid);
        return u != null ? u : st.users.get(AiModule.parseId(uid));
    }

    private static JsonObject balance(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("balance", String.valueOf(u.credit3));
        return o;
    }

    private static long positive(Req r) {
        long n = longOf(r.need("num", "请输入数量"));
        if (n <= 0) throw BackendServer.fail(400, "请输入数量");
        return n;
    }

    private static long longOf(String s) {
        try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { return -1; }
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    // ---- operator data (seed.json) ----

    private JsonArray seedArray(String key) {
        return s.seed.has(key) ? s.seed.getAsJsonArray(key) : new JsonArray();
    }

    private JsonArray packages(String kind) {
        JsonObject p = s.seed.has("recharge_packages") ? s.seed.getAsJsonObject("recharge_packages") : new JsonObject();
        return p.has(kind) ? p.getAsJsonArray(kind) : new JsonArray();
    }

    private JsonArray features(String type) {
        JsonObject p = s.seed.has("feature_categories") ? s.seed.getAsJsonObject("feature_categories") : new JsonObject();
        return p.has(type) ? p.getAsJsonArray(type) : new JsonArray();
    }

    private long rule(String key, long def) {
        JsonObject p = s.seed.has("wallet_rules") ? s.seed.getAsJsonObject("wallet_rules") : new JsonObject();
        return p.has(key) ? p.get(key).getAsLong() : def;
    }
}
