/*
 * Binds system notification messages into list rows, one holder per row. Each row shows title,
 * content and time, then picks one of two layouts: a plain body when the message has no related
 * user, or a user bar with avatar, nickname and UID when it has one. In the user case the content
 * is split on the "{用户}" placeholder, so the text before and after it sits around the user name.
 * An image, when present, takes the place of the separator line.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.peldavex.ai.http.api.MessageSystemApi
import app.glide.ImageLoader
import app.resource.R
import app.adapter2.BaseListAdapter

/*
 * 消息中心系统通知
 */
class MessageSystemAdapter(context: Context): BaseListAdapter<MessageSystemApi.Data>(context) {

    /**
     * A fresh holder is created on each call; its layout comes from the BaseViewHolder constructor
     * argument, so parent and viewType are not used.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        return MessageViewHolder()
    }

    inner class MessageViewHolder : BaseViewHolder(R.layout.message_system_item) {
        /**
         * Each view is looked up on first access and then kept for the life of the holder.
         */
        val topLineView by lazy { itemView.findViewById<View>(R.id.vTopLine) } // 顶部补齐分割线
        private val lineView by lazy { itemView.findViewById<View>(R.id.vLine) } // 分割线
        // 标题
        private val titleView by lazy { itemView.findViewById<TextView>(R.id.tvTitle) }
        // 内容
        private val contentView by lazy { itemView.findViewById<TextView>(R.id.tvContent) }
        // 时间
        private val timeView by lazy { itemView.findViewById<TextView>(R.id.tvTime) }
        // 图片
        val imageView by lazy { itemView.findViewById<ImageView>(R.id.ivImage) }
        // 头像
        private val avatarView by lazy {itemView.findViewById<ImageView>(R.id.ivAvatar)}
        // 用户栏
        val userLayout by lazy {itemView.findViewById<ConstraintLayout>(R.id.clUser)}
        // 拼接前缀
        val prefixView by lazy { itemView.findViewById<TextView>(R.id.tvPrefix) }
        // 拼接后缀
        val suffixView by lazy { itemView.findViewById<TextView>(R.id.tvSuffix) }
        // 用户名
        val userNameView by lazy { itemView.findViewById<TextView>(R.id.tvUserName) }
        // 主体
        val bodyLayout by lazy {itemView.findViewById<LinearLayout>(R.id.llBody)}

        @SuppressLint("SetTextI18n")
        override fun bind(position: Int) {
            val message = getItem(position) ?: return
            // Only the first row shows the top line. Every other row must hide it explicitly,
            // because a recycled holder may still have it visible.
            if (position == 0) topLineView?.visibility = View.VISIBLE else topLineView?.visibility = View.GONE
            // 标题
            titleView?.text = message.title
            // 内容
            contentView?.text = message.content
            // 时间
            timeView?.text = message.time
            // 图片消息展示
            if (message.image.isNullOrEmpty()) {
                // Image and separator line are exclusive: without an image the line is shown, and
                // with one the line is hidden.
                imageView?.visibility = View.GONE
                lineView?.visibility = View.VISIBLE
            } else {
                ImageLoader.loadImage(context, imageView, message.image)
                imageView?.visibility = View.VISIBLE
                lineView?.visibility = View.GONE
            }
            // 用户消息展示
            if (message.relUser == null) {
                // Exactly one of body and user bar is visible per row. Both branches set both
                // views, since a reused holder may carry the other state.
                userLayout?.visibility = View.GONE
                bodyLayout?.visibility = View.VISIBLE
            } else {
                ImageLoader.loadAvatar(context, avatarView, message.relUser?.avatarUrl)
                // For example, nickname "Ann" and code 42 give "Ann（UID：42）"; a null field is
                // printed as "null" by the string template.
                userNameView?.text = "${message.relUser?.nickname}（UID：${message.relUser?.code}）"

                // 以特定占位符拆分字符串
                val splitContent = message.content?.split("{用户}")
                // The prefix and suffix are filled only when there is exactly one placeholder; otherwise they are cleared.
                if (splitContent?.size == 2) {
                    // 取前缀、后缀塞到TextView
                    val prefix = splitContent[0]
                    // For example, "Welcome {用户} to the room" splits into "Welcome " and " to the
                    // room", and the prefix gets two more spaces before the name.
                    val suffix = splitContent[1]
                    prefixView?.text = "${prefix}  "
                    suffixView?.text = suffix
                } else {
                    // Null content, no placeholder or several placeholders leave both views empty;
                    // clearing them keeps text from a reused row out.
                    prefixView?.text = ""
                    suffixView?.text = ""
                }

                bodyLayout?.visibility = View.GONE
                userLayout?.visibility = View.VISIBLE
            }
        }
    }
}
