/*
 * Writes the identity chosen on the identity settings screen into the given AI info bean;
 * cancelling leaves it unchanged.
 */
package com.peldavex.ai.chat

import com.peldavex.ai.http.api.AiInfoApi
import com.peldavex.ai.ui.activity.UserIdentitySettingsActivity

class IdentityChoiceListener(
    private val bean: AiInfoApi.Bean
) : UserIdentitySettingsActivity.ResultListener {

    override fun onSuccess(identity: AiInfoApi.UserIdentity?) {
        bean.user_identity = identity
    }

    override fun onCancel() {
    }
}
