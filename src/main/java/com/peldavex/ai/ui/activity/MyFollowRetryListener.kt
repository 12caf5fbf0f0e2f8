/*
 * Retry handler for the follow list's error layout: shows loading, then requests the current page
 * again.
 */
package com.peldavex.ai.ui.activity

import com.peldavex.ai.widget.StatusLayout

class MyFollowRetryListener(private val activity: MyFollowActivity) :
    StatusLayout.OnRetryListener {
    override fun onRetry(statusLayout: StatusLayout) {
        activity.showLoading()
        activity.getList()
    }
}
