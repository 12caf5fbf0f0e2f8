package com.peldavex.ai.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * Creates a memory for the AI character id; type "2" is a memory taken from a chat message.
 */
public final class MemoryCreateApi implements IRequestApi {
    private String id;
    private String type;
    private String content;

    @Override
    public String getApi() {
        return "memory/create";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
