/*
 * Shows the comments for the item open in the detail activity. It joins a list adapter, a view
 * model and a pop-up input, and keeps the clicked comment visible above the soft keyboard. Each
 * action the adapter raises is reduced off the main thread against the adapter's current list,
 * then submitted and followed by a scroll chosen by action kind. A mutex serializes these actions.
 * View model live data drives the status layout, the inline field's text and hint, the remembered
 * clicked item and view, and the activity's comment tab count.
 */
package com.peldavex.ai.comment.ui

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.action.StatusAction
import com.peldavex.ai.app.AppFragment
import com.peldavex.ai.comment.logic.impl.FoldAction
import com.peldavex.ai.comment.logic.impl.ItemClickAction
import com.peldavex.ai.comment.viewmodel.CommentViewModel
import com.peldavex.ai.ui.activity.AiDetailsActivity
import com.peldavex.ai.widget.StatusLayout
import app.settings.SaveDataHelper
import helper.KeyboardHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import app.resource.R

class CommentFragment : AppFragment<AiDetailsActivity>(), KeyboardHelper.Listener, StatusAction {

    /**
     * Views are found lazily on first access and are nullable, so every use goes through a safe
     * call.
     */
    private val hlHint: StatusLayout? by lazy { findViewById(R.id.hlCommentHint) }
    private val etInput: EditText? by lazy { findViewById(R.id.edtInput) }
    private val ivBtnSend: ImageView? by lazy { findViewById(R.id.ivBtnSend) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rvComments) }
    private val llInput: LinearLayout? by lazy { findViewById(R.id.llInput) }

    /**
     * Assigned in initView; any access before that throws, because the property is lateinit.
     */
    private lateinit var commentAdapter: CommentListAdapter
    private val viewModel: CommentViewModel by viewModels()

    /**
     * Created and shown in initView, handed to the view model, and dismissed when the keyboard
     * closes.
     */
    private var inputCommentDialog: InputCommentDialog.Builder? = null

    /**
     * Set from the view model's itemView, cleared by toComment on empty input, and read when the
     * keyboard opens.
     */
    private var currentItemView: View? = null // 记录当前点击的 item 的 View
    private var currentCommentItem: CommentItem? = null // 记录当前点击的 item
    /**
     * Height of the band at the bottom of the screen that the clicked item must stay above:
     * keyboard, plus input bar, plus margin.
     */
    private var currentKeyboardHeight = 0

    /**
     * Held from an event's start until its list is committed, so events apply in the order sent,
     * each to the list the one before left.
     */
    private val reduceLock = Mutex()

    override fun getLayoutId(): Int {
        return R.layout.comment_fragment
    }

    override fun initData() {
        // The author flag is true only when the detail's creator id equals the saved user id.
        viewModel.setIsAuthor(attachActivity?.dataInfo?.create_user == SaveDataHelper.getUserId())
    }

    override fun initView() {

        setOnClickListener(R.id.ivBtnSend)

        // The keyboard listener is registered 500 ms after view setup, so keyboard events before
        // then are not received.
        postDelayed({ KeyboardHelper.attach(attachActivity!!).register(this) }, 500)

        // 初始化输入框
        inputCommentDialog = InputCommentDialog.Builder(attachActivity!!)
        inputCommentDialog!!.show()

        // 初始化 ViewModel
        viewModel.attach(this)
        viewModel.setAiId(attachActivity?.dataInfo?.id)
        viewModel.targetType = "1"
        viewModel.setDialog(inputCommentDialog)

        // 初始化 RecyclerView
        commentAdapter = CommentListAdapter(viewModel) {
            // Each action raised by the adapter is this block's receiver, and each launches its
            // own coroutine in the fragment's lifecycle scope.
            lifecycleScope.launch {
                // The lock is taken before reducing and released only in the submit callback, so a
                // second action waits and then reduces against the list the first one committed.
                reduceLock.lock()
                // The reducer runs on the Default dispatcher with the adapter's current list and
                // the view model. A null result passed to submitList clears the list.
                val newList: List<CommentItem>? = withContext(Dispatchers.Default) {
                    // 计算新的列表
                    this@CommentListAdapter.reducer(commentAdapter.currentList, viewModel)
                }

                // 判断是否是初始显示数据更改的，好去做滚动问题处理的
                val isEmpty = commentAdapter.itemCount == 1

                // The callback runs once the new list is committed. A count of exactly one item
                // before the submit is treated as the initial load.
                commentAdapter.submitList(newList) {

                    // 列表更新完成后，再进行滚动处理
                    if (isEmpty) {
                        // 初始数据时，表示之前没有数据，需要滚动到顶部
                        recyclerView?.scrollToPosition(0)
                    } else if (this@CommentListAdapter is FoldAction) {
                        // 折叠事件，需要滚动到折叠的位置
                        val index: Int = commentAdapter.currentList.indexOf((this@CommentListAdapter as FoldAction).item)
                        // The index is looked up in the committed list, so it is the folded item's
                        // position after the fold.
                        recyclerView?.scrollToPosition(index)
                    } else if (this@CommentListAdapter is ItemClickAction && (this@CommentListAdapter as ItemClickAction).commentItem == null) {
                        // 假如是点击回复后没有数据回来，应该滚动到第一条
                        recyclerView?.scrollToPosition(0)
                    }
                    // The lock is released after the scroll, so the next queued action starts from
                    // this committed list.
                    reduceLock.unlock()
                }
            }
        }
        recyclerView?.adapter = commentAdapter

        setupInput()
        initViewModel()
    }

    private fun getScreenHeight(): Int {
        // Full display height from the system resources, used as the screen bottom in
        // scrollToAvoidNestedItem's screen-coordinate check.
        return Resources.getSystem().displayMetrics.heightPixels
    }

    private fun getKeyboardHeight(): Int {
        val r = Rect()
        attachActivity?.window?.decorView?.getWindowVisibleDisplayFrame(r)
        // Covered height is the display height minus the visible frame's bottom. For example, a
        // 2400 px display with the visible frame ending at 1500 gives 900.
        return resources.displayMetrics.heightPixels - r.bottom
    }

    /**
     * Each status override forwards to StatusAction's default through an explicit super qualifier,
     * selecting that interface's implementation.
     */
    override fun setStatusLayoutBackground(background: Int) {
        super<StatusAction>.setStatusLayoutBackground(background)
    }

    override fun setStatusLayoutHintColor(@ColorRes hintColor: Int) {
        super<StatusAction>.setStatusLayoutHintColor(hintColor)
    }

    override fun showEmpty() {
        super<StatusAction>.showEmpty()
    }

    override fun showError(listener: StatusLayout.OnRetryListener?) {
        super<StatusAction>.showError(listener)
    }

    override fun showLayout(icon: Drawable?, hint: CharSequence?, listener: StatusLayout.OnRetryListener?) {
        super<StatusAction>.showLayout(icon, hint, listener)
    }

    override fun showLayout(@DrawableRes iconRes: Int, @StringRes hintRes: Int, listener: StatusLayout.OnRetryListener?) {
        super<StatusAction>.showLayout(iconRes, hintRes, listener)
    }

    override fun showLoading(@RawRes hintRes: Int) {
        super<StatusAction>.showLoading(hintRes)
    }

    override fun showLoading(visible: Boolean, @RawRes hintId: Int) {
        super<StatusAction>.showLoading(visible, hintId)
    }

    override fun showComplete() {
        super<StatusAction>.showComplete()
    }

    override fun getStatusLayout(): StatusLayout? {
        // The layout that StatusAction's defaults draw empty, error, loading and complete states
        // into.
        return hlHint
    }

    // 初始化输入框
    @SuppressLint("ClickableViewAccessibility")
    private fun setupInput() {
        // The inline field is disabled, so it only shows the text and hint pushed from the view
        // model.
        etInput?.isEnabled = false
    }

    private fun initViewModel() {

        viewModel.emptyState.observe(this) { isEmpty ->
            if (isEmpty) {
                // The empty state shows the empty icon and the first-comment hint, with no retry
                // listener.
                showLayout(context?.let { ContextCompat.getDrawable(it, R.drawable.status_empty_ic) }, getString(R.string.chat_msg_first_hint), null)
            } else {
                showComplete()
            }
        }

        viewModel.errorCode.observe(this) {
            showError(object : StatusLayout.OnRetryListener {
                override fun onRetry(layout: StatusLayout) {
                    showLoading()
                    // Retry shows loading and then reloads with the value the error observer
                    // received, captured by this listener.
                    commentAdapter.loadPage(it!!)
                }
            })
        }

        viewModel.showDialogTrigger.observe(this) { showDialog() }

        viewModel.hideDialogTrigger.observe(this) { hideDialog() }

        // inputText 发生了改变时
        viewModel.inputText.observe(this) { text -> etInput?.setText(text) }

        // hintText 发生了改变时
        viewModel.hintText.observe(this) { text ->
            if (text.isNullOrEmpty()) {
                // A null or empty hint text restores the default hint; any other text is formatted
                // into the reply hint.
                etInput?.hint = getString(R.string.chat_msg_friendly_comments)
            } else {
                etInput?.hint = getString(R.string.chat_msg_reply_comments, text)
            }
        }

        // itemView 和 commentItem 发生了改变时
        viewModel.itemView.observe(this) { view -> currentItemView = view }

        viewModel.commentItem.observe(this) { commentItem -> currentCommentItem = commentItem }

        // The comment count strings are forwarded to the activity's tab label.
        viewModel.commentCount.observe(this) { strings -> attachActivity?.setTabCommentNum(strings) }
    }

    override fun onClick(view: View) {

    }

    /**
     * With empty input, the remembered item and view are cleared so the adapter receives nulls.
     * Otherwise, the last clicked comment and its view are passed.
     */
    fun toComment() {
        val inputContent = etInput?.text?.toString() ?: ""
        if (inputContent.isEmpty()) {
            currentCommentItem = null
            currentItemView = null
        }
        commentAdapter.onItemClick(currentCommentItem, currentItemView)
    }

    override fun onSoftKeyboardOpened(keyboardSize: Int) {
        // These guards drop callbacks that arrive after the fragment is detached or its view is
        // destroyed.
        if (!isAdded || view == null) return
        // 软键盘打开后，需要滚动使被点击的 item 不被输入框遮挡
        if (keyboardSize <= 0) return
        if (currentItemView == null) return

        // Posted to the input bar's queue, so its height is read after pending layout work.
        llInput?.post {
            // 获取软键盘高度
            val keyboardHeight = getKeyboardHeight()
            val inputHeight = llInput!!.height
            // 两个布局之间的外边距
            val margin = resources.getDimension(app.resource.R.dimen.dp_12).toInt()
            // For example, a 900 px keyboard, a 150 px input bar and a 36 px margin give a 1086 px
            // band.
            currentKeyboardHeight = keyboardHeight + inputHeight + margin

            val itemView = currentItemView
            if (itemView != null) {
                scrollToAvoidNestedItem(itemView)
            }
        }
    }

    override fun onSoftKeyboardClosed() {
        if (!isAdded || view == null) return
        // Closing the keyboard dismisses the dialog, and empty input brings the default hint back.
        hideInputCommentDialog()
        if (etInput?.text.toString().isEmpty()) {
            etInput?.hint = getString(R.string.chat_msg_friendly_comments)
        }
    }

    private fun hideInputCommentDialog() {

        // Nothing happens while the activity is finishing or destroyed. The method returns early
        // when an existing dialog is already hidden; otherwise it calls dismiss.
        if (!(attachActivity?.isFinishing() == true || (attachActivity?.isDestroyed() == true))) {
            // 已经隐藏了
            if (inputCommentDialog != null && inputCommentDialog!!.dialog != null && !inputCommentDialog!!.dialog!!.isShowing) {
                return
            }

            inputCommentDialog?.dismiss()
        }
    }

    private fun scrollToAvoidNestedItem(view: View?) {
        if (view != null) {
            val location = IntArray(2)
            view.getLocationOnScreen(location)

            val dyTop = location[1]

            val itemViewBottom = dyTop + view.height

            // 屏幕高度
            val screenHeight = getScreenHeight()

            // 输入框高度和软键盘高度
            val keyboardHeight = currentKeyboardHeight

            // For example, with a 2400 px screen and a 1086 px band, the visible bottom is 1314.
            // An item bottom of 1500 then scrolls the list by 186 px, moving the content up.
            if (itemViewBottom > (screenHeight - keyboardHeight)) {
                val scrollDistance = itemViewBottom - (screenHeight - keyboardHeight)
                recyclerView?.smoothScrollBy(0, scrollDistance)
            }
        }
    }
}
