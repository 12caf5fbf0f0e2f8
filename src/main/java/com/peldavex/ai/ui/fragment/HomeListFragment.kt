/*
 * Declares a fragment with no layout and empty setup hooks; its only logic is newInstance, which
 * stores an id and a source marker in the arguments bundle under fixed keys.
 */
package com.peldavex.ai.ui.fragment

import android.os.Bundle
import com.peldavex.ai.app.AppFragment
import com.peldavex.ai.ui.activity.HomeActivity

@Suppress("unused")
class HomeListFragment : AppFragment<HomeActivity>() {


    companion object {
        private const val INTENT_KEY_IN_FROM: String = "from"
        private const val INTENT_KEY_IN_ID: String = "id"
        const val INTENT_KEY_IN_FROM_SEARCH: String = "1"

        /**
         * Both parameters default to null, and nulls are stored as-is, so a later read of either
         * key can return null.
         */
        fun newInstance(id: String? = null, from: String? = null): HomeListFragment {
            val result = HomeListFragment()
            result.arguments = Bundle().apply {
                putString(INTENT_KEY_IN_ID, id)
                putString(INTENT_KEY_IN_FROM, from)
            }
            return result
        }

    }
    override fun getLayoutId(): Int {
        return 0
    }

    override fun initView() {
    }

    override fun initData() {
    }
}
