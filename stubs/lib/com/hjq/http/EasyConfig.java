// Stand-in for EasyHttp (com.hjq.http), not served by any registry: the members this app calls, over OkHttp and Gson.
package com.hjq.http;

import android.content.Context;

import com.hjq.http.cache.HttpCacheStore;
import com.hjq.http.config.IRequestHandler;
import com.hjq.http.config.IRequestServer;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * Global request settings. Set up once:
 * EasyConfig.with(okHttpClient).setServer(host).setHandler(handler).setContext(app).setLogEnabled(b).into();
 * getInstance() before into() gives a default (plain OkHttpClient, empty host, no handler).
 */
public final class EasyConfig {
    private static volatile EasyConfig sConfig;

    private OkHttpClient client;
    private volatile IRequestServer server = new Server("");
    private volatile IRequestHandler handler;
    private volatile boolean logEnabled;
    private volatile String logTag = "EasyHttp";
    private final Map<String, Object> params = new LinkedHashMap<>();

    private EasyConfig(OkHttpClient client) {
        this.client = client;
    }

    /** A new configuration over this client; call into() to make it the one in use. */
    public static EasyConfig with(OkHttpClient client) {
        return new EasyConfig(client != null ? client : new OkHttpClient());
    }

    public static EasyConfig getInstance() {
        EasyConfig c = sConfig;
        if (c == null) {
            synchronized (EasyConfig.class) {
                if (sConfig == null) {
                    sConfig = new EasyConfig(new OkHttpClient());
                }
                c = sConfig;
            }
        }
        return c;
    }

    /** Makes this configuration the one getInstance() returns. */
    public void into() {
        synchronized (EasyConfig.class) {
            sConfig = this;
        }
    }

    public OkHttpClient getClient() {
        return client;
    }

    public IRequestServer getServer() {
        return server;
    }

    /** Base URL that relative Api paths are appended to, e.g. "https://host/api/". */
    public EasyConfig setServer(String host) {
        this.server = new Server(host != null ? host : "");
        return this;
    }

    public IRequestHandler getHandler() {
        return handler;
    }

    /** Turns responses into results/exceptions; without one, the body is parsed with Gson. */
    public EasyConfig setHandler(IRequestHandler handler) {
        this.handler = handler;
        return this;
    }

    /** Gives the response cache a directory under this context's cache dir. */
    public EasyConfig setContext(Context context) {
        if (context != null) {
            HttpCacheStore.init(context);
        }
        return this;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public EasyConfig setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
        return this;
    }

    public String getLogTag() {
        return logTag;
    }

    /** A parameter sent with every request (a null value removes it). */
    public EasyConfig addParam(String key, Object value) {
        synchronized (params) {
            if (value == null) {
                params.remove(key);
            } else {
                params.put(key, value);
            }
        }
        return this;
    }

    public EasyConfig removeParam(String key) {
        synchronized (params) {
            params.remove(key);
        }
        return this;
    }

    /** A copy of the global parameters. */
    public Map<String, Object> getParams() {
        synchronized (params) {
            return new LinkedHashMap<>(params);
        }
    }

    private static final class Server implements IRequestServer {
        private final String host;

        Server(String host) {
            this.host = host;
        }

        @Override
        public String getHost() {
            return host;
        }

        @Override
        public String toString() {
            return host;
        }
    }
}
