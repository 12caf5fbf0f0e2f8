// Stand-in for EasyHttp (com.hjq.http), not served by any registry: the members this app calls, over OkHttp and Gson.
package com.hjq.http.request;

import android.util.Log;

import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.hjq.gson.factory.GsonFactory;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyUtils;
import com.hjq.http.cache.HttpCacheStore;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestCache;
import com.hjq.http.config.IRequestHandler;
import com.hjq.http.config.IRequestType;
import com.hjq.http.exception.CancelException;
import com.hjq.http.exception.HttpException;
import com.hjq.http.exception.NullBodyException;
import com.hjq.http.exception.ResponseException;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.model.CacheMode;
import com.hjq.http.model.FileContentResolver;
import com.hjq.http.model.RequestBodyType;
import com.hjq.http.model.ResponseClass;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;

/**
 * A request for one IRequestApi: URL = server host + api.getApi(); parameters = EasyConfig's global
 * ones plus the Api object's fields; async request() or blocking execute().
 */
@SuppressWarnings("unchecked")
public abstract class HttpRequest<R extends HttpRequest<?>> {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final LifecycleOwner owner;
    private IRequestApi api;
    private volatile Call call;
    private volatile boolean cancelled;

    protected HttpRequest(LifecycleOwner owner) {
        this.owner = owner;
    }

    /** "GET" or "POST". */
    protected abstract String getMethod();

    public R api(IRequestApi api) {
        this.api = api;
        return (R) this;
    }

    public LifecycleOwner getLifecycleOwner() {
        return owner;
    }

