package chat.holder

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.chat.adapter.ChatAdapter
import app.chat.common.BubblePopup
import app.chat.model.MessageStatus
import app.chat.event.ChatEvent
import app.chat.message.ChatMessage
import app.resource.R as CommonR
import app.resource.R
import app.settings.ClickFilter
import app.settings.SelectHelper
import com.peldavex.ai.util.TimeUtils
import com.hjq.shape.layout.ShapeRelativeLayout
import java.util.Date

/**
 * 消息 ViewHolder 基类
 */
abstract class BaseMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    // ========== 通用 View 引用 ==========

    /**
     * 内容帧布局
     */
    val contentFrame: FrameLayout? by lazy {
        itemView.findViewById(R.id.flMsgContent)
    }

    /**
     * 消息气泡布局
     */
    val messageLayout: RelativeLayout? by lazy {
        itemView.findViewById(R.id.rlMessageContentLayout)
    }
    val bubbleLayout:ShapeRelativeLayout? by lazy {
        itemView.findViewById(R.id.srlMsgContentBgLayout)
    }
    /**
     * 时间文本
     */
    val timeView: TextView? by lazy {
        itemView.findViewById(R.id.tvTime)
    }

    /**
     * 多选框容器
     */
    val checkFrame: FrameLayout? by lazy {
        itemView.findViewById(R.id.flCheck)
    }

    /**
     * 多选框
     */
    val checkBox: AppCompatCheckBox? by lazy {
        itemView.findViewById(R.id.rbCheck)
    }

    /**
     * 状态图标（发送失败显示）
     */
    val statusIcon: ImageView? by lazy {
        itemView.findViewById(R.id.ivBtnMessageStatus)
    }

    var popup: BubblePopup? = null

    /**
     * 事件处理器
     */
    var eventHandler: ((ChatEvent) -> Unit)? = null

    val context: Context get() = itemView.context

    // ========== 抽象方法 ==========

    /**
     * 绑定数据到 View
     */
    abstract fun bind(message: ChatMessage, holder: BaseMessageViewHolder, position: Int)


    // ========== 通用绑定方法 ==========

    /**
     * 设置左右对齐
     * @param isLeft true=左侧, false=右侧
     */
    fun setAlignment(isLeft: Boolean) {
        val gravity = if (isLeft) Gravity.START else Gravity.END

        // 设置 FrameLayout 或 LinearLayout 的 gravity
        contentFrame?.layoutParams?.let { params ->
            when (params) {
                is FrameLayout.LayoutParams -> params.gravity = gravity
                is LinearLayout.LayoutParams -> params.gravity = gravity
            }
        }

        // 设置内部布局的 gravity
        messageLayout?.gravity = gravity

        // Assigning the same params back calls requestLayout, so the gravity changes above take
        // effect on an already laid-out view.
        contentFrame?.layoutParams = contentFrame?.layoutParams

        // Left bubbles get the small 4dp radius on the first corner argument and right bubbles on
        // the second. The last two corners always stay at 16dp.
        val startRadius = context.resources.getDimension(
            if (isLeft) CommonR.dimen.dp_4
            else CommonR.dimen.dp_16
        )
        val endRadius = context.resources.getDimension(
            if (isLeft) CommonR.dimen.dp_16
            else CommonR.dimen.dp_4
        )
        bubbleLayout?.shapeDrawableBuilder?.setRadius(
            startRadius,
            endRadius,
            context.resources.getDimension(CommonR.dimen.dp_16),
            context.resources.getDimension(CommonR.dimen.dp_16)
        ) ?.intoBackground()
    }

    /**
     * 绑定多选框可见性
     */
    fun bindVisibility(message: ChatMessage) {
        checkBox?.visibility = if (message.isMultiSelectMode) View.VISIBLE else View.GONE
        checkFrame?.visibility = if (message.isMultiSelectMode) View.VISIBLE else View.GONE
    }

    /**
     * A recycled holder keeps its popup. The old one is reset and dismissed, then reattached to
     * the new view instead of being built again.
     */
    fun showPopup(message: ChatMessage, view: TextView?, position: Int, holder: BaseMessageViewHolder) {
        popup?.reset()
        popup?.dismiss()

        if (popup != null) {
            popup!!.attachTo(view)
        } else {
            popup = BubblePopup.Builder(view)
                .textColor(ContextCompat.getColor(itemView.context, R.color.cr_066fff))
                .textSize(18F)
                .backgroundColor(ContextCompat.getColor(itemView.context, R.color.cr_338bff))
                .showArrow(true)
                .selectable(false)
                .clickable(true)
                .outsideTouchable(false)
                .build()
        }
        // The listener is replaced on every call because it captures this bind's message and
        // position.
        popup?.setListener(
            object : BubblePopup.Listener {

                override fun onSubmit(content: CharSequence?) {
                    // Empty or null input is ignored, so readContent keeps its value and no event
                    // is sent.
                    if (!TextUtils.isEmpty(content)) {
                        val content = content.toString()
                        message.readText = content
                        BubblePopup.release(popup)
                        // The edit is stored on the message even when there is no view. Only the
                        // event needs a view.
                        view?.let {
                            dispatchEvent(
                                ChatEvent.TextEdited(
                                    message = message,
                                    position = position,
                                    textView = view,
                                    holder = holder,
                                    content = content
                                )
                            )
                        }
                    }
                }
                override fun onEditRequested() {
                    // Starting an edit or dismissing restores the message's default readContent
                    // and discards any unsubmitted text.
                    message.readText = ChatMessage.defaultReadContent(message)
                }

                override fun onCancel() {
                }

                override fun onDismiss() {
                    message.readText = ChatMessage.defaultReadContent(message)
                }

                override fun onOpen() {
                }

                override fun onClose() {
                }

                override fun onTextChanged(text: String?) {
                }

                override fun onClick(v: View?) {
                }

                override fun onLongClick(v: View?) {
                }
            }
        )
    }

    /**
     * 绑定状态图标
     */
    open fun bindStatusIcon(message: ChatMessage, position: Int) {
        // Audio-and-text messages never show this icon. Their holder shows error text in the
        // bubble instead.
        if (message.status == MessageStatus.FAILED && message !is ChatMessage.AudioAndTextMessage) {
            statusIcon?.visibility = View.VISIBLE

        } else {
            statusIcon?.visibility = View.GONE
        }
        // The click listener is set even when the icon is hidden, so it always carries the current
        // message and position.
        statusIcon?.setOnClickListener {
            dispatchEvent(ChatEvent.StatusClick(message, position))
        }
    }

    /**
     * 绑定时间显示
     * 规则：
     * 1. 前两条消息：总是显示
     * 2. 与前一条消息时间差 >= 5分钟：显示
     * 3. 与前一条消息时间差 < 5分钟：不显示
     */
    open fun bindTime(
        msg: ChatMessage,
        position: Int,
        adapter: ChatAdapter
    ) {
        // 前两条消息总是显示时间
        if (position > 1) {
            // Example: 5 * 60 * 1000 = 300000 ms. A message 4 min 59 s after the previous one
            // hides its time, and a negative diff also hides it. Positions 0 and 1 skip this
            // check.
            val prev = adapter.items[position - 1]

            if (prev != null) {
                val diff = msg.timestamp - prev.timestamp

                if (diff >= 5 * 60 * 1000) {
                    timeView?.text = TimeUtils.formatRelativeDate(Date(msg.timestamp))
                    timeView?.visibility = View.VISIBLE
                } else {
                    timeView?.visibility = View.GONE
                }
            }
        } else {
            timeView?.text = TimeUtils.formatRelativeDate(Date(msg.timestamp))
            timeView?.visibility = View.VISIBLE
        }

        // 来源为 "4" 的消息不显示时间
        if (msg.source == "4") {
            timeView?.visibility = View.GONE
        }
    }

    /**
     * 绑定多选功能
     */
    open fun bindSelectable(message: ChatMessage, position: Int, itemViewType: Int, adapter: ChatAdapter) {
        bindVisibility(message)
        // Outside multi-select mode, the checkbox state and click listener are not touched.
        if (!message.isMultiSelectMode) return

        val selector = getSelectHelper(adapter)
        checkBox?.isChecked = selector.isSelected(position)

        checkFrame?.setOnClickListener {
            selector.toggle(position, message, itemViewType)
            // The state is read back from the selector rather than flipped locally, so the
            // checkbox matches whatever toggle decided.
            checkBox?.isChecked = selector.isSelected(position)
        }
    }

    // ========== 事件分发 ==========

    /**
     * 分发事件
     * @param event 事件类型
     */
    fun dispatchEvent(event: ChatEvent) {
        // Throttling is keyed by the event's string form. Repeats with the same string are
        // dropped, while different events still pass.
        if (ClickFilter.isFastClick(key = event.toString())) return
        eventHandler?.invoke(event)
    }

    open fun onStreamText(text: String?) {}

    fun getSelectHelper(adapter: ChatAdapter): SelectHelper<ChatMessage> {
        return adapter.getItemUpdates()
    }

    /**
     * 释放资源（可选覆盖）
     */
    open fun release() {
        popup?.dismiss()
        // Clearing the reference makes the next showPopup build a new popup.
        popup = null
    }
}
