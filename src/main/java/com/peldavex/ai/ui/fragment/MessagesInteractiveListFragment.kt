/*
 * Shows a paged list of comment messages from the server, with pull-to-refresh, load-more, liking
 * and replying. getList posts the current pageNum and pageSize together with the "from" argument.
 * On success, page 1 replaces the adapter's rows and later pages are appended. onLoadMore works
 * out the page count from total before it advances pageNum, and onRefresh goes back to page 1.
 * Each row's like and reply buttons post their own requests using that row's ids.
 */
package com.peldavex.ai.ui.fragment

import app.action.StatusAction
import app.adapter.CommentMessageAdapter
import android.os.Bundle
import android.text.Editable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseDialog
import app.base.BaseRecyclerAdapter
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.app.AppFragment
import com.peldavex.ai.comment.ui.InputCommentDialog
import com.peldavex.ai.http.api.CommentAddApi
import com.peldavex.ai.http.api.CommentCommentListApi
import com.peldavex.ai.http.api.CommentLikeApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.ui.activity.AiDetailsActivity
import com.peldavex.ai.widget.StatusLayout
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlin.math.ceil
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import app.resource.R

class MessagesInteractiveListFragment : AppFragment<AppActivity>(),
    OnRefreshLoadMoreListener, BaseRecyclerAdapter.OnItemClickListener,
    BaseRecyclerAdapter.OnChildClickListener, StatusAction {

    companion object {
        /**
         * Key under which newInstance stores the caller's value; getList reads it back as the
         * request's from field.
         */
        private const val INTENT_KEY_IN_FROM = "from"

        /**
         * A null from is stored as given, so the list request is sent with whatever the lookup
         * returns.
         */
        fun newInstance(from: String? = null): MessagesInteractiveListFragment {
            val fragment = MessagesInteractiveListFragment()
            val bundle = Bundle()
            bundle.putString(INTENT_KEY_IN_FROM, from)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val refreshLayout: SmartRefreshLayout? by lazy {
        findViewById(R.id.rlRefresh)
    }

    private val recyclerView: RecyclerView? by lazy {
        findViewById(R.id.rvList)
    }

    private val hintLayout: StatusLayout? by lazy {
        findViewById(R.id.hlHint)
    }

    private var adapter: CommentMessageAdapter? = null

    /** 页码 */
    private var pageNum = 1

    /** 每页条数 */
    private var pageSize = 10

    /**
     * Item count from the last list response; onLoadMore divides it by pageSize to get the number
     * of pages.
     */
    private var total = 1

    override fun getLayoutId(): Int {
        return R.layout.messages_interactive_list_fragment
    }

    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    override fun initView() {
        // Throws if the fragment is not attached to an activity when the view is built.
        adapter = CommentMessageAdapter(getAttachActivity()!!)
        adapter?.setOnItemClickListener(this)
        // Only the like and reply buttons are routed to onChildClick; other clicks inside a row go
        // to onItemClick.
        adapter?.setOnChildClickListener(R.id.sllBtnLike, this)
        adapter?.setOnChildClickListener(R.id.sllBtnReplyComment, this)
        recyclerView?.adapter = adapter
        refreshLayout?.setOnRefreshLoadMoreListener(this)
    }

    override fun initData() {
        getList()
    }

    /**
     * Sends one request for the current pageNum; callers set pageNum before calling, as refresh
     * and onLoadMore do.
     */
    fun getList() {
        EasyHttp.post(this)
            .api(CommentCommentListApi().apply {
                from = getString(INTENT_KEY_IN_FROM)
                this.pageNum = this@MessagesInteractiveListFragment.pageNum
                this.pageSize = this@MessagesInteractiveListFragment.pageSize
            })
            .request(object :
                HttpCallbackProxy<HttpData<CommentCommentListApi.Bean>>(this) {
                override fun onHttpStart(api: IRequestApi) {
                    // Only a first-page load shows the status loading view, and only after a 400
                    // ms delay; later pages use the refresh layout's footer.
                    if (pageNum == 1) {
                        postDelayed({
                            showLoading(true)
                        }, 400L)
                    }
                }

                override fun onHttpSuccess(result: HttpData<CommentCommentListApi.Bean>) {
                    result.data?.let {
                        // A missing total becomes 0, which makes onLoadMore compute zero pages and
                        // stop loading more.
                        total = it.total ?: 0
                        // An empty page 1 shows the empty state; an empty later page changes
                        // nothing. Both paths return before showComplete.
                        if (it.list.isNullOrEmpty()) {
                            if (pageNum == 1) {
                                showEmpty()
                            }
                            return
                        }
                        // Page 1 replaces any existing rows, so a refresh drops old pages; later
                        // pages are appended with addAll2.
                        if (pageNum == 1) {
                            adapter?.setItems(it.list?.toMutableList())
                        } else {
                            adapter?.addAll2(it.list?.toMutableList())
                        }
                        showComplete()
                    }
                }

                override fun onHttpFail(throwable: Throwable) {
                    // Retry requests the same pageNum again, because pageNum was not rolled back
                    // after the failure.
                    showError(object : StatusLayout.OnRetryListener {
                        override fun onRetry(layout: StatusLayout) {
                            showLoading()
                            getList()
                        }
                    })
                }

                // Runs after both success and failure, so whichever indicator is active is always
                // stopped.
                override fun onHttpEnd(api: IRequestApi) {
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }
            })

    }

    /**
     * Clears the no-more-data flag that onLoadMore may have set, so loading more works again after
     * a refresh.
     */
    private fun refresh() {
        refreshLayout?.setNoMoreData(false)
        pageNum = 1
        getList()
    }

    private fun toComment(position: Int) {
        // The row is read when the dialog opens, and its ids are the ones used when the reply is
        // sent.
        val bean = adapter?.getItem(position)
        getNonNullContext()?.let { ctx ->
            InputCommentDialog.Builder(ctx)
                .setListener(object : InputCommentDialog.InputListener {
                    override fun onSend(dialog: BaseDialog?, content: String?) {
                        // The dialog closes before the request runs; a failed send shows no toast
                        // here.
                        dialog?.dismiss()
                        EasyHttp.post(this@MessagesInteractiveListFragment)
                            .api(CommentAddApi().apply {
                                replyUserId = bean?.replyUserId
                                commentId = bean?.commentId
                                targetId = bean?.targetId
                                articleId = bean?.articleId
                                this.content = content
                            })
                            .request(object :
                                HttpCallbackProxy<HttpData<Any?>>(this@MessagesInteractiveListFragment) {
                                override fun onHttpSuccess(result: HttpData<Any?>) {
                                    if (result.isSuccess()) {
                                        toastSuccess(getString(R.string.toast_confirm_success2))
                                    }
                                }
                            })
                    }

                    override fun onTextChanged2(dialog: BaseDialog?, s: Editable?) {
                    }
                })
                .setReplyHint("${bean?.nickname}")
                .show()
        }
    }

    /**
     * The row is looked up by position again after the response, so the result lands on whatever
     * row now has that position.
     */
    private fun toLike(position: Int) {
        EasyHttp.post(this)
            .api(CommentLikeApi().apply {
                targetId = adapter?.getItem(position)?.targetId
                commentId = adapter?.getItem(position)?.commentId
            })
            .request(object :
                HttpCallbackProxy<HttpData<Any?>>(this@MessagesInteractiveListFragment) {
                override fun onHttpSuccess(result: HttpData<Any?>) {
                    if (result.isSuccess()) {
                        // Replaces the row with a copy that has liked = 1, so the like button is
                        // ignored for it from then on.
                        adapter?.getItem(position)?.let { item ->
                            adapter?.set(position, item.copy(liked = 1))
                        }
                    }
                }
            })

    }

    override fun onChildClick(
        recyclerView: RecyclerView?,
        childView: View?,
        position: Int
    ) {
        when (childView?.id) {
            R.id.sllBtnReplyComment -> {
                toComment(position)
            }

            R.id.sllBtnLike -> {
                val item = adapter?.getItem(position)
                // A row that is already liked sends no request; a null row still falls through to
                // toLike.
                if (item != null && item.liked == 1) {
                    return
                }
                toLike(position)
            }
        }
    }

    override fun onItemClick(
        recyclerView: RecyclerView?,
        itemView: View?,
        position: Int
    ) {
        // Opens the details screen for the clicked row's article, passing the fixed flag "1".
        AiDetailsActivity.startWithHomeFlag(
            getNonNullContext(),
            adapter?.getItem(position)?.articleId,
            "1"
        )
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Page count rounded up. With total 25 and pageSize 10, 25 / 10 = 2.5, which gives 3. At
        // pageNum 2, 3 > 2, so page 3 is fetched. At pageNum 3 finity is true and loading stops.
        val haveNum = ceil((total.toFloat() / pageSize).toDouble())
        val finity = !(haveNum > pageNum)
        // The adapter receives the end-of-data flag on every load-more attempt, whichever branch
        // then runs.
        adapter?.setSelectionEnabled(finity)
        if (!finity) {
            pageNum++
            getList()
        } else {
            // No request is sent here, so the footer has to be finished by this branch itself and
            // marked as having no more data.
            this.refreshLayout?.finishLoadMore()
            this.refreshLayout?.setNoMoreData(true)
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }

}
