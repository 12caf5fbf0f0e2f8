/*
 * Request for "ai/addMemory". The two private fields are sent under their own names, ai_id and
 * memory_content, and the camelCase accessors only set and read them.
 */
package com.peldavex.ai.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * Saves a text to the AI character's memory of this user.
 */
public final class AddMemoryApi implements IRequestApi {
    /**
     * Keeps the snake_case spelling because the field name is the key that goes out in the
     * request.
     */
    private String ai_id;
    private String memory_content;

    @Override
    public String getApi() {
        return "ai/addMemory";
    }

    public String getAiId() {
        return ai_id;
    }

    public void setAiId(String aiId) {
        this.ai_id = aiId;
    }

    public String getMemoryContent() {
        return memory_content;
    }

    public void setMemoryContent(String memoryContent) {
        this.memory_content = memoryContent;
    }
}
