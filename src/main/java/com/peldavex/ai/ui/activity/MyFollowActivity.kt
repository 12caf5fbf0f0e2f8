/*
 * Displays the paged list of users the current account follows, with pull-to-refresh, load-more
 * and a follow button on each row. initData loads page 1 through getList. onLoadMore advances
 * pageNum only while the server's total implies another page, and refresh clears the rows and
 * returns to page 1. getList replaces rows for page 1, appends them otherwise, and switches the
 * status layout between content, empty and error. Follow and unfollow edit the clicked row only
 * after the server reports success, then call StateManager.notifyFollowChanged.
 */
package com.peldavex.ai.ui.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.peldavex.ai.app.AppActivity
import app.adapter.MyFollowAdapter
import app.resource.AppResIds
import app.base.BaseDialog
import app.base.BaseRecyclerAdapter
import com.peldavex.ai.extendedfunction.orDefault
import com.peldavex.ai.http.api.UserFollowUserApi
import com.peldavex.ai.http.api.UserMyFollowApi
import com.peldavex.ai.http.api.UserUnFollowUserApi
import com.peldavex.ai.http.model.HttpData
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.peldavex.ai.state.StateManager
import com.peldavex.ai.ui.dialog.MessageDialogs
import app.action.StatusAction
import com.peldavex.ai.widget.StatusLayout
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.bugly.crashreport.CrashReport
import kotlin.math.ceil
import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 * @description: 我的关注
 */
