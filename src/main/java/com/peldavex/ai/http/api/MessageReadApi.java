package com.peldavex.ai.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * Marks one kind of message as read: type "1" the system messages, "2" the interaction messages.
 * Java, so Kotlin callers can use both setType() and type.
 */
public final class MessageReadApi implements IRequestApi {
    private String type;

    @Override
    public String getApi() {
        return "message/read";
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
