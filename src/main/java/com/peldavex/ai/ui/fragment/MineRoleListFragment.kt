/*
 * Shows the current user's own characters as a paged list with pull-to-refresh and load-more.
 * initView builds the adapter and wires the refresh layout, and initData loads the first page.
 * getList asks for page pageNum and either replaces the rows (page 1) or appends to them.
 * onLoadMore decides from the last reported total whether to advance pageNum, and refresh() resets
 * the page and the no-more flag. Row taps open the details page or the editor. The more button
 * opens a menu that leads to the editor, a delete confirmation, or a purchase dialog whose success
 * reloads the list.
 */
package com.peldavex.ai.ui.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.action.StatusAction
import app.adapter.MineRoleAdapter
import app.base.BaseDialog
import app.base.BaseRecyclerAdapter
import app.resource.R
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.app.AppFragment
import com.peldavex.ai.http.api.AiDeleteApi
import com.peldavex.ai.http.api.AiMyList
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.ui.activity.AiCreateActivity
import com.peldavex.ai.state.StateManager
import com.peldavex.ai.ui.activity.AiDetailsActivity
import com.peldavex.ai.ui.dialog.MenuDialogs
import com.peldavex.ai.ui.dialog.MessageDialogs
import com.peldavex.ai.util.BuyMessageDialogUtils
import com.peldavex.ai.widget.StatusLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlin.math.ceil

/**
 *    desc   : 我的页「角色」列表：当前用户创建的智能体（ai/myAiList），分页加载
 */
