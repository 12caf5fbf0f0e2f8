package com.peldavex.ai.http.api

import com.google.gson.annotations.SerializedName
import com.hjq.http.config.IRequestApi

/**
 * Generates an invite text for the logged-in user (their invite code and share link in a sentence).
 */
class UserGenInviteTextApi : IRequestApi {
    override fun getApi(): String {
        return "user/genInviteText"
    }

    class Bean {
        @field:SerializedName("invite_text")
        var inviteText: String? = null
    }
}
