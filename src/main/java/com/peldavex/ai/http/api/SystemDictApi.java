package com.peldavex.ai.http.api;

import com.google.gson.annotations.SerializedName;
import com.hjq.http.config.IRequestApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Operator dictionaries (role categories, text length limits, report reasons …), by dictionary
 * type. The request key "types" holds comma-separated type names such as "角色分类,文本长度";
 * "status" = "1" asks for enabled entries only. Java, so Kotlin callers can use both the
 * {@code name} property and {@code getName()}.
 */
public final class SystemDictApi implements IRequestApi {
    private String types;
    private String status;

    @Override
    public String getApi() {
        return "common_api/getSystemDict";
    }

    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** One item per requested type, in request order. */
    public static final class Beans extends ArrayList<BeansItem> {
    }

    public static final class BeansItem {
        @SerializedName("dict_type")
        private String dictType;
        @SerializedName("dict_items")
        private List<Data> dictItems;

        public String getDictType() {
            return dictType;
        }

        /** Never null: an absent list reads as empty. */
        public List<Data> getDictItems() {
            return dictItems == null ? new ArrayList<>() : dictItems;
        }
    }

    /** One dictionary entry. */
    public static final class Data {
        @SerializedName("id")
        private Integer id;
        @SerializedName("name")
        private String name;
        /** The entry's value, e.g. a reason code or a length limit as text. */
        @SerializedName("code")
        private String code;
        @SerializedName("image_url")
        private String imageUrl;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
