/*
 * Shows the chat models for the AI id passed in the intent, highlights the ones the user has
 * chosen, and sends the confirmed choice to the server. initView sets up the adapter and views,
 * then initData styles the status layout and calls getList to fill the list. A tap on tvBtnConfirm
 * runs toConfirm, whose success dialog leads to toFinish; that publishes the choice through
 * CommonState, sets the result and closes the screen. The "id" extra is shared state: getList,
 * toConfirm and toFinish all read it. The companion start launches the screen for a result and
 * turns the returned intent into SelectListener calls.
 */
package com.peldavex.ai.ui.activity

import app.action.StatusAction
import app.adapter.ChatModelSelectAdapter
import android.content.Intent
import android.view.View
import app.base.ActivityLauncher
import app.base.BaseDialog
import app.resource.R as BaseR
import com.peldavex.ai.util.ColorUtils
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.extendedfunction.createSpacerView
import com.peldavex.ai.http.api.GetChatModelListApi
import com.peldavex.ai.http.api.UserSetChatModelApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.state.CommonState
import com.peldavex.ai.ui.dialog.MessageDialogs
import com.peldavex.ai.widget.StatusLayout
import com.peldavex.widget.layout.WrapRecyclerView
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import app.resource.R
import app.settings.SaveDataHelper

/**
 * desc   :聊天模型选择
 * IntentParams:
 * 输入参数：  string:id (可选)
 *          selectListener:listener (可选)选择模型完成后返回
 */
class ChatModelSelActivity: AppActivity(), OnRefreshLoadMoreListener, StatusAction {

    /**
     * Created in initView; every use is a safe call, so nothing happens on a call made before
     * initView.
     */
    private var adapter: ChatModelSelectAdapter? = null

