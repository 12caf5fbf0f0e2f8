/*
 * Binds comment-interaction list rows. For each CommentCommentListApi.Data item, the view holder
 * loads the avatar and a rounded image and fills in the name, content and time. The item's type
 * picks the icon and the bottom bar's visibility, and its liked field picks the like styling. The
 * adapter only creates holders; bind uses getItem, formatString and getString from the base class.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.adapter2.BaseListAdapter
import app.glide.ImageLoader
import app.resource.R
import com.peldavex.ai.util.ColorUtils
import com.peldavex.ai.extendedfunction.orIfEmpty
import com.peldavex.ai.http.api.CommentCommentListApi
import com.hjq.shape.layout.ShapeLinearLayout

/**
 *    desc   : 评论消息适配器
 */
class CommentMessageAdapter(context: Context) : BaseListAdapter<CommentCommentListApi.Data>(context) {

    /**
     * Every view type gets the same holder, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentMessageViewHolder {
        return CommentMessageViewHolder()
    }

    inner class CommentMessageViewHolder : BaseViewHolder(R.layout.messages_interactive_item) {
        /**
         * Views are looked up lazily on first access and then cached per holder. Each may be null,
         * hence the safe calls in bind.
         */
        private val avatar by lazy { findViewById<ImageView>(R.id.ivAvatar) }
        val icon by lazy { findViewById<ImageView>(R.id.ivIcon) }
        private val image by lazy { findViewById<ImageView>(R.id.ivImage) }
        val like by lazy { findViewById<ImageView>(R.id.ivLike) }
        val bottom by lazy { findViewById<LinearLayout>(R.id.llBottom) }
        val btnLike by lazy { findViewById<ShapeLinearLayout>(R.id.sllBtnLike) }
        private val content by lazy { findViewById<TextView>(R.id.tvContent) }
        val likeText by lazy { findViewById<TextView>(R.id.tvLike) }
        private val name by lazy { findViewById<TextView>(R.id.tvName) }
        private val time by lazy { findViewById<TextView>(R.id.tvTime) }

        @SuppressLint("SetTextI18n")
        override fun bind(position: Int) {
            // A null item leaves the row's views as they were last bound.
            val item = getItem(position)

            item?.let {
                ImageLoader.loadAvatar(context, avatar, it.avatar)
                // The corner radius is the dp_5 dimension converted to whole pixels.
                ImageLoader.loadRoundedWithRetry(context, image, it.image, context.resources.getDimensionPixelSize(R.dimen.dp_5))
                name?.text = it.nickname
                // Starts from content, with orIfEmpty given originalContent as the fallback; type
                // 1 wraps it further before it is shown.
                var contentText = it.content.orIfEmpty(it.originalContent)
                when (it.type) {
                    // Type 1 shows the bottom bar and passes the text through the adapter_reply
                    // format string. Types 1 and 2 share the comment icon, while type 3 uses the
                    // like icon.
                    1 -> {
                        bottom?.visibility = View.VISIBLE
                        contentText = formatString(R.string.adapter_reply, contentText)
                        icon?.setImageResource(R.drawable.message_interaction_message_comment_icon)
                    }
                    2 -> {
                        bottom?.visibility = View.GONE
                        icon?.setImageResource(R.drawable.message_interaction_message_comment_icon)
                    }
                    3 -> {
                        bottom?.visibility = View.GONE
                        icon?.setImageResource(R.drawable.message_interaction_message_like_icon)
                    }
                }
                // Only liked == 1 counts as liked. Any other value, including 0, gets the gray
                // icon, the gray text and the praise label, so every bound item resets all three
                // like views.
                when (it.liked) {
                    1 -> {
                        like?.setImageResource(R.drawable.message_interaction_message_comment_like_red_icon)
                        likeText?.setTextColor(ColorUtils.getColor(context, R.color.cr_fa2424))
                        likeText?.text = getString(R.string.adapter_liked)
                    }
                    else -> {
                        like?.setImageResource(R.drawable.message_interaction_message_comment_like_gray_icon)
                        likeText?.setTextColor(ColorUtils.getColor(context, R.color.cr_9ca3af))
                        likeText?.text = getString(R.string.adapter_praise)
                    }
                }
                // Set after the type branch so that the reply formatting from type 1 is included.
                content?.text = contentText
                time?.text = it.createTime
            }
        }

    }

}
