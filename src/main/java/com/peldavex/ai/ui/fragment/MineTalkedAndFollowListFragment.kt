/*
 * Shows one paged list of message entries in one of two modes chosen by the from argument: "1"
 * loads the follow list, and any other value loads the chat list. Both responses are read as
 * MessageChatListApi.Bean. getList fetches the current pageNum; page 1 replaces the adapter
 * contents while later pages append, and SmartRefreshLayout pull-to-refresh and load-more move
 * pageNum through refresh and onLoadMore. A long press opens a delete menu and then a confirm
 * dialog, after which removeItem sends the mode-specific delete or unfollow request and drops the
 * row locally. The public companion flags isChange and isChangeMsg let code outside this fragment
 * request a reload, which onResume performs.
 */
package com.peldavex.ai.ui.fragment

import app.action.StatusAction
import app.adapter.MessageChatAdapter
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseDialog
import app.base.BaseRecyclerAdapter
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.app.AppFragment
import com.peldavex.ai.http.api.AiUnFollowAiApi
import com.peldavex.ai.http.api.MessageChatListApi
import com.peldavex.ai.http.api.MessageDeleteApi
import com.peldavex.ai.http.api.MessageFollowListApi
import com.peldavex.ai.http.api.MessageTopApi
import com.peldavex.ai.http.api.MessageUnTopApi
import com.peldavex.ai.http.api.PlotUnFollowApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.state.StateManager
import com.peldavex.ai.ui.activity.AiDetailsActivity
import com.peldavex.ai.ui.dialog.MenuDialogs
import com.peldavex.ai.ui.dialog.MessageDialogs
import com.peldavex.ai.widget.StatusLayout
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlin.math.ceil
import app.resource.R

/**
 * Acts as its own refresh, load-more, item-click and long-click listener, and supplies the
 * StatusLayout that StatusAction uses for its loading, empty and error states.
 */
