/*
 * Restarts the creator list load from the error layout by showing loading and refetching.
 */
package com.peldavex.ai.ui.fragment

import com.peldavex.ai.widget.StatusLayout

/**
 * 重试回调监听
 */
class RetryListener(private val fragment: HomeCreatorListFragment) : StatusLayout.OnRetryListener {
    override fun onRetry(layout: StatusLayout) {
        fragment.showLoading()
        fragment.getList()
    }
}
