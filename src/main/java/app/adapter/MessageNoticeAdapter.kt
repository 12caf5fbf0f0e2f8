/*
 * Binds message-notice rows for a list: the adapter creates one view holder type, and each holder
 * looks up its views lazily from the item layout and fills them from the MessageNoticeApi.Data at
 * its position. Binding sets title, content, time, a rounded avatar and an unread badge, and hides
 * the top divider on the first row.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.resource.R
import app.adapter2.BaseListAdapter
import app.resource.R as BaseR
import app.glide.ImageLoader
import com.peldavex.ai.extendedfunction.parseIntOrDefault
import com.peldavex.ai.http.api.MessageNoticeApi

/***
 * 消息
 */
class MessageNoticeAdapter(context: Context) :
    BaseListAdapter<MessageNoticeApi.Data>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageNoticeViewHolder {
        return MessageNoticeViewHolder()
    }

    inner class MessageNoticeViewHolder : BaseViewHolder(R.layout.message_list_item) {
        val rootLayout: RelativeLayout? by lazy { itemView.findViewById<RelativeLayout?>(R.id.rlParent) }
        private val titleView: TextView? by lazy { itemView.findViewById<TextView?>(R.id.tvTitle) }
        private val contentView: TextView? by lazy { itemView.findViewById<TextView?>(R.id.tvContent) }
        private val timeView: TextView? by lazy { itemView.findViewById<TextView?>(R.id.tvTime) }
        private val dividerView: View? by lazy { itemView.findViewById<View?>(R.id.vLine) }
        private val avatarView: ImageView? by lazy { itemView.findViewById<ImageView?>(R.id.ivAvatar) }
        val unreadView: TextView? by lazy { itemView.findViewById<TextView?>(R.id.tvUnread) }

        @SuppressLint("SetTextI18n")
        override fun bind(position: Int) {
            // 绑定数据
            val item = getItem(position) ?: return

            // The first row has nothing above it, so its divider is hidden; both branches set
            // visibility because holders are reused for other positions.
            if (position == 0) {
                dividerView?.visibility = View.GONE
            } else {
                dividerView?.visibility = View.VISIBLE
            }
            titleView?.text = item.title
            contentView?.text = item.content
            timeView?.text = item.create_time
            // The avatar is loaded with rounded corners whose radius is the 12dp dimension
            // converted to pixels.
            ImageLoader.loadRoundedWithRetry(
                context, avatarView, item.head_image, resources.getDimensionPixelSize(BaseR.dimen.dp_12)
            )
            // Badge rule from the parsed unread count: zero or less hides it, 99 or more shows the
            // text 99, and anything between shows the original unread string, so "7" shows 7 and
            // "150" shows 99.
            if (item.unread.parseIntOrDefault() <= 0) {
                unreadView?.visibility = View.GONE
            } else if (item.unread.parseIntOrDefault() >= 99) {
                unreadView?.text = "99"
                unreadView?.visibility = View.VISIBLE
            } else {
                unreadView?.text = item.unread
                unreadView?.visibility = View.VISIBLE
            }
        }
    }

}
