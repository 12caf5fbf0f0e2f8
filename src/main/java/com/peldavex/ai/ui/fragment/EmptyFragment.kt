package com.peldavex.ai.ui.fragment

import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.app.AppFragment

/**
 * Keeps the home pager's positions aligned with the navigation items: the create item opens a
 * screen of its own, so its page has no view.
 */
class EmptyFragment : AppFragment<AppActivity>() {
    override fun getLayoutId(): Int = 0

    override fun initView() {}

    override fun initData() {}
}
