package com.peldavex.ai.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * Deletes one conversation from the message lists. Java, so Kotlin callers can use both setId()
 * and id.
 */
public final class MessageDeleteApi implements IRequestApi {
    private String id;

    @Override
    public String getApi() {
        return "message/delete";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
