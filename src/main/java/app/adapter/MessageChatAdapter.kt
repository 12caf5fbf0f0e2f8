/*
 * Binds MessageChatListApi.Data entries to rows of the mine_talked_and_follow_list_item layout,
 * using one holder type for every view type. On each bind the holder shades pinned entries, fills
 * in the nickname and introduction, loads the avatar through ImageLoader and hides the unread
 * badge. Views are found lazily once per holder and reused when rows are recycled.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.adapter2.BaseListAdapter
import app.glide.ImageLoader
import app.resource.AppResIds
import com.peldavex.ai.http.api.MessageChatListApi
import androidx.core.content.ContextCompat

/**
 * 消息聊天列表适配器
 */
class MessageChatAdapter(context: Context) : BaseListAdapter<MessageChatListApi.Data>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageItemHolder {
        return MessageItemHolder()
    }

    inner class MessageItemHolder : BaseViewHolder(AppResIds.LayoutRes.mine_talked_and_follow_list_item){
        private val rootLayout : RelativeLayout? by lazy { findViewById(AppResIds.IdRes.rlParent) }
        private val avatarImage : ImageView? by lazy { findViewById(AppResIds.IdRes.ivAvatar) }
        private val unreadText : TextView? by lazy { findViewById(AppResIds.IdRes.tvUnread) }
        private val titleText : TextView?  by lazy { findViewById(AppResIds.IdRes.tvTitle) }
        private val contentText : TextView?  by lazy { findViewById(AppResIds.IdRes.tvContent) }
        /**
         * Every visual property is set on each bind because holders are recycled and would
         * otherwise keep values from an earlier item.
         */
        override fun bind(position: Int) {
            getItem(position)?.let{ item ->
                when(item.is_top){
                    // An is_top value of 1 marks a pinned entry and gets the black25 background.
                    // Any other value resets the row to transparent, which clears the shade a
                    // recycled pinned row would carry.
                    1 -> {
                        rootLayout?.setBackgroundColor(ContextCompat.getColor(context, AppResIds.ColorRes.black25))
                    }
                    else ->{
                        rootLayout?.setBackgroundColor(ContextCompat.getColor(context, AppResIds.ColorRes.transparent))
                    }
                }

                when(item.type){
                    0 ->{}
                    1 ->{}
                }
                // The title shows the nickname, and the content line shows the introduction rather
                // than a message preview.
                titleText?.text = item.nickname
                contentText?.text = item.introduction
                ImageLoader.loadAvatar(context = context, imageSource = item.head_image, imageView = avatarImage)
                // The badge is hidden on every bind whatever the item holds, so this adapter never
                // shows an unread count.
                unreadText?.visibility = View.GONE
            }

        }
    }
}
