/*
 * Binds a top-level comment row by filling its avatar, name, text, time, like count, like icon and
 * tags from a Level1Item. Every tap and long press is turned into a CommentEvent and handed to
 * reduceBlock along with the holder's viewModel. Listeners are set again on every bind, so a
 * recycled row acts on its current item.
 */
package com.peldavex.ai.comment.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.glide.ImageLoader
import app.resource.R

import com.peldavex.ai.comment.logic.impl.ItemClickAction
import com.peldavex.ai.comment.logic.impl.OpenReplyAction
import com.peldavex.ai.comment.logic.impl.TopOrDelReducer
import com.peldavex.ai.comment.ui.CommentItem.Level1Item
import com.peldavex.ai.comment.viewmodel.CommentViewModel
import com.peldavex.ai.ui.activity.AuthorPersonalDataActivity

import app.event.CommentEvent

import com.peldavex.ai.util.ColorUtils

class CommentLevel1ViewHolder(
    itemView: View,
    val viewModel: CommentViewModel,
    reduceBlock: (event: CommentEvent, viewModel: CommentViewModel) -> Unit
) : BaseCommentViewHolder(itemView, reduceBlock) {

    /**
     * The lookup runs on first access and the result is cached. It is null when the layout lacks
     * the id, and the safe calls below then skip that view.
     */
    val avatarView: ImageView? by lazy { itemView.findViewById<ImageView>(R.id.iv_avatar) }

    val nameView: TextView? by lazy { itemView.findViewById<TextView>(R.id.tv_name) }

    private val contentView: TextView? by lazy { itemView.findViewById<TextView>(R.id.tv_content) }

    val likedButtonLayout: LinearLayout? by lazy { itemView.findViewById<LinearLayout>(R.id.ll_btn_liked) }

    val likedIconView: ImageView? by lazy { itemView.findViewById<ImageView>(R.id.iv_liked) }

    private val timeView: TextView? by lazy { itemView.findViewById<TextView>(R.id.tv_time) }

    val likeNumView: TextView? by lazy { itemView.findViewById<TextView>(R.id.tv_like_num) }

    val authorTagView: TextView? by lazy { itemView.findViewById<TextView>(R.id.tv_tag_author) }

    val ownTagView: TextView? by lazy { itemView.findViewById<TextView>(R.id.tv_tag_own) }

    val topTagView: TextView? by lazy { itemView.findViewById<TextView>(R.id.tv_tag_top) }

    override fun bind(item: CommentItem) {
        // The adapter must send only Level1Item here, because any other CommentItem makes this
        // cast throw ClassCastException.
        val level1Item = item as Level1Item
        val user = level1Item.user
        ImageLoader.loadAvatar(avatarView?.context, avatarView, user?.avatar)
        // Only the exact string "1" counts as liked. Any other value, null included, shows the
        // un-liked icon.
        val iconId = if(level1Item.likeStatus == "1") {
            R.drawable.comment_liked_ic
        } else {
            R.drawable.comment_un_liked_ic
        }
        likedIconView?.setImageResource(iconId)
        nameView?.text = user?.nickname
        contentView?.text = level1Item.content
        timeView?.text = level1Item.time
        likeNumView?.text = level1Item.likeCount

        // 点赞 变色
        likeNumView?.let {
            // This follows the same "1" rule as the icon, so the icon and the count colour always
            // agree.
            if(level1Item.likeStatus == "1"){
                it.setTextColor(
                    ColorUtils.getColor(it.context, R.color.cr_fa2424)
                )
            }else{
                it.setTextColor(
                    ColorUtils.getColor(it.context, R.color.white70)
                )
            }
        }

        // topFlag is a string flag, while authorFlag and ownFlag are integers. Each tag sets
        // GONE explicitly, so a recycled row never keeps a tag from an earlier item.
        topTagView?.visibility = if(level1Item.topFlag == "1") View.VISIBLE else View.GONE
        authorTagView?.visibility = if(level1Item.authorFlag == 1) View.VISIBLE else View.GONE
        ownTagView?.visibility = if(level1Item.ownFlag == 1) View.VISIBLE else View.GONE
        // A long press on the row raises TopOrDelReducer for this comment. Returning true consumes
        // the press so the click listener below does not also fire.
        itemView.setOnLongClickListener {
            reduceBlock(TopOrDelReducer(it.context, level1Item), viewModel)
            return@setOnLongClickListener true
        }
        // The content view gets its own long-press handler because a TextView can handle the touch
        // itself. Without it, a long press on the text could fail to reach the row.
        contentView?.setOnLongClickListener {
            reduceBlock(TopOrDelReducer(it.context, level1Item), viewModel)
            return@setOnLongClickListener true
        }
        nameView?.setOnClickListener {
            AuthorPersonalDataActivity.start(it.context, level1Item.user?.userId.toString())
        }
        avatarView?.setOnClickListener {
            // Tapping the avatar reuses the name's click handler, so both open the same profile.
            // If nameView is null, tapping the avatar does nothing.
            nameView?.performClick()
        }
        // The view model records the tapped comment before ItemClickAction is reduced.
        itemView.setOnClickListener {
            viewModel.setSelectedItem(item)
            reduceBlock(ItemClickAction(item, itemView), viewModel)
        }
        likedButtonLayout?.setOnClickListener {
            // A tap on the like-button area raises OpenReplyAction for this comment.
            reduceBlock(OpenReplyAction(level1Item), viewModel)
        }
    }
}
