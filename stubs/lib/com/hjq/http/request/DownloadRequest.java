// Stand-in for EasyHttp (com.hjq.http), not served by any registry: the members this app calls, over OkHttp and Gson.
package com.hjq.http.request;

import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.EasyConfig;
import com.hjq.http.EasyUtils;
import com.hjq.http.exception.CancelException;
import com.hjq.http.exception.ResponseException;
import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.model.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads url into file on a worker thread; callbacks on the main thread, none once the owner is
 * destroyed. With resumableTransfer(true) an existing partial file is continued (Range header).
 */
public final class DownloadRequest {
    private final LifecycleOwner owner;
    private HttpMethod method = HttpMethod.GET;
    private File file;
    private String url;
    private boolean resumable;
    private OnDownloadListener listener;
    private volatile Call call;
    private volatile boolean cancelled;

    public DownloadRequest(LifecycleOwner owner) {
        this.owner = owner;
    }

    public DownloadRequest method(HttpMethod method) {
        this.method = method != null ? method : HttpMethod.GET;
        return this;
    }

    public DownloadRequest file(File file) {
        this.file = file;
        return this;
    }

    /** Absolute URL, or a path relative to the server host. */
    public DownloadRequest url(String url) {
        this.url = url;
        return this;
    }

    public DownloadRequest resumableTransfer(boolean resumable) {
        this.resumable = resumable;
        return this;
    }

    public DownloadRequest listener(OnDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public void cancel() {
        cancelled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    public void start() {
        if (file == null || url == null) {
            throw new IllegalStateException("file(File) and url(String) are required");
        }
        EasyUtils.runOnMain(() -> {
            if (cancelled || EasyUtils.isDestroyed(owner)) {
                return;
            }
            final LifecycleEventObserver observer = EasyUtils.bind(owner, this::cancel);
            if (listener != null) {
                listener.onDownloadStart(file);
            }
            EasyUtils.runInBackground(() -> {
                Throwable error = null;
                try {
                    download(true);
                } catch (Throwable t) {
                    error = cancelled ? new CancelException("download cancelled", t) : t;
                }
                final Throwable finalError = error;
                EasyUtils.postOnMain(() -> {
                    EasyUtils.unbind(owner, observer);
                    if (cancelled || EasyUtils.isDestroyed(owner) || listener == null) {
                        return;
                    }
                    try {
                        if (finalError == null) {
                            listener.onDownloadSuccess(file);
                        } else {
                            listener.onDownloadFail(file, finalError);
                        }
                    } finally {
                        listener.onDownloadEnd(file);
                    }
                });
            });
        });
    }

    private void download(boolean mayResume) throws IOException, ResponseException {
        EasyConfig config = EasyConfig.getInstance();
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        long existing = mayResume && resumable && file.isFile() ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(EasyUtils.joinUrl(config.getServer().getHost(), url));
        if (method == HttpMethod.POST) {
            builder.post(RequestBody.create(new byte[0], (okhttp3.MediaType) null));
        }
        if (existing > 0) {
            builder.header("Range", "bytes=" + existing + "-");
        }
        Call c = config.getClient().newCall(builder.build());
        call = c;
        if (cancelled) {
            c.cancel();
        }
        try (Response response = c.execute()) {
            if (response.code() == 416 && existing > 0) {
                // Range past the end: complete if the server's size is the file's, else start over.
                String range = response.header("Content-Range", "");
                if (range.endsWith("/" + existing)) {
                    progress(100);
                    return;
                }
                file.delete();
                download(false);
                return;
            }
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new ResponseException(response.code(), response.message(), body != null ? body.string() : "");
            }
            boolean append = existing > 0 && response.code() == 206;
            long done = append ? existing : 0;
            long total = body.contentLength() >= 0 ? body.contentLength() + done : -1;
            int lastProgress = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        int p = (int) (done * 100 / total);
                        if (p != lastProgress) {
                            lastProgress = p;
                            progress(p);
                        }
                    }
                }
            }
            // This stub checks no MD5 of the finished file, unlike EasyHttp, whose DownloadRequest
            // can verify the download against a hash given with md5().
            if (lastProgress != 100) {
                progress(100);
            }
        }
    }

    private void progress(int value) {
        EasyUtils.postOnMain(() -> {
            if (!cancelled && !EasyUtils.isDestroyed(owner) && listener != null) {
                listener.onDownloadProgressChange(file, value);
            }
        });
    }
}
