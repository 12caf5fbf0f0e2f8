package com.peldavex.ai.http.api;

import com.google.gson.annotations.SerializedName;
import com.hjq.http.config.IRequestApi;

/**
 * The purchase categories of one feature type (7 auto voice, 8 chat image month, 9 permanent
 * memory, 10 memory slot, 14 AI video, 15 memory count). The data is a list of {@link Bean}.
 * Java, so Kotlin callers can use getPrice(), getNum() and the other getters.
 */
public final class UserRechargeCategoryApi implements IRequestApi {
    private String type;

    @Override
    public String getApi() {
        return "user_recharge/category";
    }

    public UserRechargeCategoryApi setType(String type) {
        this.type = type;
        return this;
    }

    /**
     * price is in gold coins for one purchase, which gives quantity (or num, per step) of the
     * feature; total is the category's total, balance the user's gold balance. Numbers as text.
     */
    public static final class Bean {
        @SerializedName("id")
        private String id;
        @SerializedName("price")
        private String price;
        @SerializedName("quantity")
        private String quantity;
        @SerializedName("num")
        private String num;
        @SerializedName("total")
        private String total;
        @SerializedName("balance")
        private String balance;

        public String getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getNum() {
            return num;
        }

        public String getTotal() {
            return total;
        }

        public String getBalance() {
            return balance;
        }
    }
}
