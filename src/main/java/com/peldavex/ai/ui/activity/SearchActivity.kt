/*
 * A search screen: a search bar above an AiListFragment made in search mode. The fragment is built
 * once as a field, placed in the container in initView, and each confirmed keyword goes straight
 * to its refresh; the cancel button only closes the screen.
 */
package com.peldavex.ai.ui.activity

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import app.resource.R
import com.gyf.immersionbar.ImmersionBar
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.ui.fragment.AiListFragment

/**
 *    desc   : 搜索智能体：搜索框 + 结果列表（AiListFragment 的搜索模式，square/list 按关键字）
 */
class SearchActivity : AppActivity(), TextView.OnEditorActionListener {

    private val searchBar: View? by lazy { findViewById(R.id.llSearchBar) }
    private val edtSearch: EditText? by lazy { findViewById(R.id.edtSearch) }

    /** In search mode the list stays empty until a keyword is searched. */
    private val listFragment: AiListFragment =
        AiListFragment.newInstance(from = AiListFragment.INTENT_KEY_IN_FROM_SEARCH)

    override fun getLayoutId(): Int = R.layout.search_activity

    override fun initView() {
        // Keeps the search bar clear of the status bar area.
        ImmersionBar.setTitleBar(this, searchBar)
        setOnClickListener(R.id.tvBtnCancel)
        edtSearch?.setOnEditorActionListener(this)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, listFragment)
            .commit()
    }

    override fun initData() {
        edtSearch?.requestFocus()
    }

    override fun onClick(view: View) {
        if (view.id == R.id.tvBtnCancel) {
            finish()
        }
    }

    /** The keyboard's search key (or Enter) runs the search. */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // A key event comes in for both press and release, so only ACTION_DOWN counts and one
        // Enter press searches once.
        val enter = event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
        if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
            search()
            return true
        }
        // Other actions return false, so their default handling still runs.
        return false
    }

    /** An empty keyword clears the results and sends no request. */
    private fun search() {
        // Trimming turns "  " into an empty keyword, and a missing field also gives "".
        val keyword = edtSearch?.text?.toString()?.trim().orEmpty()
        hideKeyboard(edtSearch)
        listFragment.refresh(keyword)
    }
}
