// Backend stand-in (test/dev only): the state held in memory (accounts, tokens, emailed codes, versions).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Guarded by the server's lock: handlers run inside it, raw handlers must synchronize on the server. */
public final class Store {
    /** One account. Fields are plain state; user/info builds its object from them. */
    public static final class User {
        public final long id;
        public final String email;
        public final String inviteCode;
        public final long createdAt = System.currentTimeMillis();
        public String nickname;
        public String avatar = "";
        public String signature = "";
        public String phone = "";
        public String password = "";
        public String userSig;
        public String teenPassword = "";
        public int isMember;
        public int userModel;
        public int authStatus;
        public String autoVoiceStatus = "0";
        public String chatModelName = "";
        public String chatModelShortName = "";
        /** Credits as the app reads them: credit (permanent), credit2 (love), credit3 (banknotes). */
        public long credit;
        public long credit2;
        public long credit3;
        /** The invite code this user entered ("" if none) and its owner's id (0 if none). */
        public String enteredCode = "";
        public long inviterId;
        /** Fields other modules add to user/info (they override the base fields). */
        public final JsonObject extra = new JsonObject();

        User(long id, String email, String inviteCode, String userSig) {
            this.id = id;
            this.email = email;
            this.inviteCode = inviteCode;
            this.userSig = userSig;
            this.nickname = "用户" + id;
        }
    }

    /** A code "emailed" for login. */
    public static final class EmailCode {
        public final String code;
        public long expiresAt;
        public int wrongTries;

        EmailCode(String code, long expiresAt) { this.code = code; this.expiresAt = expiresAt; }
    }

    static final long CODE_TTL_MS = 10 * 60 * 1000L;
    static final int CODE_MAX_WRONG = 5;
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<String, Long> tokens = new LinkedHashMap<>();
    public final Map<String, EmailCode> codes = new LinkedHashMap<>();
    public JsonObject latestVersion;
    /**
     * AI characters by id, shared by every module (feed, chat, create, comments). Each object holds the
     * fields that AiInfoApi.Bean reads, with "create_user" the author's user id; per-user fields
     * (is_follow …) are added when a module answers.
     */
    public final Map<String, JsonObject> ais = new LinkedHashMap<>();
    /** Follows by user id: targets as "user:ID" or "ai:ID". */
    public final Map<Long, Set<String>> follows = new LinkedHashMap<>();
    private long nextAiId = 1;
    /**
     * Each user's conversations by character id, as JsonObjects {ai_id, last_text, last_time (s), top}:
     * the chat module updates them on every message, the message lists read them.
     */
    public final Map<Long, Map<String, JsonObject>> conversations = new LinkedHashMap<>();
    /** Every change of a user's credits, oldest first: {id, user_id, type, num, remark, create_time}. */
    public final java.util.List<JsonObject> creditRecords = new java.util.ArrayList<>();
    private long nextRecordId = 1;
    /** Uploaded files by id (read without the lock by the uploads/ route). */
    public final Map<String, Stored> uploads = new java.util.concurrent.ConcurrentHashMap<>();
    public record Stored(byte[] bytes, String type) {}
    private final JsonObject seed;
    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 10001;

    Store(JsonObject seed) {
        this.seed = seed;
        this.latestVersion = seed.has("version") ? seed.getAsJsonObject("version").deepCopy() : new JsonObject();
        // operator's creators (accounts nobody logs into) and their characters
        if (seed.has("creators")) for (JsonElement e : seed.getAsJsonArray("creators")) {
            JsonObject c = e.getAsJsonObject();
            User u = createUser(c.get("email").getAsString());
            u.nickname = c.get("nickname").getAsString();
            if (c.has("avatar")) u.avatar = c.get("avatar").getAsString();
            if (c.has("signature")) u.signature = c.get("signature").getAsString();
        }
        if (seed.has("ais")) for (JsonElement e : seed.getAsJsonArray("ais")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            User author = userByEmail(a.remove("author").getAsString());
            newAi(author, a);
        }
    }

    /** Adds a character by this author with these fields (id, author and counts are filled in). */
    public JsonObject newAi(User author, JsonObject fields) {
        JsonObject a = fields.deepCopy();
        String id = String.valueOf(nextAiId++);
        a.addProperty("id", id);
        a.addProperty("code", "AI" + id);
        a.addProperty("create_user", String.valueOf(author.id));
        a.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        for (String k : new String[]{"chat_use_num", "comment_num", "follow_num", "voice_use_num"})
            if (!a.has(k)) a.addProperty(k, "0");
        if (!a.has("status")) a.addProperty("status", "1");
        ais.put(id, a);
        return a;
    }

