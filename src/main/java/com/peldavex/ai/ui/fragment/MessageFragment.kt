package com.peldavex.ai.ui.fragment

import app.action.StatusAction
import app.adapter.MessageNoticeAdapter
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseDialog
import app.base.BaseRecyclerAdapter
import com.peldavex.ai.app.TitleBarFragment
import com.peldavex.ai.chat.ChatActivity
import com.peldavex.ai.extendedfunction.parseIntOrDefault
import com.peldavex.ai.http.api.MessageDeleteApi
import com.peldavex.ai.http.api.MessageNoticeApi
import com.peldavex.ai.http.api.MessageNoticeApi.Data
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.state.flow.CollectMode
import com.peldavex.ai.state.flow.observe
import com.peldavex.ai.ui.activity.HomeActivity
import com.peldavex.ai.ui.activity.MessagesInteractiveActivity
import com.peldavex.ai.ui.activity.MessagesSystemActivity
import com.peldavex.ai.ui.dialog.MenuDialogs
import com.peldavex.ai.ui.dialog.MessageDialogs
import com.peldavex.ai.widget.StatusLayout
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.bugly.crashreport.CrashReport
import com.scwang.smart.refresh.layout.api.RefreshLayout
import app.resource.AppResIds
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import app.state.SessionStateHolder
import kotlin.math.ceil

