// Backend stand-in (test/dev only): the HTTP server, its route table and the test hooks.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

/**
 * Answers the app's requests from state held in memory. Every answer is HTTP 200 with
 * {"code":int,"message":text,"data":any}; code 200 is success, any other code a refusal.
 * Unknown paths answer HTTP 404. Modules register their paths in {@link #MODULES} order.
 */
public final class BackendServer {
    /** One factory per module (each server gets fresh instances); later work adds its module here. */
    static final List<Supplier<Module>> MODULES = List.of(
            UserModule::new,
            CommonModule::new,
            AiModule::new,
            WalletModule::new,
            HomeModule::new,
            CommentModule::new,
            MessageModule::new,
            MineModule::new,
            ChatModule::new,
            CreateModule::new,
            VoiceModule::new);

    /** A JSON endpoint: returns the response data (or a {@link Reply}), or throws {@link ApiError}. */
    public interface Handler { Object handle(Req req) throws Exception; }

    /** An endpoint that writes the exchange itself (pages, files, streams); runs without the state lock. */
    public interface RawHandler { void handle(HttpExchange ex, Req req) throws IOException; }

    /** Data plus a success message other than the default. */
    public record Reply(Object data, String message) {}

    final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    final Store store;
    final JsonObject seed;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, RawHandler> rawRoutes = new LinkedHashMap<>();
    private final List<BiConsumer<Store.User, JsonObject>> userInfoHooks = new ArrayList<>();
    final List<BiConsumer<Store.User, JsonObject>> aiViewHooks = new ArrayList<>();
    private final Map<Class<?>, Module> modules = new LinkedHashMap<>();
    private HttpServer http;
    /** The chat module of this server (its test hooks below). */
    private ExecutorService pool;

    private BackendServer(JsonObject seed) {
        this.seed = seed;
        this.store = new Store(seed);
        for (Supplier<Module> m : MODULES) { Module mod = m.get(); modules.put(mod.getClass(), mod); mod.register(this); }
    }

    // ---- life cycle ----

    /** Starts a server on 127.0.0.1:port (0 = any free port) with the seed from {@link Seed#load()}. */
    public static BackendServer start(int port) throws IOException { return start(port, Seed.load()); }

    public static BackendServer start(int port, JsonObject seed) throws IOException {
        BackendServer s = new BackendServer(seed);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stand-in"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::dispatch);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    /** "http://127.0.0.1:PORT/", the value the app uses as its server host. */
    public String host() {
        InetAddress a = http.getAddress().getAddress();
        String h = a instanceof Inet6Address ? "[" + a.getHostAddress() + "]" : a.getHostAddress();
        return "http://" + h + ":" + port() + "/";
    }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer s = start(port);
        System.out.println("Backend stand-in listening on " + s.host());
    }

    // ---- registration (used by modules) ----

    public void route(String path, Handler h) { routes.put(trim(path), h); }

    /** A path ending in "/" is a prefix. */
    public void raw(String path, RawHandler h) { rawRoutes.put(trim(path), h); }

    /** Adds computed fields to every user-info object (e.g. counts held by another module). */
    public void addUserInfoHook(BiConsumer<Store.User, JsonObject> hook) { userInfoHooks.add(hook); }

    /** Adds one user's fields to every character view (e.g. this user's memories and model for it). */
    public void addAiViewHook(BiConsumer<Store.User, JsonObject> hook) { aiViewHooks.add(hook); }

    /** The registered module of this class (for modules that read another's state). */
    <T extends Module> T module(Class<T> type) { return type.cast(modules.get(type)); }

    public Store store() { return store; }
    public JsonObject seed() { return seed; }
    public Gson gson() { return gson; }

    public static ApiError fail(int code, String message) { return new ApiError(code, message); }

    /** Replaces "{host}" in operator texts with this server's host. */
    public String withHost(String s) { return s == null ? null : s.replace("{host}", host()); }

    // ---- test hooks (same JVM) ----

    /** The chat of this account with the character as "role:text" lines, oldest first. */
    public synchronized List<String> chatTexts(String email, String aiId) { return module(ChatModule.class).texts(email, aiId); }

    /** This account says text to the character (as a chat would, without a stream). */
    public synchronized void chatSay(String email, String aiId, String text) { module(ChatModule.class).say(email, aiId, text); }

    /** The next chat stream of this account is refused (HTTP 503) before any event. */
    public synchronized void failNextChatStream(String email) { module(ChatModule.class).dropNextStream(email); }