class MyFollowActivity : AppActivity(), OnRefreshLoadMoreListener,
    BaseRecyclerAdapter.OnItemClickListener,
    BaseRecyclerAdapter.OnChildClickListener, StatusAction {
    private val refreshLayout by lazy {
        this.findViewById<SmartRefreshLayout>(AppResIds.IdRes.rlRefresh)
    }
    private val recyclerView by lazy {
        this.findViewById<RecyclerView>(AppResIds.IdRes.rvList)
    }
    private val hintLayout: StatusLayout? by lazy {
        this.findViewById<StatusLayout>(AppResIds.IdRes.hlHint)
    }

    private var adapter: MyFollowAdapter? = null

    /**
     * pageNum is 1-based and is what getList sends. total starts at 1, so a load-more before any
     * response counts one page and stops; each successful response overwrites it.
     */
    private var pageNum: Int = 1
    private var pageSize: Int = 20
    private var total: Int = 1
    override fun getLayoutId(): Int {
        return AppResIds.LayoutRes.my_follow_activity
    }

    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    override fun initView() {
        adapter = MyFollowAdapter(this)
        adapter?.setOnItemClickListener(this)
        adapter?.setOnChildClickListener(AppResIds.IdRes.stvBtnFollow, this)
        recyclerView?.adapter = adapter
        refreshLayout?.setEnableLoadMore(true)
        refreshLayout?.setOnRefreshLoadMoreListener(this)
    }

    override fun initData() {
        getList()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Float division keeps the partial last page: total 45 with pageSize 20 gives ceil(2.25) =
        // 3 pages, so pageNum 2 loads page 3 while pageNum 3 stops; integer division would give 2
        // and drop the last five rows.
        val hasMore = ceil(total / pageSize.toFloat()) > pageNum
        // Passes true only once the last page has been reached.
        adapter?.setSelectionEnabled(!hasMore)
        if (hasMore) {
            pageNum++
            getList()
        } else {
            // No request is made on this branch, so the footer must be finished here, and it is
            // marked as having no more data.
            this@MyFollowActivity.refreshLayout?.finishLoadMore()
            this@MyFollowActivity.refreshLayout?.setNoMoreData(true)
        }
    }


    override fun onChildClick(recyclerView: RecyclerView?, childView: View?, position: Int) {
        if (childView?.id == AppResIds.IdRes.stvBtnFollow) {
            // A followStatus of 1 means already followed, so unfollowing asks for confirmation
            // first; any other value follows at once.
            if (adapter?.getItem(position)?.followStatus == 1) {
                MessageDialogs.MessageDialog(this)
                    .setTitle(getString(AppResIds.StringRes.follow_unsubscribe))
                    .setMessageText(getString(AppResIds.StringRes.follow_unsubscribe_confirm))
                    .setListener(object : MessageDialogs.OnMessageClickListener {
                        override fun onConfirm(dialog: BaseDialog?) {
                            // The position was captured at click time, and the list may change
                            // before confirm is pressed.
                            unFollow(position)
                        }
                    }).show()
            } else {
                follow(position)
            }
        }
    }

    override fun onItemClick(recyclerView: RecyclerView?, childView: View?, position: Int) {
        AuthorPersonalDataActivity.start(
            this,
            adapter?.getItem(position)?.userId
        )
    }

    /**
     * @description: 刷新
     */
    private fun refresh() {
        // pageNum must be reset before getList so that the response takes the page-1 path, which
        // replaces rows, shows the delayed loading view and shows the empty state.
        pageNum = 1
        adapter?.clear()
        getList()
    }

    /**
     * @description: 获取
     */
    fun getList() {
        EasyHttp.post(this)
            .api(UserMyFollowApi().apply {
                setPage(pageNum)
                setPageSize(pageSize)
            })
            .request(object : HttpCallbackProxy<HttpData<UserMyFollowApi.Bean?>>(this) {
                override fun onHttpStart(api: IRequestApi) {
                    if (pageNum == 1) {
                        // Only the first page shows the full loading view, posted 400 ms later;
                        // later pages rely on the load-more footer.
                        postDelayed({
                            showLoading(true)
                        }, 400)
                    }
                }

                override fun onHttpEnd(api: IRequestApi) {
                    // This runs after success and failure alike and stops both indicators, because
                    // this one method serves the initial load, refresh and load-more.
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }

                override fun onHttpSuccess(data: HttpData<UserMyFollowApi.Bean?>) {
                    // A null body, or an empty list on a later page, leaves the current rows and
                    // status unchanged.
                    data.data?.let {
                        // total is refreshed from every response and feeds the page count in
                        // onLoadMore.
                        total = it.total.orDefault()
                        if (it.list?.isNotEmpty() == true) {
                            if (pageNum == 1) {
                                // Page 1 replaces the rows, and later pages append to them.
                                adapter?.setItems(it.list?.toMutableList())
                            } else {
                                adapter?.addAll2(it.list?.toMutableList())
                            }
                            showComplete()
                            return
                        } else if (pageNum == 1) {
                            showEmpty()
                            return
                        }
                    }
                }

                override fun onHttpFail(throwable: Throwable) {
                    // Retry requests the same pageNum again, so a failed load-more page is fetched
                    // again rather than skipped.
                    showError(MyFollowRetryListener(this@MyFollowActivity))
                }
            })
    }

    /**
     * @description: 未关注
     */
    private fun follow(position: Int) {
        EasyHttp.post(this)
            .api(UserFollowUserApi().apply {
                setUserId(adapter?.getItem(position)?.userId)
            })
            .request(object :
                HttpCallbackProxy<HttpData<Any?>>(this) {
                override fun onHttpSuccess(data: HttpData<Any?>) {
                    if (data.isSuccess()) {
                        // The row becomes a copy with followStatus 1, so its next button click
                        // goes to the unfollow confirmation.
                        adapter?.apply {
                            set(position, getItem(position).copy(followStatus = 1))
                        }
                        StateManager.notifyFollowChanged()
                    }
                }
            })
    }

    /**
     * @description: 已关注
     */
    private fun unFollow(position: Int) {
        EasyHttp.post(this)
            .api(UserUnFollowUserApi().apply {
                setUserId(adapter?.getItem(position)?.userId)
            })
            .request(object :
                HttpCallbackProxy<HttpData<Any?>>(this) {
                override fun onHttpSuccess(data: HttpData<Any?>) {
                    if (data.isSuccess()) {
                        // The stored position may no longer fit the list when the reply arrives,
                        // so removal errors are reported to the crash service instead of crashing.
                        try {
                            adapter?.removeAt(position)
                            // An unfollowed user leaves this list instead of changing status, and
                            // removing the last row switches to the empty state.
                            if (adapter?.itemCount == 0) {
                                showEmpty()
                            }
                        } catch (e: Exception) {
                            CrashReport.postCatchedException(e)
                        }
                        StateManager.notifyFollowChanged()
                    }
                }
            })
    }
}
