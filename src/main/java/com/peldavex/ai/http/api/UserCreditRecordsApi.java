package com.peldavex.ai.http.api;

import com.google.gson.annotations.SerializedName;
import com.hjq.http.config.IRequestApi;

import java.util.List;

/**
 * One page of the user's balance records: type "2" the love credits, "3" the banknotes (see
 * {@link UserBanknoteRecordsApi}, which is answered with this {@link Bean}); from "0" all, "1"
 * income, "2" spending, "3" expired. Java, so Kotlin callers can use getRecords() and getTotal().
 */
public final class UserCreditRecordsApi implements IRequestApi {
    private Integer page;
    private Integer page_size;
    private String type;
    private String from;

    @Override
    public String getApi() {
        return "user/creditRecords";
    }

    public UserCreditRecordsApi setPageNum(Integer pageNum) {
        this.page = pageNum;
        return this;
    }

    public UserCreditRecordsApi setPageSize(Integer pageSize) {
        this.page_size = pageSize;
        return this;
    }

    public UserCreditRecordsApi setType(String type) {
        this.type = type;
        return this;
    }

    public UserCreditRecordsApi setFrom(String from) {
        this.from = from;
        return this;
    }

    public static final class Bean {
        @SerializedName("records")
        private List<Data> records;
        @SerializedName("total")
        private Integer total;

        public List<Data> getRecords() {
            return records;
        }

        public Integer getTotal() {
            return total;
        }
    }

    /**
     * num is the signed amount as text ("5", "-3"); type 1 income, 2 spending, 3 expired. relUser
     * is the other user of a banknote transfer, null otherwise.
     */
    public static final class Data {
        @SerializedName("title")
        private String title;
        @SerializedName("content")
        private String content;
        @SerializedName("time")
        private String time;
        @SerializedName("num")
        private String num;
        @SerializedName("type")
        private int type;
        @SerializedName("rel_user")
        private RelUser relUser;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getTime() {
            return time;
        }

        public String getNum() {
            return num;
        }

        public int getType() {
            return type;
        }

        public RelUser getRelUser() {
            return relUser;
        }
    }

    public static final class RelUser {
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("nickname")
        private String nickname;
        @SerializedName("uid")
        private String uid;

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUid() {
            return uid;
        }
    }
}
