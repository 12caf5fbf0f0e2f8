/*
 * Shows a comment list in a RecyclerView with four row kinds: first-level comments, second-level
 * comments, fold/expand rows and loading rows. Each CommentItem subtype maps to a view-type
 * constant, and each constant maps to its own layout and ViewHolder. Every holder receives the
 * same view model and reduce block. User actions go through the convenience methods, which record
 * the selection on the view model and then dispatch an action object through reduceBlock. DiffUtil
 * matches rows by id and then compares a few type-specific fields to decide which rows to rebind.
 */
package com.peldavex.ai.comment.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.resource.AppResIds
import com.peldavex.ai.comment.logic.impl.ItemClickAction
import com.peldavex.ai.comment.logic.impl.LoadPageAction
import com.peldavex.ai.comment.logic.impl.StartLoadLv1Reducer
import com.peldavex.ai.comment.viewmodel.CommentViewModel
import app.event.CommentEvent

/**
 * 评论页面 适配器
 *
 * - ListAdapter + DiffUtil：自动差异计算，局部刷新
 * - 支持评论列表：一级/二级/展开收起/加载更多 四种Item类型
 */
class CommentListAdapter(
    private val viewModel: CommentViewModel,
    private val reduceBlock: CommentEvent.(CommentViewModel) -> Unit
) : ListAdapter<CommentItem, BaseCommentViewHolder>(CommentDiffCallback()) {

    /**
     * getItemViewType returns these values and onCreateViewHolder switches on them, so the two
     * must stay in step.
     */
    companion object {
        const val TYPE_PRIMARY = 0
        const val TYPE_SECONDARY = 1
        const val TYPE_FOLDING = 2
        const val TYPE_LOADING = 3
    }

    /**
     * Before any page has loaded, the list holds a single LoadingItem with page 0 in IDLE state,
     * so one loading row shows.
     */
    init {
        // 添加初始加载指示器
        this@CommentListAdapter.submitList(
            listOf(CommentItem.LoadingItem(0, CommentItem.LoadingItem.LoadState.IDLE))
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseCommentViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_PRIMARY -> {
                val view = inflater.inflate(AppResIds.LayoutRes.comment_primary_item, parent, false)
                CommentLevel1ViewHolder(view, viewModel, reduceBlock)
            }
            TYPE_SECONDARY -> {
                val view = inflater.inflate(AppResIds.LayoutRes.comment_secondary_item, parent, false)
                CommentViewHolder(view, viewModel, reduceBlock)
            }
            TYPE_LOADING -> {
                val view = inflater.inflate(AppResIds.LayoutRes.comment_loading_item, parent, false)
                LoadingViewHolder(view, viewModel, reduceBlock)
            }
            else -> {
                // This else branch serves TYPE_FOLDING and also any unknown view type.
                val view = inflater.inflate(AppResIds.LayoutRes.comment_folding_item, parent, false)
                ExpandFoldViewHolder(view, viewModel, reduceBlock)
            }
        }
    }

    override fun onBindViewHolder(holder: BaseCommentViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * The when has no else branch, so it compiles only while these four cases cover every
     * CommentItem subtype.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is CommentItem.Level1Item -> TYPE_PRIMARY
            is CommentItem.SecondaryItem -> TYPE_SECONDARY
            is CommentItem.FoldingItem -> TYPE_FOLDING
            is CommentItem.LoadingItem -> TYPE_LOADING
        }
    }

    // ==================== 便捷方法 ====================

    /**
     * 加载指定页的评论
     */
    fun loadPage(page: Int) {
        // Two dispatches run in this order, both through reduceBlock with the same view model:
        // first the start-of-load reducer, then the request for the given page.
        reduceBlock(StartLoadLv1Reducer(), viewModel)
        reduceBlock(LoadPageAction(page), viewModel)
    }

    /**
     * Item 点击
     * @param item 当前Item
     * @param view 被点击的View
     */
    fun onItemClick(item: CommentItem?, view: View?) {
        // The item and the view are stored on the view model before the click action is
        // dispatched; null values are passed through as they are.
        viewModel.setSelectedItem(item)
        viewModel.setSelectedView(view)
        reduceBlock(ItemClickAction(item, view), viewModel)
    }

    /**
     * Item 回复
     * @param item 当前Item
     * @param view 触发回复的View
     * @param content 回复内容
     */
    fun onItemReply(item: CommentItem?, view: View?, content: String) {
        viewModel.setSelectedItem(item)
        viewModel.setSelectedView(view)
        // A reply uses the same ItemClickAction as a click, with the reply text as a third
        // argument.
        reduceBlock(ItemClickAction(item, view, content), viewModel)
    }
}

/**
 * ==================== DiffUtil 差异回调 ====================
 *
 * 作用：ListAdapter 自动使用此回调计算差异
 */
private class CommentDiffCallback : DiffUtil.ItemCallback<CommentItem>() {

    /**
     * 判断两个Item是否代表同一个实体
     * 用 id 判断
     */
    override fun areItemsTheSame(oldItem: CommentItem, newItem: CommentItem): Boolean {
        // Only the id is compared, so two items of different subclasses that share an id count as
        // one entity; areContentsTheSame then returns false because the classes differ.
        return oldItem.id == newItem.id
    }

    /**
     * 判断两个Item的内容是否相同
     * 完全相等，或按类型比较的关键字段相同，即视为相同
     */
    override fun areContentsTheSame(oldItem: CommentItem, newItem: CommentItem): Boolean {
        // 类型不同 → 一定不同
        if (oldItem::class != newItem::class) return false

        // Each branch accepts full equality first, then falls back to key fields; the cast is
        // sound because the classes already match. Example: a Level1Item whose only change lies
        // outside content, topFlag, likeStatus and likeCount counts as unchanged and is not
        // rebound.
        return when (oldItem) {
            is CommentItem.Level1Item -> {
                // 一级评论：比较内容、置顶和点赞状态
                oldItem == newItem
                        || (oldItem.content == (newItem as CommentItem.Level1Item).content
                        && oldItem.topFlag == newItem.topFlag
                        && oldItem.likeStatus == newItem.likeStatus && oldItem.likeCount == newItem.likeCount)
            }

            is CommentItem.SecondaryItem -> {
                // 二级评论：比较内容和点赞状态
                oldItem == newItem
                        || (oldItem.content == (newItem as CommentItem.SecondaryItem).content
                        && oldItem.likeStatus == newItem.likeStatus && oldItem.likeCount == newItem.likeCount)
            }

            is CommentItem.FoldingItem -> {
                // 折叠/展开项：比较计数、页码和加载状态
                oldItem == newItem
                        || (oldItem.foldCount == (newItem as CommentItem.FoldingItem).foldCount
                        && oldItem.expandedCount == newItem.expandedCount
                        && oldItem.page == newItem.page && oldItem.loadState == newItem.loadState)
            }

            is CommentItem.LoadingItem -> {
                // 加载项：比较页码和状态
                oldItem == newItem
                        || (oldItem.page == (newItem as CommentItem.LoadingItem).page
                        && oldItem.state == newItem.state)
            }
        }
    }
}
