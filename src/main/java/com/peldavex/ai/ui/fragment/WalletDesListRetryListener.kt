/*
 * When the error view's retry is tapped, shows the fragment's loading view and then reloads its
 * current page.
 */
package com.peldavex.ai.ui.fragment

import com.peldavex.ai.widget.StatusLayout

class WalletDesListRetryListener(val fragment: WalletDesListFragment) : StatusLayout.OnRetryListener {
    override fun onRetry(layout: StatusLayout) {
        fragment.showLoading()
        fragment.getList()
    }
}
