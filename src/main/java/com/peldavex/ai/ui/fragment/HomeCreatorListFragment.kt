/*
 * Shows a paged list of creators loaded from SquareCreatorListApi, with pull-to-refresh,
 * load-more, and a follow button on each row. getList is the single loading path. It sends pageNum
 * and pageSize, replaces the adapter's items for page 1 and appends them for later pages, and
 * stores the server's count in total. onRefresh and onLoadMore only adjust pageNum before calling
 * it, and onLoadMore uses total to decide whether another page exists. Follow and unfollow
 * requests rewrite the clicked row's is_follow flag in place once the server reports success.
 */
package com.peldavex.ai.ui.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.action.StatusAction
import app.adapter.CreatorListAdapter
import app.base.BaseRecyclerAdapter
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.app.TitleBarFragment
import com.peldavex.ai.extendedfunction.orZero
import com.peldavex.ai.http.api.SquareCreatorListApi
import com.peldavex.ai.http.api.UserFollowUserApi
import com.peldavex.ai.http.api.UserUnFollowUserApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.state.StateManager
import com.peldavex.ai.ui.activity.AuthorPersonalDataActivity
import com.peldavex.ai.widget.StatusLayout
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlin.math.ceil
import app.resource.R

class HomeCreatorListFragment : TitleBarFragment<AppActivity>(), BaseRecyclerAdapter.OnItemClickListener,
    BaseRecyclerAdapter.OnChildClickListener,OnRefreshLoadMoreListener,StatusAction {

    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rlRefresh) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rvList) }
    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hlHint) }
    private var adapter: CreatorListAdapter? = null

    /**
     * Page being requested, counted from 1; page 1 means the list is replaced rather than appended
     * to.
     */
    private var pageNum: Int = 1
    private var pageSize: Int = 6
    /**
     * Item count reported by the server; starting at 1 means that, before any response, ceil(1/6)
     * = 1 page, so load-more stops on page 1.
     */
    private var total: Int = 1

    override fun getLayoutId(): Int {
        return R.layout.home_creator_list_fragment
    }

    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    override fun initData() {
        getList()
    }

    override fun initView() {

        val context = nonNullContext!!
        adapter = CreatorListAdapter(context).apply {
            setOnItemClickListener(this@HomeCreatorListFragment)
        }
        // Routes taps on the follow button in any row to onChildClick.
        adapter?.setOnChildClickListener(R.id.stvBtnFollow, this)
        recyclerView?.adapter = adapter
        // With no animator, rows replaced through set() after a follow change redraw without the
        // default change animation.
        recyclerView?.itemAnimator = null
        // 设置下拉刷新和加载更多监听
        refreshLayout?.setOnRefreshLoadMoreListener(this)
    }

    override fun isStatusBarEnabled(): Boolean {
        // Returns the opposite of the base class's setting.
        return !super.isStatusBarEnabled()
    }

    override fun onChildClick(recyclerView: RecyclerView?, childView: View?, position: Int) {
        when(childView?.id) {
            R.id.stvBtnFollow -> {

                // "1" marks a followed creator, so each tap sends the request for the opposite
                // state.
                val statue = adapter?.getItem(position)?.is_follow
                if (statue == "1") unFollow(position) else follow(position)

            }
        }
    }

    /**
     * [BaseRecyclerAdapter.OnItemClickListener]
     *
     * @param recyclerView RecyclerView 对象
     * @param itemView     被点击的条目对象
     * @param position     被点击的条目位置
     */
    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        AuthorPersonalDataActivity.start(nonNullContext, adapter?.getItem(position)?.id)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Page count from the total; for total 14 and pageSize 6, 14/6 ≈ 2.33 rounds up to 3.
        val totalPage = ceil((total / pageSize.toFloat()).toDouble())
        // True once the current page is the last: with 3 pages, pageNum 2 gives false and fetches
        // page 3, while pageNum 3 gives true and stops.
        val enabled = totalPage <= pageNum
        adapter?.setSelectionEnabled(enabled)
        if (!enabled) {
            pageNum++
            getList()
        } else {
            // No request is made on the last page, so the load-more indicator is closed here and
            // further loading is marked as exhausted.
            this.refreshLayout?.finishLoadMore()
            this.refreshLayout?.setNoMoreData(true)
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Restarts from the first page and drops old rows so getList's page-1 branch refills the
        // list.
        pageNum = 1
        adapter?.clear()
        getList()
    }

    fun getList() {
        EasyHttp.post(this)
            .api(SquareCreatorListApi().apply {
                setPage(pageNum)
                setPageSize(this@HomeCreatorListFragment.pageSize)
            })
            .request(object : HttpCallbackProxy<HttpData<SquareCreatorListApi.Bean>>(this) {
                override fun onHttpSuccess(result: HttpData<SquareCreatorListApi.Bean>) {
                    val bean = result.getData()
                    if (bean != null) {
                        // A missing count becomes 0, which makes the page count 0 and stops any
                        // later load-more.
                        total = bean.count.orZero()
                        val dataList = bean.data_list
                        // An empty later page changes nothing on screen; only an empty first page
                        // shows the empty state.
                        val dataListFound = !dataList.isNullOrEmpty()
                        if (dataListFound) {
                            if (pageNum == 1) adapter?.setItems(bean.data_list?.toMutableList())
                            else adapter?.addAll2(bean.data_list?.toMutableList())
                            showComplete()
                        } else if (pageNum == 1) {
                            showEmpty()
                        }
                    }
                }

                override fun onHttpStart(api: IRequestApi) {
                    // The loading layout is shown only for the first page, after a 400 ms delay;
                    // later pages rely on the refresh layout's own indicator.
                    if (pageNum == 1) {
                        // 显示加载中布局
                        postDelayed({ showLoading(true) }, 400)
                    }
                }

                override fun onHttpFail(throwable: Throwable) {
                    // Retry re-requests the current pageNum, which after a failed load-more is the
                    // already incremented page.
                    showError(RetryListener(this@HomeCreatorListFragment))
                }

                override fun onHttpEnd(api: IRequestApi) {
                    // Closes both indicators whichever way the request ended.
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }
            })
    }

    private fun follow(position: Int) {
        EasyHttp.post(this)
            .api(UserFollowUserApi().apply {
                // The row is looked up by position here and again when the response arrives.
                this.userId = adapter?.getItem(position)?.id
            })
            .request(object : HttpCallbackProxy<HttpData<Any>>(this) {
                override fun onHttpSuccess(result: HttpData<Any>) {
                    if (result.isSuccess) {
                        // copy keeps every other field, and set replaces the row so the button
                        // shows the new state.
                        val itemData = adapter?.getItem(position)?.copy(is_follow = "1")
                        adapter?.set(position, itemData)
                    }
                }
            })
    }

    private fun unFollow(position: Int) {
        EasyHttp.post(this)
            .api(UserUnFollowUserApi().apply {
                this.userId = adapter?.getItem(position)?.id
            })
            .request(object : HttpCallbackProxy<HttpData<Any>>(this) {
                override fun onHttpSuccess(result: HttpData<Any>) {
                    if (result.isSuccess) {
                        val itemData = adapter?.getItem(position)?.copy(is_follow = "0")
                        adapter?.set(position, itemData)
                        StateManager.notifyFollowChanged()
                    }
                }
            })
    }
}