    /** Stops the request; no callback follows. */
    public void cancel() {
        cancelled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    /**
     * Runs the request on a worker thread. On the main thread: onHttpStart, then onHttpSuccess
     * (result parsed into the listener's T) or onHttpFail, then onHttpEnd; nothing once the owner
     * is destroyed.
     */
    public <T> void request(OnHttpListener<T> listener) {
        final IRequestApi requestApi = requireApi();
        final Type type = EasyUtils.findListenerType(listener);
        EasyUtils.runOnMain(() -> {
            if (cancelled || EasyUtils.isDestroyed(owner)) {
                return;
            }
            final LifecycleEventObserver observer = EasyUtils.bind(owner, this::cancel);
            listener.onHttpStart(requestApi);
            EasyUtils.runInBackground(() -> {
                Object result = null;
                Throwable error = null;
                try {
                    result = perform(requestApi, type);
                } catch (Throwable t) {
                    error = mapFail(requestApi, t);
                }
                final Object finalResult = result;
                final Throwable finalError = error;
                EasyUtils.postOnMain(() -> {
                    EasyUtils.unbind(owner, observer);
                    if (cancelled || EasyUtils.isDestroyed(owner)) {
                        return;
                    }
                    try {
                        if (finalError == null) {
                            listener.onHttpSuccess((T) finalResult);
                        } else {
                            listener.onHttpFail(finalError);
                        }
                    } finally {
                        listener.onHttpEnd(requestApi);
                    }
                });
            });
        });
    }

    /** Runs the request on the calling thread (not the main one) and returns the parsed result, or throws. */
    public <T> T execute(ResponseClass<T> responseClass) throws Exception {
        IRequestApi requestApi = requireApi();
        try {
            return (T) perform(requestApi, responseClass.getType());
        } catch (Throwable t) {
            Throwable e = mapFail(requestApi, t);
            if (e instanceof Exception) {
                throw (Exception) e;
            }
            if (e instanceof Error) {
                throw (Error) e;
            }
            throw new HttpException(e.getMessage(), e);
        }
    }

    private IRequestApi requireApi() {
        if (api == null) {
            throw new IllegalStateException("api(IRequestApi) was not called");
        }
        return api;
    }

    private static Throwable mapFail(IRequestApi api, Throwable t) {
        IRequestHandler handler = EasyConfig.getInstance().getHandler();
        if (handler == null) {
            return t;
        }
        Throwable mapped = handler.requestFail(api, t);
        return mapped != null ? mapped : t;
    }

    // ---- the pipeline (worker thread) ----

    private Object perform(IRequestApi requestApi, Type type) throws Throwable {
        EasyConfig config = EasyConfig.getInstance();
        LinkedHashMap<String, Object> params = new LinkedHashMap<>(config.getParams());
        params.putAll(EasyUtils.collectFields(requestApi));
        Request request = buildRequest(config, requestApi, params);

        CacheMode mode = CacheMode.DEFAULT;
        long maxAge = 0;
        if (requestApi instanceof IRequestCache) {
            CacheMode m = ((IRequestCache) requestApi).getCacheMode();
            mode = m != null ? m : CacheMode.DEFAULT;
            maxAge = ((IRequestCache) requestApi).getCacheTime();
        }
        String key = mode == CacheMode.DEFAULT ? null : cacheKey(request.url().toString(), params);

        if (mode == CacheMode.USE_CACHE_FIRST) {
            String cached = HttpCacheStore.get(key, maxAge);
            if (cached != null) {
                try {
                    Object result = parse(config, requestApi, cachedResponse(request, cached), type);
                    log(config, "cache hit " + request.url());
                    refreshQuietly(config, request, key);
                    return result;
                } catch (Throwable ignored) {
                    // unusable copy: ask the network
                }
            }
        }

        // This stub makes a single network attempt and never retries, unlike EasyHttp, which can
        // retry a failed call up to the retry count set in EasyConfig.
        Response response;
        String body;
        try {
            log(config, request.method() + " " + request.url() + " " + params);
            Call c = config.getClient().newCall(request);
            call = c;
            if (cancelled) {
                c.cancel();
            }
            response = c.execute();
            body = readBody(response);
            log(config, response.code() + " " + request.url() + " " + abbreviate(body));
            if (!response.isSuccessful()) {
                throw new ResponseException(response.code(), response.message(), body);
            }
        } catch (IOException | ResponseException e) {
            if (cancelled) {
                throw new CancelException("request cancelled", e);
            }
            if (mode == CacheMode.USE_CACHE_AFTER_FAILURE) {
                String cached = HttpCacheStore.get(key, maxAge);
                if (cached != null) {
                    log(config, "network failed, serving cache for " + request.url());
                    return parse(config, requestApi, cachedResponse(request, cached), type);
                }
            }
            throw e;
        }
        Object result = parse(config, requestApi, withBody(response, body), type);
        if (key != null) {
            HttpCacheStore.put(key, body);
        }
        return result;
    }

    private static Object parse(EasyConfig config, IRequestApi api, Response response, Type type) throws Throwable {
        IRequestHandler handler = config.getHandler();
        Object result;
        if (handler != null) {
            result = handler.requestSuccess(api, response, type);
        } else {
            ResponseBody b = response.body();
            String text = b != null ? b.string() : "";
            if (type == String.class) {
                result = text;
            } else {
                result = text.trim().isEmpty() ? null : GsonFactory.getSingletonGson().fromJson(text, type);
            }
        }
        if (result == null) {
            throw new NullBodyException("empty response from " + response.request().url());
        }
        return result;
    }

    /** Refreshes a cache entry from the network without callbacks (only 2xx bodies are kept). */
    private static void refreshQuietly(EasyConfig config, Request request, String key) {
        EasyUtils.runInBackground(() -> {
            try (Response r = config.getClient().newCall(request).execute()) {
                String body = readBody(r);
                if (r.isSuccessful()) {
                    HttpCacheStore.put(key, body);
                }
            } catch (Throwable ignored) {
                // keep the old copy
            }
        });
    }

    private static String readBody(Response response) throws IOException {
        try (ResponseBody b = response.body()) {
            return b != null ? b.string() : "";
        }
    }

    private static Response withBody(Response response, String body) {
        ResponseBody old = response.body();
        MediaType type = old != null ? old.contentType() : null;
        return response.newBuilder().body(ResponseBody.create(body, type != null ? type : JSON)).build();
    }

    private static Response cachedResponse(Request request, String body) {
        return new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(200)
                .message("cache")
                .body(ResponseBody.create(body, JSON))
                .build();
    }

    private static String cacheKey(String url, Map<String, Object> params) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            sorted.put(e.getKey(), EasyUtils.stringify(e.getValue()));
        }
        return url + " " + sorted;
    }

    private static void log(EasyConfig config, String text) {
        if (config.isLogEnabled()) {
            Log.d(config.getLogTag(), text);
        }
    }

    private static String abbreviate(String s) {
        return s.length() > 2000 ? s.substring(0, 2000) + "..." : s;
    }

    // ---- building the request ----

    private Request buildRequest(EasyConfig config, IRequestApi requestApi, Map<String, Object> params) {
        String url = EasyUtils.joinUrl(config.getServer().getHost(), requestApi.getApi());
        Request.Builder builder = new Request.Builder();
        if ("GET".equals(getMethod())) {
            HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (!EasyUtils.holdsFile(e.getValue())) {
                    u.addQueryParameter(e.getKey(), EasyUtils.stringify(e.getValue()));
                }
            }
            return builder.url(u.build()).get().build();
        }
        builder.url(url);
        boolean json = requestApi instanceof IRequestType
                && ((IRequestType) requestApi).getBodyType() == RequestBodyType.JSON;
        return builder.method(getMethod(), json ? jsonBody(params) : formBody(params)).build();
    }

    private static RequestBody jsonBody(Map<String, Object> params) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (!EasyUtils.holdsFile(e.getValue())) {
                map.put(e.getKey(), e.getValue());
            }
        }
        return RequestBody.create(GsonFactory.getSingletonGson().toJson(map), JSON);
    }

    private static RequestBody formBody(Map<String, Object> params) {
        boolean multipart = false;
        for (Object v : params.values()) {
            multipart |= EasyUtils.holdsFile(v);
        }
        if (!multipart) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                form.add(e.getKey(), EasyUtils.stringify(e.getValue()));
            }
            return form.build();
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            Object v = e.getValue();
            if (EasyUtils.holdsFile(v)) {
                for (Object o : asList(v)) {
                    if (o instanceof File) {
                        File f = (File) o;
                        body.addFormDataPart(e.getKey(), f.getName(), fileBody(f));
                    }
                }
            } else {
                body.addFormDataPart(e.getKey(), EasyUtils.stringify(v));
            }
        }
        return body.build();
    }

    private static List<Object> asList(Object v) {
        if (v instanceof Collection) {
            return new ArrayList<>((Collection<?>) v);
        }
        if (v instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            Collections.addAll(list, (Object[]) v);
            return list;
        }
        return Collections.singletonList(v);
    }

    private static RequestBody fileBody(File file) {
        if (file instanceof FileContentResolver) {
            FileContentResolver source = (FileContentResolver) file;
            MediaType type = MediaType.parse(source.getContentType());
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return type;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    try (InputStream in = source.openInputStream()) {
                        OutputStream out = sink.outputStream();
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                        out.flush();
                    }
                }
            };
        }
        String guessed = URLConnection.guessContentTypeFromName(file.getName());
        return RequestBody.create(file, MediaType.parse(guessed != null ? guessed : "application/octet-stream"));
    }
}
