// Stand-in for EasyHttp (com.hjq.http), not served by any registry: the members this app calls, over OkHttp and Gson.
package com.hjq.http.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Response cache: key (method + URL + parameters) to body text and save time. Kept in memory and,
 * once a directory is set (init), in one file per key.
 */
public final class HttpCacheStore {
    private static final int MEMORY_ENTRIES = 64;
    private static File sDir;
    private static final LinkedHashMap<String, Entry> MEMORY = new LinkedHashMap<String, Entry>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Entry> eldest) {
            return size() > MEMORY_ENTRIES;
        }
    };

    private static final class Entry {
        final long time;
        final String body;

        Entry(long time, String body) {
            this.time = time;
            this.body = body;
        }
    }

    private HttpCacheStore() {
    }

    /** Keeps cache files under the context's cache dir ("easy_http_cache"). */
    public static void init(Context context) {
        init(new File(context.getApplicationContext() != null
                ? context.getApplicationContext().getCacheDir() : context.getCacheDir(), "easy_http_cache"));
    }

    public static synchronized void init(File dir) {
        sDir = dir;
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    /** The cached body for key if saved no longer than maxAgeMs ago (0 or less: any age), else null. */
    public static synchronized String get(String key, long maxAgeMs) {
        Entry e = MEMORY.get(key);
        if (e == null) {
            e = readFile(key);
            if (e != null) {
                MEMORY.put(key, e);
            }
        }
        if (e == null) {
            return null;
        }
        if (maxAgeMs > 0 && System.currentTimeMillis() - e.time > maxAgeMs) {
            return null;
        }
        return e.body;
    }

    public static synchronized void put(String key, String body) {
        if (key == null || body == null) {
            return;
        }
        Entry e = new Entry(System.currentTimeMillis(), body);
        MEMORY.put(key, e);
        File f = fileFor(key);
        if (f == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(f)) {
            out.write((e.time + "\n").getBytes(StandardCharsets.UTF_8));
            out.write(body.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            f.delete();
        }
    }

    /** Drops every cached response (memory and files). */
    public static synchronized void clear() {
        MEMORY.clear();
        File[] files = sDir != null ? sDir.listFiles() : null;
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private static Entry readFile(String key) {
        File f = fileFor(key);
        if (f == null || !f.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(f)) {
            byte[] data = new byte[(int) f.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            String text = new String(data, 0, n, StandardCharsets.UTF_8);
            int nl = text.indexOf('\n');
            if (nl < 0) {
                return null;
            }
            return new Entry(Long.parseLong(text.substring(0, nl).trim()), text.substring(nl + 1));
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }

    private static File fileFor(String key) {
        if (sDir == null) {
            return null;
        }
        if (!sDir.isDirectory() && !sDir.mkdirs()) {
            return null;
        }
        return new File(sDir, sha256(key));
    }

    private static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder(d.length * 2);
            for (byte x : d) {
                b.append(Character.forDigit((x >> 4) & 0xF, 16)).append(Character.forDigit(x & 0xF, 16));
            }
            return b.toString();
        } catch (Exception e) {
            return Integer.toHexString(s.hashCode());
        }
    }
}
