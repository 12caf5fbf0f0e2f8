/*
 * Reloads the fans list from the error view by showing loading and then calling getList again.
 */
package com.peldavex.ai.ui.activity

import com.peldavex.ai.widget.StatusLayout

class RetryListener(private val activity: MyFansActivity) : StatusLayout.OnRetryListener {
    override fun onRetry(layout: StatusLayout) {
        activity.showLoading()
        activity.getList()
    }
}
