/*
 * Shows a delayed loading animation for the list's loading row and, while that row is idle, starts
 * loading comments by sending events through reduceBlock.
 */
package com.peldavex.ai.comment.ui

import android.view.View
import app.event.CommentEvent
import com.airbnb.lottie.LottieAnimationView
import com.peldavex.ai.comment.logic.impl.LoadPageAction
import com.peldavex.ai.comment.logic.impl.StartLoadLv1Reducer
import com.peldavex.ai.comment.viewmodel.CommentViewModel

class LoadingViewHolder(
    itemView: View,
    private val viewModel: CommentViewModel,
    reduceBlock: (CommentEvent, CommentViewModel) -> Unit
) : BaseCommentViewHolder(itemView, reduceBlock) {

    //******************Loading******************
    private val loadingView by lazy {
        itemView.findViewById<LottieAnimationView>(app.resource.R.id.lav_loading)
    }

    override fun bind(item: CommentItem) {
        //******************Loading******************
        loadingView?.visibility = View.GONE
        // The animation appears only 400 ms after binding, so a row replaced sooner never shows
        // it.
        loadingView?.postDelayed({
            loadingView?.visibility = View.VISIBLE
        }, 400)
        val loadingItem = item as CommentItem.LoadingItem
        // Only IDLE triggers loading, with StartLoadLv1Reducer sent before LoadPageAction.
        if (loadingItem.state == CommentItem.LoadingItem.LoadState.IDLE) {
            //******************LoadInitialData******************
            reduceBlock.invoke(StartLoadLv1Reducer(), viewModel)
            reduceBlock.invoke(LoadPageAction(), viewModel)
        }
    }
}
