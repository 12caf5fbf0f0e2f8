/*
 * Binds the expand/fold control row that follows a comment's replies, driven by a FoldingItem's
 * loadState and page. Tapping expand raises ExpandAction and then LoadMoreAction, and tapping fold
 * raises FoldAction. Views are looked up once at construction into non-null fields, so the layout
 * must contain every id. The loading animation is hidden on bind and re-checked after a delay.
 */
package com.peldavex.ai.comment.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import app.resource.R
import app.settings.ClickFilter

import com.airbnb.lottie.LottieAnimationView
import com.peldavex.ai.comment.logic.impl.ExpandAction
import com.peldavex.ai.comment.logic.impl.FoldAction
import com.peldavex.ai.comment.logic.impl.LoadMoreAction
import com.peldavex.ai.comment.ui.CommentItem.FoldingItem
import com.peldavex.ai.comment.viewmodel.CommentViewModel

import app.event.CommentEvent

class ExpandFoldViewHolder (itemView: View,
    val viewModel: CommentViewModel,
    reduceBlock: (event: CommentEvent, viewModel: CommentViewModel) -> Unit
): BaseCommentViewHolder(itemView, reduceBlock) {

    @JvmField
    val dividerView: View = itemView.findViewById<View>(R.id.v_line)
    @JvmField
    val expandView: TextView = itemView.findViewById<TextView>(R.id.expand)
    @JvmField
    val foldView: TextView = itemView.findViewById<TextView>(R.id.fold)
    @JvmField
    val expandButtonLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ll_btn_expand)
    @JvmField
    val foldButtonLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ll_btn_fold)
    @JvmField
    val expandLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ll_expand)
    @JvmField
    val loadingView: LottieAnimationView = itemView.findViewById<LottieAnimationView>(R.id.lav_loading)

    override fun bind(item: CommentItem) {
        val level2flodingItem = item as FoldingItem
        expandView.setText(level2flodingItem.text)
        expandButtonLayout.visibility = if(level2flodingItem.loadState == FoldingItem.LoadState.LOADED_ALL){
            View.GONE
        }else{
            View.VISIBLE
        }
        expandButtonLayout.setOnClickListener {
            // Taps that ClickFilter.isFastClick flags with the 800 threshold are dropped before
            // any event is raised.
            if(ClickFilter.isFastClick(it, 800)){
                return@setOnClickListener
            }
            // ExpandAction is always reduced before LoadMoreAction.
            reduceBlock(ExpandAction(level2flodingItem), viewModel)
            reduceBlock(LoadMoreAction(level2flodingItem), viewModel)
        }
        // The divider is hidden only when every reply fit on the first page. For example, page 2
        // with LOADED_ALL still shows it.
        if(level2flodingItem.loadState == FoldingItem.LoadState.LOADED_ALL
            && level2flodingItem.page == 1){
            dividerView.visibility = View.GONE
        }else {
            dividerView.visibility = View.VISIBLE
        }
        // Fold appears only after more than one page has loaded, so for page 3 it is visible and
        // for page 1 it is gone.
        foldButtonLayout.visibility = if(level2flodingItem.page == 1){
            View.GONE
        }else{
            View.VISIBLE
        }
        foldView.setOnClickListener {
            if(ClickFilter.isFastClick(it, 800)){
                return@setOnClickListener
            }
            reduceBlock(FoldAction(level2flodingItem), viewModel)
        }
        // INVISIBLE keeps the row's space while loading, so the row does not collapse under the
        // animation.
        expandLayout.visibility = if(level2flodingItem.loadState == FoldingItem.LoadState.LOADING){
            View.INVISIBLE
        }else{
            View.VISIBLE
        }
        // 延迟显示加载动画
        loadingView.visibility = View.GONE
        // postDelayed uses milliseconds. The state is read when the runnable runs rather than at
        // bind time.
        loadingView.postDelayed({
            loadingView.visibility = if(level2flodingItem.loadState == FoldingItem.LoadState.LOADING){
                View.VISIBLE
            }else{
                View.GONE
            }
        }, 400)
    }
}