    /**
     * Each view is looked up on first access and the result is cached, a null included, so it must
     * first be read after the layout from getLayoutId is in place.
     */
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rlRefresh) }
    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hlHint) }
    private val rvList: WrapRecyclerView? by lazy { findViewById(R.id.rvList) }

    override fun getLayoutId(): Int {
        return R.layout.chat_model_sel_activity
    }

    /**
     * Hands hintLayout to StatusAction as the layout that the loading, error, empty and complete
     * states are shown in.
     */
    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    override fun initData() {
        setStatusLayoutBackground(ColorUtils.getColor(this,R.color.cr_111827))
        setStatusLayoutHintColor(R.color.white)
        // The status layout is styled before the first load so the loading and empty views use the
        // dark background and white hint.
        getList()
    }

    override fun initView() {
        setOnClickListener(R.id.tvBtnConfirm)
        getStatusBarConfig()
            .statusBarColor(R.color.cr_111827)
            .init()
        refreshLayout?.setOnRefreshLoadMoreListener(this)
        // Pull gestures are turned off; onRefresh and onLoadMore have empty bodies, so the list
        // loads only through getList.
        refreshLayout?.isEnabled = false

        adapter = ChatModelSelectAdapter(this)
        rvList?.adapter = adapter

        createSpacerView(heightRes = BaseR.dimen.dp_18)
        // A spacer of dp_39 height goes below the last item as a footer.
        createSpacerView(heightRes = BaseR.dimen.dp_39)?.let { rvList?.addFooterView(it) }
    }

    /**
     * Sends the "id" extra as the AI id, even when it is null. A retry after a failure calls this
     * method again, so the same request and callbacks are reused.
     */
    fun getList(){
        val id=getString("id")
        EasyHttp.post(this)
            .api(GetChatModelListApi().apply { setAiId(id) })
            .request(object : HttpCallbackProxy<HttpData<GetChatModelListApi.Bean>>(this){
                override fun onHttpFail(throwable: Throwable) {
                    toastWait(throwable.message)
                    showError(object: StatusLayout.OnRetryListener{
                        override fun onRetry(layout: StatusLayout) {
                            showLoading()
                            getList()
                        }
                    })
                }

                override fun onHttpStart(api: IRequestApi) {
                    // The loading view is posted to appear 400 ms after the request starts rather
                    // than at once.
                    this@ChatModelSelActivity.postDelayed({
                        showLoading(true)
                    },400)
                }

                override fun onHttpSuccess(result: HttpData<GetChatModelListApi.Bean>) {
                    if (result.isRequestSuccess()){
                        val mergedData = GetChatModelListApi.MergedModel.fromBean(result.data)
                        // A null or empty model list ends in the empty state; a refusal or a
                        // transport failure offers a retry.
                        if (!mergedData.models.isNullOrEmpty()){
                            adapter?.apply {
                                // toMutableList gives the adapter a new list of its own rather
                                // than the list held by mergedData.
                                setItems(mergedData.models.toMutableList())
                                resetSelection()
                                /***************将用户当前选用的模型item点亮**********************/
                                mergedData.models.forEachIndexed{ i, bean ->
                                    if (bean.model.user_select == "1")
                                        // resetSelection runs first so a choice from an earlier
                                        // list is not kept; then every item the user has chosen
                                        // (user_select "1") is selected, in list order.
                                        adapter?.select(i)
                                }
                            }
                            showComplete()
                        }
                        else{
                            showEmpty()
                        }
                    }
                    else{
                        showEmpty()
                    }
                }
            })
    }

    /**
     * The selected item is cast to ModelWithCategory and its model taken; with no selection,
     * chosenItem is null and a null model id is still sent.
     */
    private fun toConfirm(){
        val chosenItem = (adapter?.getSelectedItem() as GetChatModelListApi.ModelWithCategory?)?.model
        EasyHttp.post(this)
            .api(UserSetChatModelApi().apply {
                setModelId(chosenItem?.id)
                setAiId(getString("id"))
            })
            .request(object : HttpCallbackProxy<HttpData<Any>>(this){
                // Only an accepted request is acted on; otherwise no dialog opens and the screen
                // stays as it is.
                override fun onHttpSuccess(result: HttpData<Any>) {
                    if (result.isRequestSuccess()){
                        // The model name and short name are stored locally only after the server
                        // has accepted the change.
                        SaveDataHelper.saveChatModelName(chosenItem?.name)
                        SaveDataHelper.saveChatModelShortName(chosenItem?.short_name)
                        MessageDialogs.MessageDialog(this@ChatModelSelActivity).apply {
                            setTitle(this@ChatModelSelActivity.getString(R.string.chat_model_change_success))
                            setMessageText(this@ChatModelSelActivity.getString(R.string.chat_model_change_content))
                            setConfirmText(this@ChatModelSelActivity.getString(R.string.chat_reboot))
                            setCancel(this@ChatModelSelActivity.getString(R.string.chat_chatting))
                            // The dialog can't be dismissed without a button, and both buttons end
                            // in toFinish, differing only in the reboot flag.
                            setCancelable(false)
                            setListener(object: MessageDialogs.OnMessageClickListener{
                                override fun onConfirm(dialog: BaseDialog?) {
                                    toFinish(chosenItem,true)
                                }

                                override fun onCancel(dialog: BaseDialog?) {
                                    super.onCancel(dialog)
                                    toFinish(chosenItem,false)
                                }
                            })
                        }.show()
                    }
                }
            })
    }

    /**
     * Publishes a Triple of AI id, name and short name, with "" for any null; for an id "7" and a
     * model "Alpha" with no short name this is ("7", "Alpha", ""). It then returns the item under
     * INTENT_KEY_OUT_BEAN and closes the screen.
     */
    fun toFinish(item: GetChatModelListApi.BeanItem?,reboot:Boolean){
        //发送toast状态
        CommonState.getInstance().toastState.setValue(Triple(getString("id") ?: "", item?.name ?: "", item?.short_name ?: ""))
        //发送警告指令
        if (reboot)
            // The user chose to restart: the chat restarts without asking again ("0").
            CommonState.getInstance().alert.setValue(Pair("0",getString("id") ?: ""))
        // The result is RESULT_OK even for a null item; start then calls onCancel, since no item
        // can be read back.
        setResult(RESULT_OK, Intent().apply { putExtra(INTENT_KEY_OUT_BEAN,item) })
        finish()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
    }

    /**
     * tvBtnConfirm is the only view given this listener, in initView.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.tvBtnConfirm){
            toConfirm()
        }
    }

    /**
     * false keeps light status bar icons over the dark cr_111827 bar set in initView.
     */
    override fun isStatusBarDarkFont(): Boolean {
        return false
    }

    /**
     * onCancel has an empty default body, so callers need to implement only onSelected.
     */
    interface SelectListener {
        fun onSelected(bean: GetChatModelListApi.BeanItem?)
        fun onCancel() {}
    }

    companion object {
        /**
         * This key must match the literal "id" that getList, toConfirm and toFinish read, or the
         * AI id is lost.
         */
        private const val INTENT_KEY_IN_ID = "id"
        private const val INTENT_KEY_OUT_BEAN = "bean_out"
        fun start(activity: ActivityLauncher,id:String?, listener: SelectListener?) {
            activity.startActivityForResult(Intent(activity, ChatModelSelActivity::class.java)
                        .apply { putExtra(INTENT_KEY_IN_ID, id) },
                object : ActivityLauncher.OnActivityCallback {
                    // A null listener ignores the result; a null intent, as after a back press,
                    // gives onCancel. onSelected is called only when the intent holds an item and
                    // the code is RESULT_OK; every other case falls through to onCancel.
                    override fun onActivityResult(resultCode: Int, data: Intent?) {
                        if (listener==null) return
                        if (data == null){
                            listener.onCancel()
                            return
                        }
                        val item = data.getParcelableExtra<GetChatModelListApi.BeanItem>(INTENT_KEY_OUT_BEAN)
                        item?.let {
                            if (resultCode == RESULT_OK){
                                listener.onSelected(it)
                                return
                            }
                        }
                        listener.onCancel()
                    }
                })
        }
    }
}
