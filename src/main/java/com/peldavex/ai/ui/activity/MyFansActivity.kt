package com.peldavex.ai.ui.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.adapter.FansAdapter
import app.resource.R
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.extendedfunction.orDefault
import com.peldavex.ai.http.api.UserFollowUserApi
import com.peldavex.ai.http.api.UserMyFansApi
import com.peldavex.ai.http.api.UserUnFollowUserApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.state.StateManager
import com.peldavex.ai.widget.StatusLayout
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import app.action.StatusAction
import app.base.BaseRecyclerAdapter
import kotlin.math.ceil

/**
 * Lists the user's fans page by page, and the button on each row follows or unfollows that fan.
 */
class MyFansActivity :
    AppActivity(),
    OnRefreshLoadMoreListener,
    BaseRecyclerAdapter.OnItemClickListener, BaseRecyclerAdapter.OnChildClickListener,
    StatusAction {

    private val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.rlRefresh) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.rvList) }
    private val hintLayout by lazy { findViewById<StatusLayout>(R.id.hlHint) }

    /**
     * pageNum is 1-based. Page 1 replaces the list and later pages append to it.
     */
    private var pageNum: Int = 1
    private var pageSize: Int = 20
    /**
     * Starts at 1 so that, before any response, the page count is 1 and load-more stops after the
     * first page.
     */
    private var total: Int = 1

    private var adapter: FansAdapter? = null

    override fun getLayoutId(): Int = R.layout.my_fans_activity
    override fun getStatusLayout(): StatusLayout? = hintLayout

    override fun initData() {
        getList()
    }

    override fun initView() {
        adapter = FansAdapter(this)
        adapter?.setOnItemClickListener(this)
        adapter?.setOnChildClickListener(R.id.stvBtnFollow, this)
        recyclerView?.adapter = adapter
        recyclerView?.setItemAnimator(null)
        refreshLayout?.setEnableLoadMore(true)
        refreshLayout?.setOnRefreshLoadMoreListener(this)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The last page is reached once the fetched pages cover the total count
        val size = ceil(total.toFloat() / pageSize)
        // For example, total 45 and pageSize 20 give ceil(2.25) = 3 pages. At pageNum 3 loading
        // stops and no-more-data is set.
        val hasMore = size > pageNum
        adapter?.setSelectionEnabled(!hasMore)
        if (hasMore) {
            pageNum++
            getList()
        } else {
            this.refreshLayout?.finishLoadMore()
            this.refreshLayout?.setNoMoreData(true)
        }
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        val data = adapter?.getItem(position)
        AuthorPersonalDataActivity.start(
            this, data?.userId
        )
    }

    /**
     * followStatus 1 means the fan is already followed, so the click unfollows. Any other value,
     * or a missing item, follows.
     */
    override fun onChildClick(recyclerView: RecyclerView?, childView: View?, position: Int) {
        if (childView?.id == R.id.stvBtnFollow) {
            val it = adapter?.getItem(position)
            if (it != null && it.followStatus == 1) {
                unFollow(position)
            } else {
                follow(position)
            }
        }
    }

    fun getList() {
        EasyHttp.post(this)
            .api(UserMyFansApi().apply {
                this.pageNum = this@MyFansActivity.pageNum
                this.pageSize = this@MyFansActivity.pageSize
            })
            .request(object : HttpCallbackProxy<HttpData<UserMyFansApi.Bean>>(this) {

                override fun onHttpStart(api: IRequestApi) {
                    // Only the first page shows the loading state, after a 400 ms delay. Later
                    // pages show none.
                    if (pageNum == 1) {
                        postDelayed({
                            showLoading(true)
                        }, 400)
                    }
                }

                override fun onHttpSuccess(result: HttpData<UserMyFansApi.Bean>) {
                    val data = result.data

                    data?.let {
                        // total is refreshed from every page, so the page count in onLoadMore
                        // tracks the latest response.
                        total = it.total.orDefault()
                        // An empty page after the first leaves the shown rows unchanged. Only an
                        // empty first page shows the empty state.
                        if (it.list.isNullOrEmpty()) {
                            if (pageNum == 1) {
                                showEmpty()
                            }
                            return
                        }
                        if (pageNum == 1) {
                            adapter?.setItems(it.list?.toMutableList())
                        } else {
                            adapter?.addAll(it.list?.toMutableList())
                        }
                        showComplete()
                    }
                }

                // A failure on any page shows the error state, and its retry reloads the current
                // pageNum.
                override fun onHttpFail(throwable: Throwable) {
                    showError(RetryListener(this@MyFansActivity))
                }

                // Runs after success and failure alike, so neither the refresh nor the load-more
                // indicator is left running.
                override fun onHttpEnd(api: IRequestApi) {
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }
            })
    }

    /**
     * Resets to page 1 and clears the rows before fetching, so the response replaces the list
     * instead of appending.
     */
    private fun refresh() {
        pageNum = 1
        adapter?.clear()
        getList()
    }

    private fun follow(position: Int) {
        EasyHttp.post(this)
            .api(UserFollowUserApi().apply {
                userId = adapter?.getItem(position)?.userId
            })
            .request(object : HttpCallbackProxy<HttpData<Any>>(this) {

                override fun onHttpSuccess(result: HttpData<Any>) {
                    if (result.isSuccess()) {
                        // Replaces the row at the position captured at click time with a copy that
                        // differs only in followStatus.
                        adapter?.set(position, adapter?.getItem(position)?.copy(
                            followStatus = 1))
                        StateManager.notifyFollowChanged()
                    }
                }
            })
    }
    private fun unFollow(position: Int) {
        EasyHttp.post(this)
            .api(UserUnFollowUserApi().apply {
                userId = adapter?.getItem(position)?.userId
            })
            .request(object : HttpCallbackProxy<HttpData<Any>>(this) {

                override fun onHttpSuccess(result: HttpData<Any>) {
                    if (result.isSuccess()) {
                        adapter?.set(position, adapter?.getItem(position)?.copy(
                            followStatus = 0))
                        StateManager.notifyFollowChanged()
                    }
                }
            })
    }
}
