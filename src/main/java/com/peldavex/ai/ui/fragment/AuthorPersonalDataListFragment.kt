/*
 * Shows a paged, pull-to-refresh list of an author's items in a RecyclerView, fetching each page
 * with one of two request types chosen by the "from" argument. initData loads page 1. onRefresh
 * resets pageNum and clears the adapter before reloading, while onLoadMore advances pageNum only
 * while the computed page count allows. Each successful response stores the server's count in
 * total, which onLoadMore reads. Page 1 replaces the adapter items, later pages append, and the
 * request callbacks drive the status layout and stop the refresh or load-more animation.
 */
package com.peldavex.ai.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.resource.R
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.app.AppApplication
import com.peldavex.ai.app.AppFragment
import com.peldavex.ai.http.api.AuthorGetAiListApi
import com.peldavex.ai.http.api.AuthorGetPlotListApi
import com.peldavex.ai.http.api.SquareListApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.ui.activity.AiDetailsActivity
import com.peldavex.ai.util.LoginUtils
import com.peldavex.ai.widget.StatusLayout
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import app.adapter.AiInfoAdapter
import app.base.BaseRecyclerAdapter as BaseAdapter
import app.settings.SaveDataHelper
import settings.SpaceItemDecoration
import app.action.StatusAction
import kotlin.math.ceil

class AuthorPersonalDataListFragment : AppFragment<AppActivity>(), OnRefreshLoadMoreListener,
    BaseAdapter.OnItemClickListener, StatusAction {
    companion object {
        private const val INTENT_KEY_IN_ID = "id"
        private const val INTENT_KEY_IN_FROM = "from"
        /**
         * Both arguments may be null; they are stored under the "id" and "from" keys that getList
         * reads back for every request.
         */
        fun create(id: String? = null, from: String? = null): AuthorPersonalDataListFragment {
            val fragment = AuthorPersonalDataListFragment()
            val bundle = Bundle()
            bundle.putString(INTENT_KEY_IN_ID, id)
            bundle.putString(INTENT_KEY_IN_FROM, from)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val refreshLayout by lazy { findViewById<SmartRefreshLayout?>(R.id.rlRefresh) }
    private val recyclerView by lazy { findViewById<RecyclerView?>(R.id.rvList) }
    private val hintLayout by lazy { findViewById<StatusLayout?>(R.id.hlHint) }

    private var adapter: AiInfoAdapter? = null
    private var pageNum = 1
    private var pageSize = 10
    /**
     * Item count reported by the server; starting at 1 means onLoadMore sees a single page until
     * the first response arrives.
     */
    private var total = 1
    override fun getLayoutId(): Int {
        return R.layout.ai_list_fragment
    }

    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    override fun initView() {
        adapter = AiInfoAdapter(
            getAttachActivity()!!,
            getResources().getDimension(app.resource.R.dimen.dp_8)
        ).apply { setOnItemClickListener(this@AuthorPersonalDataListFragment) }
        recyclerView?.apply {
            adapter = this@AuthorPersonalDataListFragment.adapter
            itemAnimator = null
            addItemDecoration(
                SpaceItemDecoration(getResources().getDimension(app.resource.R.dimen.dp_6).toInt())
            )
        }
        refreshLayout?.setOnRefreshLoadMoreListener(this)
    }

    override fun initData() {
        getList()
    }

    fun getList() {
        // Only the exact value "0" selects the AI list request; any other value, null included,
        // selects the plot list. Both requests send the same id, page and page size, and both
        // answers are parsed as SquareListApi.Bean.
        val request = if (getString(INTENT_KEY_IN_FROM) == "0") {
            EasyHttp.post(this).api(AuthorGetAiListApi().apply {
                this.setId(getString(INTENT_KEY_IN_ID))
                this.setPage(pageNum)
                this.setPageSize(pageSize)
            })
        } else {
            EasyHttp.post(this).api(AuthorGetPlotListApi().apply{
                this.setId(getString(INTENT_KEY_IN_ID))
                this.setPage(pageNum)
                this.setPageSize(pageSize)
            })
        }
        request.request(object : HttpCallbackProxy<HttpData<SquareListApi.Bean?>>(this) {
            override fun onHttpSuccess(data: HttpData<SquareListApi.Bean?>) {
                data.data?.also {
                    total = it.count
                    // An empty page shows the empty state only on page 1; on later pages the
                    // existing items stay as they are and showComplete is not called.
                    if (it.data_list.isEmpty()) {
                        if (pageNum == 1) showEmpty()
                        return
                    }
                    if (pageNum == 1) {
                        adapter?.setItems(it.data_list.toMutableList())
                    } else {
                        adapter?.addAll2(it.data_list.toMutableList())
                    }
                    showComplete()
                }
            }

            override fun onHttpStart(api: IRequestApi) {
                // The loading view appears only for the first page and only after a 400 ms delay.
                if (pageNum == 1) postDelayed({ showLoading(true) }, 400)
            }

            // Ends both animations, whichever gesture started the request.
            override fun onHttpEnd(api: IRequestApi) {
                refreshLayout?.finishRefresh()
                refreshLayout?.finishLoadMore()
            }

            override fun onHttpFail(throwable: Throwable) {
                showError(object : StatusLayout.OnRetryListener {
                    override fun onRetry(layout: StatusLayout) {
                        // Retrying reloads the current pageNum, because the retry does not reset
                        // it.
                        showLoading()
                        getList()
                    }
                })
            }
        })
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        // Without a saved token, the tap opens the login screen instead of the details screen.
        if (SaveDataHelper.getToken().isEmpty()) {
            LoginUtils.openLoginEmail(AppApplication.getApplication())
            return
        }
        getContext()?.also {
            AiDetailsActivity.start(it, adapter?.getItem(position)?.id)
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }

    private fun refresh() {
        pageNum = 1
        // Clearing before the request means the list stays empty while page 1 loads.
        adapter?.clear()
        getList()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Example: total 25 and pageSize 10 give ceil(2.5) = 3 pages, so load-more fetches pages 2
        // and 3 and then stops. With total 0 the ceiling is 0, and pageNum 1 already counts as the
        // end.
        val empty = pageNum >= (ceil(total.toFloat() / pageSize))
        // The adapter receives the same end-of-list flag on every load-more attempt.
        adapter?.setSelectionEnabled(empty)
        if (!empty) {
            pageNum++
            getList()
        } else {
            this.refreshLayout?.finishLoadMore()
            // Marks the end of the list so the layout stops offering load-more until a refresh.
            this.refreshLayout?.setNoMoreData(true)
        }
    }
}
