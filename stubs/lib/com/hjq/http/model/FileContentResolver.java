// Stand-in for EasyHttp (com.hjq.http), not served by any registry: the members this app calls, over OkHttp and Gson.
package com.hjq.http.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URLConnection;

/** A File standing for a content Uri; uploading it streams the Uri's content. */
public class FileContentResolver extends File {
    private final ContentResolver resolver;
    private final Uri contentUri;
    private final String fileName;

    public FileContentResolver(Context context, Uri uri, String name) {
        super(uri.toString());
        this.resolver = context.getContentResolver();
        this.contentUri = uri;
        this.fileName = name != null ? name : super.getName();
    }

    public Uri getContentUri() {
        return contentUri;
    }

    public InputStream openInputStream() throws FileNotFoundException {
        InputStream in = resolver.openInputStream(contentUri);
        if (in == null) {
            throw new FileNotFoundException(contentUri.toString());
        }
        return in;
    }

    /** The Uri's MIME type, else one guessed from the name, else application/octet-stream. */
    public String getContentType() {
        String type = null;
        try {
            type = resolver.getType(contentUri);
        } catch (RuntimeException ignored) {
        }
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(fileName);
        }
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public String getName() {
        return fileName;
    }

    @Override
    public long length() {
        try (Cursor c = resolver.query(contentUri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                return c.getLong(0);
            }
        } catch (RuntimeException ignored) {
        }
        return 0;
    }

    @Override
    public boolean exists() {
        try (InputStream in = resolver.openInputStream(contentUri)) {
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isFile() {
        return exists();
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public boolean canRead() {
        return exists();
    }
}
