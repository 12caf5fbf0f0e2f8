// Stand-in for EasyHttp (com.hjq.http), not served by any registry: the members this app calls, over OkHttp and Gson.
package com.hjq.http;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.hjq.gson.factory.GsonFactory;
import com.hjq.http.annotation.HttpIgnore;
import com.hjq.http.listener.OnHttpListener;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Helpers shared by the requests: main thread, worker threads, lifecycle, parameters. */
public final class EasyUtils {
    private static volatile Handler sMainHandler;
    private static final AtomicInteger THREADS = new AtomicInteger();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "EasyHttp-" + THREADS.incrementAndGet());
        t.setDaemon(true);
        return t;
    });

    private EasyUtils() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /** Runs now when on the main thread, else posts to it. */
    public static void runOnMain(Runnable r) {
        if (isMainThread()) {
            r.run();
        } else {
            mainHandler().post(r);
        }
    }

    public static void postOnMain(Runnable r) {
        mainHandler().post(r);
    }

    public static void runInBackground(Runnable r) {
        EXECUTOR.execute(r);
    }

    public static boolean isDestroyed(LifecycleOwner owner) {
        return owner != null && owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED;
    }

    /** Registers onDestroy for the owner's ON_DESTROY (main thread); returns the observer for unbind, or null. */
    public static LifecycleEventObserver bind(LifecycleOwner owner, Runnable onDestroy) {
        if (owner == null) {
            return null;
        }
        LifecycleEventObserver observer = new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    onDestroy.run();
                }
            }
        };
        owner.getLifecycle().addObserver(observer);
        return observer;
    }

    /** Removes an observer from bind (main thread). */
    public static void unbind(LifecycleOwner owner, LifecycleEventObserver observer) {
        if (owner != null && observer != null) {
            owner.getLifecycle().removeObserver(observer);
        }
    }

    /** host + path, unless path is an absolute URL. */
    public static String joinUrl(String host, String path) {
        if (path == null) {
            path = "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        if (host == null) {
            host = "";
        }
        if (host.endsWith("/") && path.startsWith("/")) {
            return host + path.substring(1);
        }
        if (!host.isEmpty() && !host.endsWith("/") && !path.isEmpty() && !path.startsWith("/")) {
            return host + "/" + path;
        }
        return host + path;
    }

    /**
     * The request parameters of an Api object: its non-static, non-transient, non-synthetic fields
     * (up the class hierarchy, subclass wins) not annotated HttpIgnore, by declared name; nulls skipped.
     */
    public static LinkedHashMap<String, Object> collectFields(Object api) {
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = api.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || f.getName().indexOf('$') >= 0 || f.isAnnotationPresent(HttpIgnore.class)) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object v = f.get(api);
                    if (v == null) {
                        map.remove(f.getName());
                    } else {
                        map.put(f.getName(), v);
                    }
                } catch (Exception ignored) {
                    // inaccessible field: not a parameter
                }
            }
        }
        return map;
    }

    /** True for a File, or a collection/array holding a File. */
    public static boolean holdsFile(Object v) {
        if (v instanceof File) {
            return true;
        }
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) {
                if (o instanceof File) {
                    return true;
                }
            }
        }
        if (v instanceof Object[]) {
            for (Object o : (Object[]) v) {
                if (o instanceof File) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A parameter value as text: simple values as themselves, anything else as JSON. */
    public static String stringify(Object v) {
        if (v instanceof CharSequence || v instanceof Number || v instanceof Boolean || v instanceof Character) {
            return v.toString();
        }
        if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        }
        if (v instanceof File) {
            return ((File) v).getPath();
        }
        return GsonFactory.getSingletonGson().toJson(v);
    }

    /** The T of a listener: from the first parameterised OnHttpListener supertype with a concrete argument. */
    public static Type findListenerType(Object listener) {
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type t = concreteArgument(c.getGenericSuperclass());
            if (t != null) {
                return t;
            }
            for (Type i : c.getGenericInterfaces()) {
                t = concreteArgument(i);
                if (t != null) {
                    return t;
                }
            }
        }
        return Object.class;
    }

    private static Type concreteArgument(Type type) {
        if (!(type instanceof ParameterizedType)) {
            return null;
        }
        ParameterizedType p = (ParameterizedType) type;
        if (!(p.getRawType() instanceof Class) || !OnHttpListener.class.isAssignableFrom((Class<?>) p.getRawType())) {
            return null;
        }
        Type[] args = p.getActualTypeArguments();
        if (args.length == 0 || args[0] instanceof TypeVariable) {
            return null;
        }
        return args[0];
    }
}
