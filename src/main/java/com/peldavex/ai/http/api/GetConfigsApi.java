package com.peldavex.ai.http.api;

import com.google.gson.annotations.SerializedName;
import com.hjq.http.config.IRequestApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Operator settings, by group. The one request key "key" holds comma-separated group names such
 * as "系统协议,海报,系统配置"; setKey, setConfigName and type all set it. Java, so Kotlin callers can
 * use both the setters and the {@code type} property.
 */
public final class GetConfigsApi implements IRequestApi {
    private String key;

    @Override
    public String getApi() {
        return "common_api/getConfigs";
    }

    public GetConfigsApi setKey(String key) {
        this.key = key;
        return this;
    }

    public GetConfigsApi setConfigName(String configName) {
        this.key = configName;
        return this;
    }

    public String getType() {
        return key;
    }

    public void setType(String type) {
        this.key = type;
    }

    /** The requested groups, in request order. */
    public static final class Bean extends ArrayList<Group> {
    }

    public static final class Group {
        @SerializedName("data_list")
        private List<Item> dataList;

        public List<Item> getDataList() {
            return dataList;
        }

        /** Same as {@link #getDataList()}. */
        public List<Item> getList() {
            return dataList;
        }
    }

    /** One setting; the value is text (lists are JSON text). */
    public static final class Item {
        @SerializedName("key")
        private String key;
        @SerializedName("value")
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
