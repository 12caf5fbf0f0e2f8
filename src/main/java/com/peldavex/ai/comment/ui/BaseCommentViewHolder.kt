/*
 * Shared base for comment-list view holders: each binds one CommentItem and passes CommentEvent
 * objects, with a CommentViewModel, to reduceBlock.
 */
package com.peldavex.ai.comment.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

import com.peldavex.ai.comment.viewmodel.CommentViewModel

import app.event.CommentEvent

abstract class BaseCommentViewHolder(
    itemView: View,
    val reduceBlock: (event: CommentEvent, viewModel: CommentViewModel) -> Unit
) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: CommentItem)
}