class MineRoleListFragment : AppFragment<AppActivity>(), OnRefreshLoadMoreListener,
    BaseRecyclerAdapter.OnItemClickListener, BaseRecyclerAdapter.OnChildClickListener,
    StatusAction {

    /**
     * Each view is looked up lazily on first use, so it resolves only after the layout is
     * inflated; each is nullable and used through safe calls.
     */
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rlRefresh) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rvList) }
    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hlHint) }

    /**
     * Created in initView and null before it, so the request callbacks and click handlers use it
     * through safe calls.
     */
    private var adapter: MineRoleAdapter? = null

    /**
     * pageNum is the page the current or next request asks for, starting at 1. total is the item
     * count the server last reported, which onLoadMore uses to tell whether another page exists.
     */
    private var pageNum = 1
    private var pageSize = 10
    private var total = 1

    override fun getLayoutId(): Int = R.layout.mine_role_list_fragment

    override fun getStatusLayout(): StatusLayout? = hintLayout

    override fun initView() {
        // Whole-row taps go to onItemClick; taps on the row's ivBtnMore go to onChildClick.
        adapter = MineRoleAdapter(attachActivity!!).apply {
            setOnItemClickListener(this@MineRoleListFragment)
            setOnChildClickListener(R.id.ivBtnMore, this@MineRoleListFragment)
        }
        recyclerView?.adapter = adapter
        refreshLayout?.setEnableLoadMore(true)
        // One listener handles both gestures: pull-down calls onRefresh and pull-up calls
        // onLoadMore.
        refreshLayout?.setOnRefreshLoadMoreListener(this)
    }

    override fun initData() {
        getList()
    }

    /** Reloads from the first page. */
    fun refresh() {
        // Clears the no-more flag that onLoadMore sets, so loading more works again after the
        // reload.
        refreshLayout?.setNoMoreData(false)
        pageNum = 1
        getList()
    }

    private fun getList() {
        // The callback reads pageNum again when the response arrives, so the page-1 versus
        // later-page choice below depends on pageNum not changing while the request is in flight.
        EasyHttp.post(this)
            .api(AiMyList().setPage(pageNum).setPageSize(pageSize))
            .request(object : HttpCallbackProxy<HttpData<AiMyList.Bean>>(this) {
                override fun onHttpStart(api: IRequestApi) {
                    // Only the first page shows the loading state, after 400 ms.
                    if (pageNum == 1) {
                        postDelayed({ showLoading(true) }, 400)
                    }
                }

                override fun onHttpSuccess(result: HttpData<AiMyList.Bean>) {
                    val data = result.getData() ?: return
                    // A missing count counts as 0, so onLoadMore then finds ceil(0 / 10) = 0 pages
                    // and loads no more.
                    total = data.count ?: 0
                    val list = data.data_list
                    if (list.isNullOrEmpty()) {
                        // An empty first page (after a refresh too) shows the empty state; an
                        // empty later page keeps the rows already loaded.
                        if (pageNum == 1) {
                            adapter?.clear()
                            showEmpty()
                        }
                    } else {
                        if (pageNum == 1) {
                            // Page 1 replaces every row, so a refresh drops what was loaded
                            // before; later pages are appended.
                            adapter?.setItems(list.toMutableList())
                        } else {
                            adapter?.addAll2(list)
                        }
                        showComplete()
                    }
                }

                // Retry asks for the same page again.
                override fun onHttpFail(throwable: Throwable) {
                    showError(object : StatusLayout.OnRetryListener {
                        override fun onRetry(layout: StatusLayout) {
                            showLoading()
                            getList()
                        }
                    })
                }

                override fun onHttpEnd(api: IRequestApi) {
                    // One callback serves both gestures, so both indicators are finished and
                    // whichever one is spinning stops.
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }
            })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Pages needed, rounded up: total 23 with pageSize 10 gives 3.
        val noMore = ceil(total.toFloat() / pageSize).toInt() <= pageNum
        // When pageNum has reached the page count, no request is made and the footer is marked as
        // having no more data until refresh() clears it.
        if (noMore) {
            this.refreshLayout?.finishLoadMore()
            this.refreshLayout?.setNoMoreData(true)
        } else {
            // The page advances before the request, so its response takes the append branch of
            // getList.
            pageNum++
            getList()
        }
    }

    /**
     * An approved character ("1") opens its details page; one still in review, rejected or frozen
     * opens the editor instead.
     */
    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        // Nothing happens when the position has no item or the fragment has no context.
        val item = adapter?.getItem(position) ?: return
        val context = context ?: return
        if (item.status == "1") {
            AiDetailsActivity.start(context, item.id)
        } else {
            AiCreateActivity.startEdit(context, item.id)
        }
    }

    /** The row's more button opens the editing menu: edit, delete, or set as animation. */
    override fun onChildClick(recyclerView: RecyclerView?, childView: View?, position: Int) {
        // Only ivBtnMore is registered for child clicks, but the id is checked again before the
        // menu opens.
        if (childView?.id != R.id.ivBtnMore) return
        val item = adapter?.getItem(position) ?: return
        val context = context ?: return
        MenuDialogs.MenuDialog(context)
            .useEditingItems()
            .setListener(object : MenuDialogs.OnMenuClickListener {
                override fun onSelected(dialog: BaseDialog?, name: String?) {
                    // Items are matched by their displayed strings, so the menu's item names must
                    // equal these resources; any other name does nothing.
                    when (name) {
                        getString(R.string.ai_editing_agent) -> AiCreateActivity.startEdit(context, item.id)
                        getString(R.string.dialog_delete_agent) -> confirmDelete(item.id)
                        // The purchase dialog gets a listener that reloads this list on success,
                        // plus a type code and the character's id.
                        getString(R.string.dialog_animation) -> BuyMessageDialogUtils.showBuyMessageDialog(context, this@MineRoleListFragment,
                            object : BuyMessageDialogUtils.BuyListener {
                                override fun onSuccess() {
                                    refresh()
                                }
                            }, "14", item.id)
                    }
                }
            })
            .show()
    }

    private fun confirmDelete(id: String?) {
        val context = context ?: return
        // The delete request is sent only when the user confirms this dialog.
        MessageDialogs.MessageDialog(context)
            .setTitle(getString(R.string.fragment_agent_delete_title))
            .setMessageText(getString(R.string.fragment_agent_delete_content))
            .setListener(object : MessageDialogs.OnMessageClickListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    EasyHttp.post(this@MineRoleListFragment)
                        .api(AiDeleteApi().apply { this.id = id })
                        .request(object : HttpCallbackProxy<HttpData<Any?>>(this@MineRoleListFragment) {
                            override fun onHttpSuccess(result: HttpData<Any?>) {
                                toast(result.message)
                                StateManager.setRefreshState("1")
                                // Mine reloads its counts and this list
                                (parentFragment as? MineFragment)?.onRefresh(refreshLayout!!) ?: refresh()
                            }

                            override fun onHttpFail(throwable: Throwable) {
                                // Falls back to the fixed error string when the exception carries
                                // no message.
                                toast(throwable.message ?: getString(R.string.fragment_agent_delete_error))
                            }
                        })
                }
            })
            .show()
    }
}