class MineTalkedAndFollowListFragment : AppFragment<AppActivity>(), OnRefreshLoadMoreListener,
    BaseRecyclerAdapter.OnItemClickListener, BaseRecyclerAdapter.OnItemLongClickListener,
    StatusAction {

    companion object {
        /**
         * Stores from in the fragment arguments so it survives recreation; passing null leaves the
         * fragment in chat-list mode.
         */
        fun newInstance(from: String? = null): MineTalkedAndFollowListFragment {
            val fragment = MineTalkedAndFollowListFragment()
            val bundle = Bundle()
            bundle.putString(INTENT_KEY_IN_FROM, from)
            fragment.setArguments(bundle)
            return fragment
        }

        private const val INTENT_KEY_IN_FROM = "from"

        /**
         * When either flag is true, onResume refreshes and clears only the flag that triggered it,
         * checking isChange first.
         */
        var isChange = false
        var isChangeMsg = false
    }

    private val refreshLayout: SmartRefreshLayout? by lazy {
        findViewById<SmartRefreshLayout>(R.id.rlRefresh)
    }
    private val recyclerView: RecyclerView? by lazy {
        findViewById<RecyclerView>(R.id.rvList)
    }
    private val hintLayout: StatusLayout? by lazy {
        findViewById<StatusLayout>(R.id.hlHint)
    }
    /**
     * Read on each access rather than cached; getList and removeItem compare it with "1" to pick
     * follow-list mode.
     */
    private val from: String?
        get() {
            return getString(INTENT_KEY_IN_FROM)
        }

    private var adapter: MessageChatAdapter? = null

    /**
     * pageNum is 1-based and refresh resets it to 1; total holds the item count from the last
     * response, which onLoadMore uses to compute the page count.
     */
    private var pageNum = 1
    private var pageSize = 10
    private var total = 1

    override fun getLayoutId(): Int {
        return R.layout.mine_talke_and_follow_list_fragment
    }

    override fun initView() {
        // Requires the fragment to be attached, since attachActivity is force-unwrapped.
        adapter = MessageChatAdapter(attachActivity!!)
        adapter!!.setOnItemClickListener(this)
        adapter?.setOnItemLongClickListener(this)
        recyclerView?.setAdapter(adapter)

        refreshLayout?.setEnableLoadMore(true)
        refreshLayout?.setOnRefreshLoadMoreListener(this)
    }

    override fun initData() {
        getList()
    }

    /**
     * Sends one page request for the current pageNum, so callers must set pageNum first: refresh
     * sets it to 1 and onLoadMore increments it.
     */
    private fun getList() {
        EasyHttp.post(this)
            .apply {
                if (from == "1") {
                    api(MessageFollowListApi().apply {
                        setPage(pageNum)
                        setPageSize(this@MineTalkedAndFollowListFragment.pageSize)
                    })
                } else {
                    api(MessageChatListApi().apply {
                        setPage(pageNum)
                        setPageSize(this@MineTalkedAndFollowListFragment.pageSize)
                    })
                }
            }
            .request(
                object : HttpCallbackProxy<HttpData<MessageChatListApi.Bean>>(this) {
                    override fun onHttpSuccess(result: HttpData<MessageChatListApi.Bean>) {
                        val data = result.getData()
                        data?.apply {
                            // A missing total becomes 0, which makes onLoadMore report that there
                            // are no more pages.
                            this@MineTalkedAndFollowListFragment.total = data.total ?: 0
                            // An empty page after the first leaves the existing rows untouched and
                            // does not call showComplete.
                            if (data_list.isNullOrEmpty()) {
                                if (pageNum == 1) {
                                    showEmpty()
                                }
                            } else {
                                if (pageNum == 1) {
                                    // Page 1 replaces all rows, so a refresh discards any
                                    // previously appended pages.
                                    adapter?.setItems(data_list?.toMutableList())
                                } else {
                                    adapter?.addAll2(data_list?.toMutableList())
                                }
                                showComplete()
                            }
                        }
                    }

                    override fun onHttpFail(throwable: Throwable) {
                        // A failure on any page replaces the list with the error layout; retry
                        // reloads the current pageNum, not page 1.
                        showError(object : StatusLayout.OnRetryListener {
                            override fun onRetry(layout: StatusLayout) {
                                showLoading()
                                getList()
                            }
                        })
                    }

                    // Runs after both success and failure, so whichever indicator started the
                    // request, refresh or load-more, is stopped.
                    override fun onHttpEnd(api: IRequestApi) {
                        refreshLayout?.finishRefresh()
                        refreshLayout?.finishLoadMore()
                    }

                    override fun onHttpStart(api: IRequestApi) {
                        if (pageNum == 1) {
                            // 显示状态布局
                            postDelayed({
                                showLoading(true)
                            }, 400)
                        }
                    }

                }
            )
    }

    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    override fun onItemClick(
        recyclerView: RecyclerView?,
        itemView: View?,
        position: Int
    ) {
        // The item may be null, in which case the ai_id passed on is null too.
        val data = adapter?.getItem(position) as MessageChatListApi.Data?

        context?.let {
            AiDetailsActivity.start(it, data?.ai_id)
        }
    }

    override fun onItemLongClick(
        recyclerView: RecyclerView?,
        itemView: View?,
        position: Int
    ): Boolean {
        // Returning true consumes the long press even when the list is empty.
        if (adapter?.getItems().isNullOrEmpty()) {
            return true
        }
        val data = adapter?.getItem(position) as MessageChatListApi.Data?
        val isTop = data?.is_top

        val dialogContext = context ?: return true

        MenuDialogs.MenuDialog(dialogContext)
            .useDeleteItems()
            .setListener(object : MenuDialogs.OnMenuClickListener {

                override fun onCancel(dialog: BaseDialog?) {
                    super.onCancel(dialog)

                }

                override fun onSelected(dialog: BaseDialog?, text: String?) {
                    // The menu reports the chosen label as text, so the delete action is
                    // recognised by comparing it with the dialog_delete string.
                    if (text == getString(R.string.dialog_delete)) {
                        MessageDialogs.MessageDialog(dialogContext)
                            .setTitle(getString(R.string.fragment_delete))
                            .setCancel("")
                            .setMessageText(getString(R.string.fragment_delete_confirm))
                            .setConfirmText(getString(R.string.common_confirm))
                            .setListener(object : MessageDialogs.OnMessageClickListener {

                                override fun onCancel(dialog: BaseDialog?) {
                                    super.onCancel(dialog)

                                }

                                override fun onConfirm(dialog: BaseDialog?) {
                                    // Uses the position captured when the long press happened.
                                    removeItem(data, position)
                                }

                            })
                            .show()
                    }
                }

            })
            .show()

        return true
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Example: total 23 with pageSize 10 gives ceil(2.3) = 3 pages, so load-more fetches pages
        // 2 and 3 and then stops once pageNum is 3; total 0 gives 0 pages and stops at once.
        val countPage = ceil(total.toFloat().div(pageSize)).toInt()
        val noMore = countPage <= pageNum

        // The adapter receives the same noMore flag each time load-more fires.
        adapter?.setSelectionEnabled(noMore)

        if (noMore) {
            this.refreshLayout?.finishLoadMore()
            this.refreshLayout?.setNoMoreData(true)
        } else {
            // pageNum advances before the request is sent, and getList appends the resulting page.
            pageNum++
            getList()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }

    fun refresh() {
        // Clears the no-more state so that load-more works again after the list returns to page 1.
        refreshLayout?.setNoMoreData(false)
        pageNum = 1
        getList()
    }

    override fun onResume() {
        super.onResume()
        if (isChange) {
            refresh()
            isChange = false
        } else if (isChangeMsg) {
            refresh()
            isChangeMsg = false
        }
    }

    private fun postTop(
        data: MessageChatListApi.Data,
        position: Int
    ) {
        // Pins the entry by id and, on success, reloads from page 1 so that the server's new order
        // is shown; postUnTop follows the same pattern with MessageUnTopApi.
        EasyHttp.post(this)
            .api(MessageTopApi().apply {
                setId(data.id)
            })
            .request(
                object : HttpCallbackProxy<HttpData<Any>>(this) {
                    override fun onHttpSuccess(result: HttpData<Any>) {
                        if (result.isRequestSuccess()) {
                            refresh()
                        }
                    }
                }
            )
    }

    private fun postUnTop(
        data: MessageChatListApi.Data,
        position: Int
    ) {
        EasyHttp.post(this)
            .api(MessageUnTopApi().apply {
                setId(data.id)
            })
            .request(
                object : HttpCallbackProxy<HttpData<Any>>(this) {
                    override fun onHttpSuccess(result: HttpData<Any>) {
                        if (result.isRequestSuccess()) {
                            refresh()
                        }
                    }
                }
            )
    }

    private fun removeItem(
        data: MessageChatListApi.Data?,
        position: Int
    ) {
        EasyHttp.post(this)
            .apply {
                if (from == "1") {
                    // In follow mode, type 1 marks a followed plot and any other type a followed
                    // AI, and each has its own unfollow endpoint; chat mode deletes the message
                    // instead.
                    val isPlot = data?.type == 1
                    if (isPlot) {
                        api(PlotUnFollowApi().apply {
                            setId(data?.id.toString())
                        })
                    } else {
                        api(AiUnFollowAiApi().apply {
                            setId(data?.id.toString())
                        })
                    }

                } else {
                    api(MessageDeleteApi().apply {
                        setId(data?.id.toString())
                    })
                }
            }
            .request(
                object : HttpCallbackProxy<HttpData<Any>>(this) {
                    override fun onHttpSuccess(result: HttpData<Any>) {
                        if (result.isRequestSuccess()) {
                            // The row is removed locally rather than by reloading, so pageNum and
                            // total are not updated.
                            adapter?.removeAt(position)
                            // The empty check waits 200 ms after the removal before showing the
                            // empty layout.
                            postDelayed({
                                val isEmpty = adapter?.getItems().isNullOrEmpty()
                                if (isEmpty) {
                                    showEmpty()
                                }
                            }, 200)

                            if (from == "1") {
                                // Only removals made in follow mode are reported to StateManager.
                                StateManager.setChanged(false)
                            }
                        }
                    }
                }
            )
    }

}
