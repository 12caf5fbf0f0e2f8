/*
 * Shows a paged list of records fetched by a POST request with type "3", inside a pull-to-refresh
 * layout with loading, empty and error states. newInstance stores an optional from argument, and
 * every request sends it. The fields pageNum, pageSize and total are shared by getList and the
 * refresh and load-more callbacks. onRefresh resets to page 1, and onLoadMore moves to the next
 * page until the total from the last response is used up. Page 1 replaces the adapter's items and
 * later pages append to them, while a failure shows an error view whose retry reloads the same
 * page.
 */
package com.peldavex.ai.ui.fragment

import app.action.StatusAction
import app.adapter.CreditRecordAdapter
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.app.AppFragment
import com.peldavex.ai.http.api.UserBanknoteRecordsApi
import com.peldavex.ai.http.api.UserCreditRecordsApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.widget.StatusLayout
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import androidx.core.content.ContextCompat
import kotlin.math.ceil
import com.scwang.smart.refresh.layout.api.RefreshLayout
import app.resource.R
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 钞票记录列表
 */
class MyBanknoteListFragment : AppFragment<AppActivity>(), OnRefreshLoadMoreListener, StatusAction {

    companion object {
        /**
         * Bundle key under which newInstance stores the from value that getList later sends with
         * each request.
         */
        private const val INTENT_KEY_IN_FROM = "from"

        fun newInstance(from: String? = null): MyBanknoteListFragment {
            val fragment = MyBanknoteListFragment()
            val bundle = Bundle()
            bundle.putString(INTENT_KEY_IN_FROM, from)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Read from the arguments on every access, so it is null when newInstance was called without a
     * value.
     */
    private val from: String?
        get() = getString(INTENT_KEY_IN_FROM)

    /**
     * Looked up on first access and then cached by lazy.
     */
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rlRefresh) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rvList) }
    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hlHint) }


    /**
     * Created in initView; until then the safe calls on it do nothing.
     */
    private var adapter: CreditRecordAdapter? = null
    /**
     * One-based page sent with the next request; refresh resets it and onLoadMore increments it.
     */
    private var pageNum = 1
    private var pageSize = 10
    /**
     * Record count from the last successful response; starting at 1 makes an early onLoadMore
     * compute maxPage 1 and stop at page 1.
     */
    private var total = 1

    override fun getLayoutId(): Int {
        return R.layout.wallet_des_list_fragment
    }

    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    override fun initView() {
        // The non-null assertion throws if the fragment is not attached to an activity.
        adapter = CreditRecordAdapter(attachActivity!!)
        recyclerView?.adapter = adapter

        // Both the pull-down and the pull-up gestures are handled by this fragment.
        refreshLayout?.setOnRefreshLoadMoreListener(this)
    }

    override fun initData() {
        setStatusLayoutBackground(ContextCompat.getColor(attachActivity!!, R.color.cr_1f2937))
        // This first request runs with pageNum 1, so onHttpStart schedules the loading view.
        getList()
    }


    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Example: total 25 and pageSize 10 give ceil(2.5) = 3 pages, so a load-more on page 3
        // stops; total 0 gives 0, which also stops.
        val maxPage = ceil(total.toFloat() / pageSize).toInt()
        if (maxPage <= pageNum) {
            adapter?.setSelectionEnabled(true);
            this.refreshLayout?.finishLoadMore()
            this.refreshLayout?.setNoMoreData(true)
        }else{
            adapter?.setSelectionEnabled(false);
            // Incremented before getList because getList reads pageNum when it builds the request.
            this.pageNum += 1
            getList()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }

    fun refresh() {
        // Going back to page 1 makes onHttpSuccess replace the items and onHttpStart show the
        // loading view.
        pageNum = 1
        adapter?.clear()
        getList()
    }

    /**
     * Builds the request from the current pageNum, pageSize, the fixed type "3" and from; the
     * callbacks below handle the result asynchronously.
     */
    fun getList() {
        val api = UserBanknoteRecordsApi()
        api.setPageNum(pageNum)
        api.setPageSize(pageSize)
        api.setType("3")
        api.setFrom(from)
        EasyHttp.post(this)
            .api(api)
            .request(object : HttpCallbackProxy<HttpData<UserCreditRecordsApi.Bean>>(this) {
                override fun onHttpStart(api: IRequestApi) {
                    if (pageNum == 1) {
                        // The loading view appears 400 ms after the start, and only for page 1;
                        // later pages use the refresh layout's own footer.
                        postDelayed({
                            showLoading(true)
                        }, 400)
                    }
                }

                override fun onHttpEnd(api: IRequestApi) {
                    // Stops both the refresh and the load-more animation, whichever gesture
                    // started the request.
                    refreshLayout?.finishRefresh()
                    this@MyBanknoteListFragment.refreshLayout?.finishLoadMore()
                }

                override fun onHttpFail(throwable: Throwable) {
                    // The retry listener calls getList again with the pageNum that failed.
                    showError(MyBanknoteListRetryListener(this@MyBanknoteListFragment))
                }

                override fun onHttpSuccess(result: HttpData<UserCreditRecordsApi.Bean>) {
                    result.getData()?.let {
                        // A null total is stored as 0, so the next onLoadMore marks no more data.
                        total = it.getTotal() ?: 0
                        val data = it.getRecords()
                        // Null or empty records on a later page leave the list as it is; on page 1
                        // they show the empty view.
                        if (!data.isNullOrEmpty()) {
                            if (pageNum == 1) {
                                // 第一页：重新设置数据
                                adapter?.setItems(data.toMutableList())
                            } else {
                                // Later pages are appended after the items already shown.
                                adapter?.addAll2(data.toMutableList())
                            }
                            showComplete()
                        } else if (pageNum == 1) {
                            showEmpty()
                        }
                    }
                }
            })
    }

}