    /** This account talks to the character with this chat model and has freeLeft free chats left with it. */
    public synchronized void useChatModel(String email, String aiId, String modelId, int freeLeft) { module(ChatModule.class).useModel(email, aiId, modelId, freeLeft); }

    /** The chat model id this account chose for the character (null before any chat). */
    public synchronized String chatModelOf(String email, String aiId) { return module(ChatModule.class).chatModel(email, aiId); }

    /** The identity this account set for the character, or null. */
    public synchronized JsonObject chatIdentity(String email, String aiId) { return module(ChatModule.class).identity(email, aiId); }

    public synchronized int memoryCount(String email, String aiId) { return module(ChatModule.class).memoryCount(email, aiId); }

    /** Every report received, oldest first ({user_id, ai_id, report_type, content, image_urls …}). */
    public synchronized List<JsonObject> reports() { return new ArrayList<>(module(ChatModule.class).reports); }

    /** The last code "emailed" to this address that is still pending, or null. */
    public synchronized String lastEmailCode(String email) {
        Store.EmailCode c = store.codes.get(Store.normEmail(email));
        return c == null ? null : c.code;
    }

    /** Publishes a latest version; url null = a download path on this server. */
    public synchronized void setLatestVersion(int code, String name, String log, boolean force, String url) {
        JsonObject v = new JsonObject();
        v.addProperty("version_code", code);
        v.addProperty("version_name", name);
        v.addProperty("force_update", force ? "1" : "0");
        v.addProperty("update_log", log);
        v.addProperty("download_url", url != null ? url : "{host}download/app-" + name + ".apk");
        store.latestVersion = v;
    }

    /** Gives an account (created if new) a password for user/login. */
    public synchronized void setPassword(String email, String password) {
        Store.User u = store.userByEmail(email);
        if (u == null) u = store.createUser(email);
        u.password = password;
    }

    public synchronized boolean hasAccount(String email) { return store.userByEmail(email) != null; }

    /** The user-info object the app would get for this account, or null. */
    public synchronized JsonObject userInfo(String email) {
        Store.User u = store.userByEmail(email);
        return u == null ? null : userInfoJson(u);
    }

    /** Copies of the characters this account wrote, oldest first. */
    public synchronized List<JsonObject> aisOf(String email) {
        Store.User u = store.userByEmail(email);
        List<JsonObject> out = new ArrayList<>();
        if (u != null) for (JsonObject a : store.ais.values())
            if (a.get("create_user").getAsString().equals(String.valueOf(u.id))) out.add(a.deepCopy());
        return out;
    }

    /** The reference picture that ai/photoToPhoto was sent for the image at this url, or null. */
    public synchronized byte[] referenceOf(String url) { return module(CreateModule.class).references.get(url); }

    /** Adds a character by this (existing) account with these fields; returns its id. */
    public synchronized String addAi(String email, JsonObject fields) {
        return store.newAi(store.userByEmail(email), fields).get("id").getAsString();
    }

    /** Test hook: marks a recharge order paid, as a payer's notice would, and gives its package. */
    public synchronized void markOrderPaid(String orderSn) { WalletModule w = module(WalletModule.class); w.fulfil(w.orders.get(orderSn)); }

    /** Test hook: the newest recharge order of this account ("" if none) and its status. */
    public synchronized String[] lastOrder(String email) {
        Store.User u = store.userByEmail(email);
        String[] last = {"", ""};
        for (WalletModule.Order o : module(WalletModule.class).orders.values()) if (u != null && o.userId == u.id) last = new String[]{o.sn, o.status};
        return last;
    }

    /** Test hook: changes a balance ("credit", "credit2", "credit3") of this account, with a record. */
    public synchronized void changeCredit(String email, String type, long delta, String remark) {
        store.changeCredit(store.userByEmail(email), type, delta, remark);
    }
    /** Records a chat message of this account with the character, as the chat module does. */
    public synchronized void chatted(String email, String aiId, String text) {
        JsonObject c = store.conversation(store.userByEmail(email), aiId);
        c.addProperty("last_text", text);
        c.addProperty("last_time", System.currentTimeMillis() / 1000);
    }

    /** Adds a comment (replyTo null) or a reply by this account (created if new); returns its id. */
    public synchronized String comment(String email, String aiId, String text, String replyTo) {
        Store.User u = store.userByEmail(email);
        if (u == null) u = store.createUser(email);
        return module(CommentModule.class).add(u, aiId, text, replyTo).get("id").getAsString();
    }

    /** The texts of the comments on this character, oldest first, with their pin and like state. */
    public synchronized List<String> comments(String aiId) { return module(CommentModule.class).describe(aiId); }

