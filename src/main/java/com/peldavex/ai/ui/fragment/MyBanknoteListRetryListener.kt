/*
 * When the error view's retry is tapped, shows the fragment's loading view and then requests its
 * current page again.
 */
package com.peldavex.ai.ui.fragment

import com.peldavex.ai.widget.StatusLayout

class MyBanknoteListRetryListener(val fragment: MyBanknoteListFragment) : StatusLayout.OnRetryListener {
    override fun onRetry(layout: StatusLayout) {
        fragment.showLoading()
        fragment.getList()
    }
}