    /** Keeps an uploaded file; returns {id, url, base64} as UpdateImageApi.Bean reads it. */
    public JsonObject upload(BackendServer s, byte[] bytes, String type) {
        String id = randomHex(8) + (type != null && type.contains("png") ? ".png" : ".jpg");
        uploads.put(id, new Stored(bytes, type == null ? "image/jpeg" : type));
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("url", s.host() + "uploads/" + id);
        o.addProperty("base64", java.util.Base64.getEncoder().encodeToString(bytes));
        return o;
    }

    /** This user's conversation with the character (made on first use). */
    public JsonObject conversation(User u, String aiId) {
        return conversations.computeIfAbsent(u.id, k -> new LinkedHashMap<>()).computeIfAbsent(aiId, k -> {
            JsonObject c = new JsonObject();
            c.addProperty("ai_id", aiId);
            c.addProperty("last_text", "");
            c.addProperty("last_time", System.currentTimeMillis() / 1000);
            c.addProperty("top", 0);
            return c;
        });
    }

    /**
     * Changes one balance ("credit", "credit2" or "credit3") by delta and records it; a refusal
     * (400 "余额不足") when it would go below zero.
     */
    public JsonObject changeCredit(User u, String type, long delta, String remark) {
        long now = switch (type) { case "credit" -> u.credit; case "credit2" -> u.credit2; case "credit3" -> u.credit3;
            default -> throw new IllegalArgumentException(type); } + delta;
        if (now < 0) throw BackendServer.fail(400, "余额不足");
        switch (type) { case "credit" -> u.credit = now; case "credit2" -> u.credit2 = now; default -> u.credit3 = now; }
        JsonObject r = new JsonObject();
        r.addProperty("id", String.valueOf(nextRecordId++));
        r.addProperty("user_id", String.valueOf(u.id));
        r.addProperty("type", type);
        r.addProperty("num", String.valueOf(delta));
        r.addProperty("remark", remark);
        r.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        creditRecords.add(r);
        return r;
    }

    public JsonObject ai(String id) { return id == null ? null : ais.get(id); }

    public boolean isFollowing(User u, String kind, String id) {
        Set<String> f = follows.get(u.id);
        return f != null && f.contains(kind + ":" + id);
    }

    /** Follows or unfollows; returns false when nothing changed. */
    public boolean setFollow(User u, String kind, String id, boolean on) {
        Set<String> f = follows.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
        return on ? f.add(kind + ":" + id) : f.remove(kind + ":" + id);
    }

    /** How many users follow this target. */
    public int followerCount(String kind, String id) {
        int n = 0;
        for (Set<String> f : follows.values()) if (f.contains(kind + ":" + id)) n++;
        return n;
    }

    /** How many targets of this kind the user follows. */
    public int followingCount(User u, String kind) {
        Set<String> f = follows.get(u.id);
        int n = 0;
        if (f != null) for (String t : f) if (t.startsWith(kind + ":")) n++;
        return n;
    }

    /** A field of a JSON object as text; "" when absent, null or not a plain value. */
    public static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    public static String normEmail(String email) { return email == null ? "" : email.trim().toLowerCase(Locale.ROOT); }

    public User userByEmail(String email) {
        String e = normEmail(email);
        for (User u : users.values()) if (u.email.equals(e)) return u;
        return null;
    }

    public User userByToken(String token) {
        Long id = token == null || token.isEmpty() ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    public User userByInviteCode(String code) {
        for (User u : users.values()) if (u.inviteCode.equalsIgnoreCase(code)) return u;
        return null;
    }

    public User createUser(String email) {
        String code;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) b.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            code = b.toString();
        } while (userByInviteCode(code) != null);
        User u = new User(nextUserId++, normEmail(email), code, randomHex(16));
        users.put(u.id, u);
        return u;
    }

    public String issueToken(User u) {
        String t = randomHex(20);
        tokens.put(t, u.id);
        return t;
    }

    /** Deletes the account, its tokens and its pending code. */
    public void removeUser(User u) {
        users.remove(u.id);
        tokens.values().removeIf(id -> id == u.id);
        codes.remove(u.email);
    }

    /** A new 6-digit code for this address, replacing any pending one. */
    public String newEmailCode(String email) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(normEmail(email), new EmailCode(code, System.currentTimeMillis() + CODE_TTL_MS));
        return code;
    }

    public int invitedCount(User u) {
        int n = 0;
        for (User o : users.values()) if (o.inviterId == u.id) n++;
        return n;
    }

    /** Love (credit2) given to both sides of an accepted invite code. */
    public int inviteReward() { return seedInt("invite", "reward_love_num", 0); }

    public String seedText(String group, String key, String def) {
        JsonElement e = seed.has(group) && seed.get(group).isJsonObject() ? seed.getAsJsonObject(group).get(key) : null;
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    public int seedInt(String group, String key, int def) {
        try { return Integer.parseInt(seedText(group, key, String.valueOf(def))); } catch (NumberFormatException e) { return def; }
    }

    public String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
