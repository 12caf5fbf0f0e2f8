/*
 * Shows a paged list of system messages with pull-to-refresh and load-more, and opens a detail
 * screen for an entry. initData starts the first page request and a separate mark-as-read request.
 * getList sends the shared pageNum and pageSize, stores total on success, and replaces the adapter
 * items on page 1 or appends them on later pages. onRefresh resets pageNum to 1, while onLoadMore
 * compares pageNum against the page count derived from total before raising it.
 */
package com.peldavex.ai.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseRecyclerAdapter
import app.adapter.MessageSystemAdapter
import app.resource.R
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.http.api.MessageReadApi
import com.peldavex.ai.http.api.MessageSystemApi
import com.peldavex.ai.http.model.HttpData
import app.action.StatusAction
import com.peldavex.ai.widget.StatusLayout
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlin.math.ceil

class MessagesSystemActivity : AppActivity(), OnRefreshLoadMoreListener, StatusAction,
    BaseRecyclerAdapter.OnChildClickListener, BaseRecyclerAdapter.OnItemClickListener {

    companion object {

        /**
         * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, as starting an activity
         * from a non-Activity context needs a new task.
         */
        fun start(context: Context) {
            val intent = Intent(context, MessagesSystemActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rlRefresh) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rvList) }
    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hlHint) }

    private var adapter: MessageSystemAdapter? = null

    /**
     * Paging state shared by getList and onLoadMore: pageNum is 1-based and is the page getList
     * requests, and total is replaced by the server count after each successful response.
     */
    private var pageNum = 1
    private var pageSize = 10
    private var total = 1

    fun getList() {
        EasyHttp.post(this)
            .api(MessageSystemApi().apply {
                pageNum = this@MessagesSystemActivity.pageNum
                pageSize = this@MessagesSystemActivity.pageSize
            })
            .request(object : HttpCallbackProxy<HttpData<MessageSystemApi.Bean>>(this) {
                override fun onHttpStart(api: IRequestApi) {
                    if (pageNum == 1) {
                        // Only the first page shows the full-screen loading state, delayed by 400
                        // ms after the request starts.
                        postDelayed({ showLoading(true) }, 400)
                    }
                }

                override fun onHttpEnd(api: IRequestApi) {
                    // Runs after both success and failure, so the refresh header and the load-more
                    // footer always stop.
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }

                override fun onHttpSuccess(result: HttpData<MessageSystemApi.Bean>) {
                    val bean = result.getData()
                    if (bean != null) {
                        // A missing total is stored as 0, which makes onLoadMore treat the list as
                        // complete.
                        total = bean.total ?: 0
                        bean.list.let {
                            if (it.isNullOrEmpty()) {
                                // An empty later page leaves the existing items and status as they
                                // are; only an empty first page shows the empty state.
                                if (pageNum == 1) showEmpty()
                            } else {
                                if (pageNum == 1) adapter?.setItems(it.toMutableList()) else adapter?.addAll2(it.toMutableList())
                                showComplete()
                            }
                        }
                    }
                }

                override fun onHttpFail(throwable: Throwable) {
                    showError(object : StatusLayout.OnRetryListener {
                        override fun onRetry(layout: StatusLayout) {
                            // Retry reuses the current pageNum, so a failed load-more asks for the
                            // same page again.
                            showLoading()
                            getList()
                        }
                    })
                }

            })
    }

    private fun readMessage() {
        EasyHttp.post(this).api(MessageReadApi().apply { type = "1" })
            .request(object : HttpCallbackProxy<HttpData<Any>>(this) {
                override fun onHttpSuccess(result: HttpData<Any>) {
                    com.peldavex.ai.state.StateManager.refreshMessageCount()
                }

                override fun onHttpStart(api: IRequestApi) {
                }

                override fun onHttpEnd(api: IRequestApi) {
                }
            })
    }

    /**
     * 刷新
     */
    private fun refresh() {
        refreshLayout?.setNoMoreData(false)
        pageNum = 1
        getList()
    }


    override fun getLayoutId(): Int {
        return R.layout.message_system_activity
    }

    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    override fun initView() {

        adapter = MessageSystemAdapter(this).also {
            it.setOnItemClickListener(this)
            it.setOnChildClickListener(R.id.tvBtnSeeDes, this)
        }
        recyclerView?.adapter = adapter

        refreshLayout?.setOnRefreshLoadMoreListener(this)

    }

    override fun initData() {
        getList()
        readMessage()
    }


    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page count is total divided by pageSize, rounded up: total 23 with pageSize 10 gives
        // 3 pages, so at pageNum 3 there is no more data, and total 0 stops at once.
        val noMoreData = ceil((total / pageSize.toFloat()).toDouble()) <= pageNum
        adapter?.setSelectionEnabled(noMoreData)
        if (!noMoreData) {
            pageNum++
            getList()
        } else {
            this.refreshLayout?.finishLoadMore()
            this.refreshLayout?.setNoMoreData(true)
        }
    }

    /**
     * [OnItemClickListener]
     */
    override fun onItemClick(recyclerView: RecyclerView?, view: View?, position: Int) {
        // A row tap does not open the detail screen for items with a relUser, but the tvBtnSeeDes
        // button in onChildClick opens it with no such check.
        if (adapter?.getItem(position)?.relUser != null) {
            return
        }
        MessagesSystemDesActivity.start(this, adapter?.getItem(position))
    }

    /**
     * [OnChildClickListener]
     */
    override fun onChildClick(recyclerView: RecyclerView?, view: View?, position: Int) {
        when (view?.id) {
            R.id.tvBtnSeeDes -> {
                MessagesSystemDesActivity.start(this, adapter?.getItem(position))
            }
        }
    }
}
