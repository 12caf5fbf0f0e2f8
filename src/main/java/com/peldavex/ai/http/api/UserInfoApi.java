package com.peldavex.ai.http.api;

import com.google.gson.annotations.SerializedName;
import com.hjq.http.config.IRequestApi;

/**
 * The logged-in user's profile (identified by the global token parameter). Java, so Kotlin callers
 * can use both getId() and id; the Bean is also stored as JSON under "kv_user_info".
 */
public final class UserInfoApi implements IRequestApi {

    @Override
    public String getApi() {
        return "user/info";
    }

    public static final class Bean {
        @SerializedName("id") private String id;
        /** This user's own invite code. */
        @SerializedName("code") private String code;
        @SerializedName("nickname") private String nickName;
        @SerializedName("avatar") private String avatarUrl;
        @SerializedName("signature") private String signature;
        @SerializedName("email") private String email;
        @SerializedName("phone") private String phone;
        @SerializedName("im_user_id") private String imUserId;
        @SerializedName("user_sig") private String userSig;
        @SerializedName("is_member") private int isMember;
        @SerializedName("chat_model_name") private String chatModelName;
        @SerializedName("chat_model_short_name") private String chatModelShortName;
        @SerializedName("user_model") private int userModel;
        @SerializedName("is_set_teenagers_password") private int isSetTeenagersPassword;
        @SerializedName("created_count") private int createdCount;
        @SerializedName("ai_number") private int aiNumber;
        @SerializedName("ai_num") private String aiNum;
        @SerializedName("fans_num") private String fansNum;
        @SerializedName("follow_num") private String followNum;
        @SerializedName("auto_voice_status") private String autoVoiceStatus;
        /** How many users entered this user's invite code. */
        @SerializedName("invite_num") private String inviteNum;
        /** Love earned from invites. */
        @SerializedName("invite_total") private String inviteTotal;
        /** The invite code this user entered; empty when none. */
        @SerializedName("invitation_code") private String invitationCode;
        @SerializedName("auth_status") private int authStatus;
        /** Love balance, an integer as text. */
        @SerializedName("credit2") private String credit2;
        /** Banknote balance, an integer as text. */
        @SerializedName("credit3") private String credit3;

        public String getId() { return id; }
        public String getCode() { return code; }
        /** Never null: "" when the server sent none. */
        public String getNickName() { return nickName == null ? "" : nickName; }
        public String getAvatarUrl() { return avatarUrl; }
        public String getSignature() { return signature; }
        public String getEmail() { return email; }
        public String getPhone() { return phone; }
        public String getImUserId() { return imUserId; }
        public String getUserSig() { return userSig; }
        public int getIsMember() { return isMember; }
        public String getChatModelName() { return chatModelName; }
        public String getChatModelShortName() { return chatModelShortName; }
        public int getUserModel() { return userModel; }
        public int getIsSetTeenagersPassword() { return isSetTeenagersPassword; }
        public int getCreatedCount() { return createdCount; }
        public int getAiNumber() { return aiNumber; }
        public String getAiNum() { return aiNum; }
        public String getFansNum() { return fansNum; }
        public String getFollowNum() { return followNum; }
        public String getAutoVoiceStatus() { return autoVoiceStatus; }
        public String getInviteNum() { return inviteNum; }
        public String getInviteTotal() { return inviteTotal; }
        public String getInvitationCode() { return invitationCode; }
        public int getAuthStatus() { return authStatus; }
        public String getCredit2() { return credit2; }
        public String getCredit3() { return credit3; }
    }
}