//消息
class MessageFragment  : TitleBarFragment<HomeActivity>(), OnRefreshLoadMoreListener,
    BaseRecyclerAdapter.OnItemClickListener, BaseRecyclerAdapter.OnItemLongClickListener, StatusAction {
    //刷新视图
    private val refreshLayout: SmartRefreshLayout? by lazy {  findViewById<SmartRefreshLayout>(AppResIds.IdRes.rlRefresh) }
    //全部消息列表视图
    private val recyclerView: RecyclerView? by lazy {  findViewById<RecyclerView>(AppResIds.IdRes.rvList) }
    //状态布局
    private val hintLayout: com.peldavex.ai.widget.StatusLayout? by lazy { findViewById<com.peldavex.ai.widget.StatusLayout>(AppResIds.IdRes.hlHint) }
    //交互消息未读数
    private val tvUnreadInteraction: TextView? by lazy { findViewById<TextView>(AppResIds.IdRes.tvUnreadInteraction) }
    //系统消息未读数
    private val tvUnreadSystem: TextView? by lazy { findViewById<TextView>(AppResIds.IdRes.tvUnreadSystem) }
    private var adapter: MessageNoticeAdapter? = null
    override fun initView() {
        setOnClickListener(AppResIds.IdRes.ivBtnRefresh,
            AppResIds.IdRes.llBtnSystemMessage
            ,AppResIds.IdRes.llBtnInteractionMessage
            )
        adapter = MessageNoticeAdapter(getAttachActivity()!!).apply {
            setOnItemClickListener(this@MessageFragment)
        }
        adapter?.setOnItemLongClickListener(this)
        recyclerView?.adapter = adapter
        refreshLayout?.setEnableLoadMore(true)
        refreshLayout?.setOnRefreshLoadMoreListener(this)
        addObserver()
    }

    override fun initData() {
        getList()
    }

    override fun getLayoutId(): Int {
        return AppResIds.LayoutRes.message_fragment
    }


    // 创建ViewModel实例
    private var viewModel = SessionStateHolder()
    private fun addObserver(){
        viewModel.emailText.observe(this, CollectMode.THROTTLE_VISIBLE, distinct = true) {
            refresh()
        }
    }

    private fun refresh() {
        refreshLayout?.setNoMoreData(false)
        pageNum = 1
        getList()
    }

    internal class RetryListener(private val fragment: MessageFragment) : StatusLayout.OnRetryListener {
        override fun onRetry(layout: com.peldavex.ai.widget.StatusLayout) {
            fragment.showLoading()
            fragment.getList()
        }
    }

    override fun isStatusBarEnabled(): Boolean {
        return !super.isStatusBarEnabled()
    }

    override fun getStatusLayout(): com.peldavex.ai.widget.StatusLayout? {
        return hintLayout
    }

    private var pageNum = 1
    private var pageSize = 10
    private var total = 1
    override fun onRefresh(refreshLayout: RefreshLayout) {
     refresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        val totalPage = ceil((total.toFloat() / pageSize).toDouble())
        val last = totalPage <= pageNum // 最后一页
        adapter?.setSelectionEnabled(last)
        if (!last) {
            pageNum++
            getList()
        } else {
            this.refreshLayout?.finishLoadMore()
            this.refreshLayout?.setNoMoreData(true)
        }}
    fun  getList() {
        EasyHttp.post(this).api(MessageNoticeApi().apply {
            setPage(pageNum)
            setPageSize(this@MessageFragment.pageSize)
        })
            .request(object : HttpCallbackProxy<HttpData<MessageNoticeApi.Bean>>(this) {
            override fun onHttpStart(api: IRequestApi?) {
                if (pageNum == 1) {
                    postDelayed({
                        showLoading(true)
                    }, 400)
                }
            }

            override fun onHttpEnd(api: IRequestApi?) {
                refreshLayout?.finishRefresh()
                refreshLayout?.finishLoadMore()
            }

                override fun onHttpFail(throwable: Throwable) {
                    showError(RetryListener(this@MessageFragment))
                }

            public override fun onHttpSuccess(data: HttpData<MessageNoticeApi.Bean>) {
                val bean = data.data
                if (bean != null) {
                    total=bean.total ?: 0
                    if (bean.system?.component3().parseIntOrDefault()<=0) {
                        tvUnreadSystem?.visibility = View.GONE
                    } else if (bean.system?.component3().parseIntOrDefault()>99) {
                        tvUnreadSystem?.text="..."
                        tvUnreadSystem?.visibility = View.VISIBLE
                    }
                    else{
                        tvUnreadSystem?.text =  bean.system?.component3()
                        tvUnreadSystem?.visibility = View.VISIBLE
                    }
                if (bean.interact?.component3().parseIntOrDefault()<=0) {
                    tvUnreadInteraction?.visibility = View.GONE
                } else if (bean.interact?.component3().parseIntOrDefault()>99) {
                    tvUnreadInteraction?.text ="..."
                    tvUnreadInteraction?.visibility = View.VISIBLE
                }
                else{
                    tvUnreadInteraction?.text =  bean.interact?.component3()
                    tvUnreadInteraction?.visibility = View.VISIBLE
                }

                if (!bean.data_list.isNullOrEmpty()) {
                    if (pageNum == 1) {
                        adapter?.setItems(bean.data_list?.toMutableList())
                    } else {
                        adapter?.addAll2(bean.data_list?.toMutableList())
                    }
                    showComplete()
                }else{
                    if (pageNum == 1) {
                        showEmpty()
                    }
                }
                }
            }
        })
    }

    override fun onClick(view: View) {
        if (view.id == AppResIds.IdRes.ivBtnRefresh) {
            adapter?.clear()
            refresh()
        } else if (view.id == AppResIds.IdRes.llBtnSystemMessage) {
            startActivity(MessagesSystemActivity::class.java)
        } else if (view.id == AppResIds.IdRes.llBtnInteractionMessage) {
            startActivity(MessagesInteractiveActivity::class.java)
        }
    }
    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        val item = adapter?.getItem(position) as Data?
        getNonNullContext()?.let { ChatActivity.start(it, item?.ai_id, "1") }
    }
    override fun onItemLongClick(recyclerView: RecyclerView?, itemView: View?, position: Int): Boolean {
        getNonNullContext()?.let {
            if (!adapter?.getItems().isNullOrEmpty()) {
                val item = adapter?.getItem(position) as Data?
                item?.component12()
                if (item?.type!= "1" && (item?.type?:null) != "2") {
                    MenuDialogs.MenuDialog(it)
                        .useDeleteItems()
                        .setListener(DeleteOptionListener(it,this,item,position))
                        .show()
                }
            }
        }
        return true
    }

    internal class DeleteOptionListener(
        private val context: Context,
        private val fragment: MessageFragment,
        private val data: MessageNoticeApi.Data?,
        private val position: Int
    ) :
        MenuDialogs.OnMenuClickListener {
        override fun onSelected(dialog: BaseDialog?, s: String?) {
            (MessageDialogs.MessageDialog(context)
                .setTitle(fragment.getString(AppResIds.StringRes.fragment_delete))
                .setMessageText("")
                .setConfirmText(fragment.getString(AppResIds.StringRes.fragment_delete_confirm))
                    as MessageDialogs.MessageDialog)
                .setListener(DeleteConfirmListener(fragment,data,position))
                .show()
        }

        internal class DeleteConfirmListener(private val fragment: MessageFragment,private val data: Data?,private val position: Int) :
            MessageDialogs.OnMessageClickListener {
            override fun onConfirm(dialog: BaseDialog?) {
                fragment.removeItem(data,position)
            }
        }
    }

    fun removeItem(data: Data?,position: Int) {
        EasyHttp.post(this)
            .api(MessageDeleteApi().apply {
                id = data?.id.toString()
            })
            .request(object : HttpCallbackProxy<HttpData<Any>>(this){
                override fun onHttpSuccess(data: HttpData<Any>) {
                    if (data.isSuccess){
                        try {
                            adapter?.removeAt(position)
                            postDelayed({
                                if (adapter?.getItems().isNullOrEmpty()) {
                                    showEmpty()
                                }
                            },200)
                        }catch (e: Exception) {
                            CrashReport.postCatchedException(e)
                            toast(
                                getString(AppResIds.StringRes.toast_unknown_error)
                            )
                        }}
                }
            })
    }

    // ========== 状态页切换方法 ==========

    override fun showLoading(resId: Int) {
        super<StatusAction>.showLoading(resId)
    }

    override fun showLoading(isOpaque: Boolean, resId: Int) {
        super<StatusAction>.showLoading(isOpaque, resId)
    }

    override fun showEmpty() {
        super<StatusAction>.showEmpty()
    }

    override fun showError(listener: StatusLayout.OnRetryListener?) {
        super<StatusAction>.showError(listener)
    }

    override fun showLayout(iconRes: Int, textRes: Int, listener: StatusLayout.OnRetryListener?) {
        super<StatusAction>.showLayout(iconRes, textRes, listener)
    }

    override fun showLayout(drawable: Drawable?, text: CharSequence?, listener: StatusLayout.OnRetryListener?) {
        super<StatusAction>.showLayout(drawable, text, listener)
    }

    override fun showComplete() {
        super<StatusAction>.showComplete()
    }

    override fun setStatusLayoutBackground(resId: Int) {
        super<StatusAction>.setStatusLayoutBackground(resId)
    }

    override fun setStatusLayoutHintColor(colorId: Int) {
        super<StatusAction>.setStatusLayoutHintColor(colorId)
    }

}
