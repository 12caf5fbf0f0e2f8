/*
 * Shows a paged list of AI entries loaded from the square list endpoint, with pull-to-refresh and
 * load-more driving the page counter. The launch arguments id, from and hasTitleBar decide whether
 * the title bar shows, whether data loads at start, and which filters each request carries. The
 * refresh paths reset pageNum to 1 and clear the adapter before calling getList, while load-more
 * increments pageNum and appends. Each response's count updates total, which load-more uses to
 * detect the last page, and tapping an item needs a saved token before details open.
 */
package com.peldavex.ai.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.adapter.AiInfoAdapter
import app.resource.R
import app.settings.SaveDataHelper
import settings.SpaceItemDecoration as SpaceDecoration
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.app.AppApplication
import com.peldavex.ai.app.TitleBarFragment
import com.peldavex.ai.http.api.SquareListApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.ui.activity.AiDetailsActivity
import com.peldavex.ai.util.LoginUtils
import com.peldavex.ai.widget.StatusLayout
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlin.math.ceil
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import app.action.StatusAction
import app.base.BaseRecyclerAdapter

class AiListFragment : TitleBarFragment<AppActivity>(),
        OnRefreshLoadMoreListener,
        BaseRecyclerAdapter.OnItemClickListener,
        StatusAction {

    companion object {
        private const val INTENT_KEY_IN_ID = "id"
        private const val INTENT_KEY_IN_FROM = "from"
        private const val INTENT_KEY_IN_HAS_TITLE_BAR = "hasTitleBar"

        const val INTENT_KEY_IN_FROM_SEARCH = "1"

        /**
         * All three arguments are stored as nullable strings, and each is read back through
         * getString; a hasTitleBar of "1" is the only value that shows the title bar.
         */
        fun newInstance(id: String? = null, from: String? = null, hasTitleBar: String? = null):
                AiListFragment {
            val fragment = AiListFragment()
            val bundle = Bundle()
            bundle.putString(INTENT_KEY_IN_ID, id)
            bundle.putString(INTENT_KEY_IN_FROM, from)
            bundle.putString(INTENT_KEY_IN_HAS_TITLE_BAR, hasTitleBar)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set by refreshKeyword and consumed on the next non-first resume, so a keyword change made
     * while the fragment is hidden reloads only when it comes back.
     */
    private var isRefreshKeyword = false

    private val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.rlRefresh) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.rvList) }
    private val hintLayout by lazy { findViewById<StatusLayout>(R.id.hlHint) }

    private var adapter: AiInfoAdapter? = null
    private var pageNum = 1
    private var pageSize = 6
    /**
     * Starting at 1 means ceil(1 / 6) = 1 <= pageNum 1, so a load-more before the first response
     * arrives counts as the last page.
     */
    private var total = 1
    private var keyword = ""

    override fun getStatusLayout() = hintLayout

    override fun getLayoutId(): Int {
        return R.layout.ai_list_fragment
    }

    override fun initView() {
        adapter = AiInfoAdapter(getAttachActivity()!!, resources.getDimension(app.resource.R.dimen.dp_8))
                .apply {
                    setOnItemClickListener(this@AiListFragment)
                }
        recyclerView?.let {
            it.adapter = adapter
            it.itemAnimator = null
            val space = resources.getDimension(app.resource.R.dimen.dp_6).toInt()
            it.addItemDecoration(SpaceDecoration(space))
        }
        refreshLayout?.setEnableLoadMore(true)
        refreshLayout?.setOnRefreshLoadMoreListener(this)

        if (getString(INTENT_KEY_IN_HAS_TITLE_BAR) == "1") {
            getTitleBar()?.visibility = View.VISIBLE
        } else {
            getTitleBar()?.visibility = View.GONE
        }
    }

    override fun initData() {
        // With from "1" (the search case) nothing is fetched until a keyword arrives; the list
        // starts blank instead of showing a loading state.
        if (getString(INTENT_KEY_IN_FROM) == "1") {
            pageSize = 6
            showComplete()
        } else {
            getList()
        }
    }

    override fun isStatusBarEnabled(): Boolean {
        // Inverts the parent's setting rather than fixing a value.
        return !super.isStatusBarEnabled()
    }

    override fun onFragmentResume(first: Boolean) {
        super.onFragmentResume(first)
        if (!first && isRefreshKeyword) {
            refresh(keyword)
            isRefreshKeyword = false
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh(keyword)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Pages are 1-based: with total 13 and pageSize 6, ceil(2.17) = 3, so pageNum 2 requests
        // page 3, and at pageNum 3 the list is marked as having no more data.
        val isLastPage = ceil((total.toFloat() / pageSize).toDouble()) <= pageNum
        adapter?.setSelectionEnabled(isLastPage)
        if (!isLastPage) {
            pageNum++
            getList()
        } else {
            this.refreshLayout?.finishLoadMore()
            this.refreshLayout?.setNoMoreData(true)
        }
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        if (SaveDataHelper.getToken().isEmpty()) {
            LoginUtils.openLoginEmail(AppApplication.getInstance())
            return
        }
        getContext()?.let {
            AiDetailsActivity.start(it, adapter?.getItem(position)?.id)
        }
    }

    /**
     * Only records the keyword; the reload happens in onFragmentResume.
     */
    fun refreshKeyword(keyword: String) {
        this.keyword = keyword
        isRefreshKeyword = true
    }

    fun refresh(keyword: String) {
        this.keyword = keyword
        pageNum = 1
        adapter?.clear()
        getList()
    }

    /**
     * autoRefresh fires onRefresh through the listener set in initView, which reloads page 1 with
     * the current keyword.
     */
    fun refresh() {
        this.refreshLayout?.autoRefresh()
    }

    /**
     * 获取AI列表
     */
    private fun getList() {

        // The refresh and load-more spinners must be finished here, or they would keep spinning
        // because no request ends them.
        if (getString(INTENT_KEY_IN_FROM) == INTENT_KEY_IN_FROM_SEARCH && keyword.isEmpty()) {
            refreshLayout?.finishRefresh()
            refreshLayout?.finishLoadMore()
            showComplete()
            return
        }

        EasyHttp.post(this)
                .api(SquareListApi().apply {
                    setPage(pageNum)
                    setPageSize(this@AiListFragment.pageSize)
                    setKeyword(this@AiListFragment.keyword)
                    // The from argument is passed as the sex filter only when it is one of these
                    // two values.
                    if (getString(INTENT_KEY_IN_FROM) == "男" || getString(INTENT_KEY_IN_FROM) == "女") {
                        setSex(getString(INTENT_KEY_IN_FROM))
                    }
                    if (getString(INTENT_KEY_IN_FROM) == "video") {
                        setFromPage("video")
                    }
                    // An id of -1 or -2 also selects a sex filter, and the same id is still sent
                    // as the tag id on the next call.
                    if (getString(INTENT_KEY_IN_ID) == "-1") {
                        setSex("女")
                    } else if (getString(INTENT_KEY_IN_ID) == "-2") {
                        setSex("男")
                    }
                    setTagId(getString(INTENT_KEY_IN_ID))
                })
                .request(object : HttpCallbackProxy<HttpData<SquareListApi.Bean>>(this) {
                    override fun onHttpStart(api: IRequestApi) {
                        // Only a first-page load shows the loading view, delayed by 400 ms;
                        // appended pages rely on the load-more footer.
                        if (pageNum == 1) {
                            postDelayed({
                                showLoading(true)
                            }, 400)
                        }
                    }

                    override fun onHttpEnd(api: IRequestApi) {
                        refreshLayout?.finishRefresh()
                        refreshLayout?.finishLoadMore()
                    }

                    override fun onHttpSuccess(result: HttpData<SquareListApi.Bean>) {
                        result.data?.let {
                            // An empty page 1 shows a blank list in search mode and the empty
                            // state elsewhere, while an empty later page changes nothing; a null
                            // data field skips all of this.
                            total = it.count
                            if (it.data_list.isEmpty()) {
                                if (pageNum == 1) {
                                    if (getString(INTENT_KEY_IN_FROM) == INTENT_KEY_IN_FROM_SEARCH) {
                                        showComplete()
                                    } else {
                                        showEmpty()
                                    }
                                }
                            } else {
                                if (pageNum == 1) {
                                    // Page 1 replaces the adapter contents, and later pages are
                                    // appended.
                                    adapter?.setItems(it.data_list.toMutableList())
                                } else {
                                    adapter?.addAll2(it.data_list.toMutableList())
                                }
                                showComplete()
                            }
                        }
                    }

                    override fun onHttpFail(throwable: Throwable) {
                        // The retry reuses the current pageNum, so a failed load-more asks for the
                        // same page again rather than skipping it.
                        showError({
                            showLoading()
                            getList()
                        })
                    }
                })
    }
}
