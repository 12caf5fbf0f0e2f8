/*
 * Binds one comment-reply row: avatar, name, text, time, like count and like state, author and own
 * tags, and the optional replied-to user. bind casts the generic CommentItem to
 * CommentItem.CommentReplyItem and fills the views. It then sends every user gesture to the shared
 * reduceBlock together with the CommentViewModel, so the holder changes no list data itself. Views
 * are looked up once per holder, but listeners are set again on every bind so a recycled row acts
 * on its current item.
 */
package com.peldavex.ai.comment.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.event.CommentEvent
import app.glide.ImageLoader
import com.peldavex.ai.comment.logic.impl.ItemClickAction
import com.peldavex.ai.comment.logic.impl.OpenReplyAction
import com.peldavex.ai.comment.logic.impl.TopOrDelReducer
import com.peldavex.ai.comment.viewmodel.CommentViewModel
import com.peldavex.ai.ui.activity.AuthorPersonalDataActivity

class CommentViewHolder(
    itemView: View,
    private val viewModel: CommentViewModel,
    reduceBlock: (CommentEvent, CommentViewModel) -> Unit
) : BaseCommentViewHolder(itemView, reduceBlock) {

    /**
     * Each lazy lookup runs findViewById only on first access; a missing id yields null, which is
     * why every use below goes through ?.
     */
    private val avatarView by lazy {
        itemView.findViewById<ImageView>(app.resource.R.id.iv_avatar)
    }
    private val nameView by lazy {
        itemView.findViewById<TextView>(app.resource.R.id.tv_name)
    }
    val replyIconView by lazy {
        itemView.findViewById<ImageView>(app.resource.R.id.iv_name_reply)
    }
    val replyNameView by lazy {
        itemView.findViewById<TextView>(app.resource.R.id.tv_name_reply)
    }
    private val contentView by lazy {
        itemView.findViewById<TextView>(app.resource.R.id.tv_content)
    }
    private val likeButton by lazy {
        itemView.findViewById<LinearLayout>(app.resource.R.id.ll_btn_liked)
    }
    private val likeIconView by lazy {
        itemView.findViewById<ImageView>(app.resource.R.id.iv_liked)
    }
    private val timeView by lazy {
        itemView.findViewById<TextView>(app.resource.R.id.tv_time)
    }
    private val likeCountView by lazy {
        itemView.findViewById<TextView>(app.resource.R.id.tv_like_num)
    }
    private val authorTagView by lazy {
        itemView.findViewById<TextView>(app.resource.R.id.tv_tag_author)
    }
    private val ownTagView by lazy {
        itemView.findViewById<TextView>(app.resource.R.id.tv_tag_own)
    }
    val tagLayout by lazy {
        itemView.findViewById<LinearLayout>(app.resource.R.id.ll_tag)
    }
    val authorTag2View by lazy {
        itemView.findViewById<TextView>(app.resource.R.id.tv_tag_author2)
    }
    val ownTag2View by lazy {
        itemView.findViewById<TextView>(app.resource.R.id.tv_tag_own2)
    }

    override fun bind(item: CommentItem) {
        // Any item other than a CommentReplyItem makes this cast throw ClassCastException, so only
        // reply items may be bound to this holder.
        val itemData = item as CommentItem.CommentReplyItem
        ImageLoader.loadAvatar(avatarView?.context, avatarView, itemData.userInfo?.avatar)
        // Only the string "1" in likeStatus counts as liked; any other value, null included, gets
        // the unliked icon here and the white70 count colour further down.
        likeIconView?.setImageResource(
            if (itemData.likeStatus == "1")
                app.resource.R.drawable.comment_liked_ic
            else
                app.resource.R.drawable.comment_un_liked_ic
        )
        nameView?.text = itemData.userInfo?.nickname       //名称
        contentView?.text = itemData.content      //内容
        timeView?.text = itemData.time            //时间
        likeCountView?.text = itemData.likeCount   //点赞数量
        authorTagView?.visibility = if(itemData.authorTag == 1) View.VISIBLE else View.GONE //作者标识，1-是,0-否
        // Both tag pairs get the same flags here; the reply branch at the end then decides which
        // pair actually stays on screen.
        authorTag2View?.visibility = if(itemData.authorTag == 1) View.VISIBLE else View.GONE //作者标识，1-是,0-否
        ownTagView?.visibility = if(itemData.ownTag == 1) View.VISIBLE else View.GONE //自己标识，1-是,0-否
        ownTag2View?.visibility = if(itemData.ownTag == 1) View.VISIBLE else View.GONE //自己标识，1-是,0-否
        if (itemData.likeStatus == "1") {
            likeCountView?.setTextColor(ContextCompat.getColor(likeCountView!!.context, app.resource.R.color.cr_fa2424))
        } else {
            likeCountView?.setTextColor(ContextCompat.getColor(likeCountView!!.context, app.resource.R.color.white70))
        }

        //点击头像或者名称打开作者主页
        nameView?.setOnClickListener { AuthorPersonalDataActivity.start(it.context, itemData.userInfo?.userId.toString()) }
        // Tapping the avatar replays the name click, so both open the same profile; with no name
        // view the avatar tap does nothing.
        avatarView?.setOnClickListener { nameView?.performClick() }
        replyNameView?.setOnClickListener { AuthorPersonalDataActivity.start(it.context, itemData.replyUser?.userId.toString()) }
        //长按评论置顶删除
        itemView.setOnLongClickListener {
            reduceBlock.invoke(TopOrDelReducer(it.context, itemData), viewModel)
            true
        }
        //长按评论置顶删除
        contentView?.setOnLongClickListener {
            reduceBlock.invoke(TopOrDelReducer(it.context, itemData), viewModel)
            true
        }
        //打开一级评论
        itemView.setOnClickListener {
            // Records the tapped comment before the click action is dispatched.
            viewModel.setSelectedItem(item)
            reduceBlock.invoke(ItemClickAction(item, itemView), viewModel)
        }
        likeButton?.setOnClickListener {
            reduceBlock.invoke(OpenReplyAction(itemData), viewModel)
        }

        //一级评论，自己或者作者
        if(itemData.replyUser != null) {//回复了
            replyIconView?.visibility = View.VISIBLE
            replyNameView?.visibility = View.VISIBLE
            replyNameView?.text = itemData.replyUser?.nickname
            tagLayout?.visibility = View.VISIBLE
            authorTagView?.visibility = View.GONE
            ownTagView?.visibility = View.GONE
        } else{ //没回复别人
            replyIconView?.visibility = View.GONE
            replyNameView?.visibility = View.GONE
            tagLayout?.visibility = View.GONE
        }
    }
}