    // ---- shared helpers ----

    /** The user-info object for user/info (and hooks of other modules). */
    JsonObject userInfoJson(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(u.id));
        o.addProperty("code", u.inviteCode);
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", u.avatar.isEmpty() ? host() + "static/avatar_" + u.id + ".png" : withHost(u.avatar));
        o.addProperty("signature", u.signature);
        o.addProperty("email", u.email);
        o.addProperty("phone", u.phone);
        o.addProperty("im_user_id", "im_" + u.id);
        o.addProperty("user_sig", u.userSig);
        o.addProperty("is_member", u.isMember);
        o.addProperty("chat_model_name", u.chatModelName);
        o.addProperty("chat_model_short_name", u.chatModelShortName);
        o.addProperty("user_model", u.userModel);
        o.addProperty("is_set_teenagers_password", u.teenPassword.isEmpty() ? 0 : 1);
        long own = store.ais.values().stream().filter(a -> a.get("create_user").getAsString().equals(String.valueOf(u.id))).count();
        o.addProperty("created_count", own);
        o.addProperty("ai_number", own);
        o.addProperty("ai_num", String.valueOf(own));
        o.addProperty("fans_num", String.valueOf(store.followerCount("user", String.valueOf(u.id))));
        o.addProperty("follow_num", String.valueOf(store.followingCount(u, "user")));
        o.addProperty("auto_voice_status", u.autoVoiceStatus);
        int invited = store.invitedCount(u);
        o.addProperty("invite_num", String.valueOf(invited));
        o.addProperty("invite_total", String.valueOf(invited));
        o.addProperty("invitation_code", u.enteredCode);
        o.addProperty("auth_status", u.authStatus);
        o.addProperty("credit", String.valueOf(u.credit));
        o.addProperty("credit2", String.valueOf(u.credit2));
        o.addProperty("credit3", String.valueOf(u.credit3));
        for (Map.Entry<String, JsonElement> e : u.extra.entrySet()) o.add(e.getKey(), e.getValue());
        for (BiConsumer<Store.User, JsonObject> h : userInfoHooks) h.accept(u, o);
        return o;
    }

    // ---- dispatch ----

    private void dispatch(HttpExchange ex) throws IOException {
        String path = trim(ex.getRequestURI().getRawPath());
        try {
            Req req;
            try {
                req = Req.parse(this, ex, path);
            } catch (RuntimeException e) {
                log(ex.getRequestMethod() + " /" + path + " -> 400 bad body: " + e);
                send(ex, 200, "application/json; charset=utf-8", envelope(400, "请求格式错误", JsonNull.INSTANCE));
                return;
            }
            Handler h = routes.get(path);
            RawHandler rh = h == null ? findRaw(path) : null;
            if (h == null && rh == null) {
                log(ex.getRequestMethod() + " /" + path + " -> HTTP 404");
                send(ex, 404, "application/json; charset=utf-8", envelope(404, "接口不存在", JsonNull.INSTANCE));
            } else if (h == null) {
                log(ex.getRequestMethod() + " /" + path);
                rh.handle(ex, req);
            } else {
                int code = 200;
                String message = "操作成功";
                JsonElement data = JsonNull.INSTANCE;
                try {
                    Object out;
                    synchronized (this) { out = h.handle(req); }
                    if (out instanceof Reply r) { message = r.message(); out = r.data(); }
                    data = out instanceof JsonElement je ? je : gson.toJsonTree(out);
                } catch (ApiError e) {
                    code = e.code;
                    message = e.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    code = 500;
                    message = "服务器错误";
                }
                log(ex.getRequestMethod() + " /" + path + " -> " + code + (code == 200 ? "" : " " + message));
                send(ex, 200, "application/json; charset=utf-8", envelope(code, message, data));
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            throw e;
        } finally {
            ex.close();
        }
    }

    private RawHandler findRaw(String path) {
        RawHandler h = rawRoutes.get(path);
        if (h != null) return h;
        for (Map.Entry<String, RawHandler> e : rawRoutes.entrySet())
            if (e.getKey().endsWith("/") && path.startsWith(e.getKey())) return e.getValue();
        return null;
    }

    private String envelope(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data);
        return gson.toJson(o);
    }

    public static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    static void log(String line) { System.out.println("[server] " + line); }

    private static String trim(String p) {
        String s = p == null ? "" : p.replaceAll("/{2,}", "/");
        return s.startsWith("/") ? s.substring(1) : s;
    }
}
