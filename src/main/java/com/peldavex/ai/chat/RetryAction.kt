/*
 * Retry listener for the status layout: it shows loading on the given ChatActivity, then repeats
 * getInfo with the stored id.
 */
package com.peldavex.ai.chat

import com.peldavex.ai.widget.StatusLayout

/** 请求失败后重新加载 */
class RetryAction(val activity: ChatActivity, val id: String?) : StatusLayout.OnRetryListener {

    override fun onRetry(layout: StatusLayout) {
        activity.showLoading()
        activity.getInfo(id)
    }
}
