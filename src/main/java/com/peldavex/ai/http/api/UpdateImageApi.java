package com.peldavex.ai.http.api;

import com.google.gson.annotations.SerializedName;
import com.hjq.http.config.IRequestApi;

import java.io.File;

/**
 * Uploads one image file (a multipart form body, because {@code file} holds a File). type tells
 * what the picture is for ("1" feedback, "2" report; unset for agent images and chat pictures).
 * Java, so Kotlin callers can use both setFile(...) and the {@code file} property.
 */
public final class UpdateImageApi implements IRequestApi {
    private File file;
    private String type;

    @Override
    public String getApi() {
        return "common_api/updateImage";
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The stored image: its id, its url and its content as base64 text. */
    public static final class Bean {
        @SerializedName("id")
        private String id;
        @SerializedName("url")
        private String url;
        @SerializedName("base64")
        private String base64;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getBase64() {
            return base64;
        }
    }
}
