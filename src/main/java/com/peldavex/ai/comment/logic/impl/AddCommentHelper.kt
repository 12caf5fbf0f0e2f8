/*
 * Posts a new root comment or a reply and works out where the resulting item belongs in the
 * caller's list. The no-content overload opens the input dialog held by the view model and
 * suspends on the main thread until that dialog is sent or dismissed. The text then goes to the
 * overload that takes content, which calls CommentApi on the IO dispatcher, maps the returned
 * entity to a list item, and pairs it with an insert index. The dialog listener also writes the
 * typed text, reply target name and anchor view into the shared view model.
 */
package com.peldavex.ai.comment.logic.impl

import android.text.Editable
import android.view.View
import app.base.BaseDialog
import com.peldavex.ai.comment.data.CommentApi
import com.peldavex.ai.comment.ui.CommentItem
import com.peldavex.ai.comment.ui.InputCommentDialog
import com.peldavex.ai.comment.viewmodel.CommentViewModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 添加评论处理器，负责显示输入框、调用 API、创建新 item
 */
class AddCommentHelper(
    private val viewModel: CommentViewModel,
    private val mapper: CommentEntityMapper = CommentEntityMapper()
) {
    /**
     * 添加评论
     * @param currentList 当前评论列表
     * @param parentComment 回复的父评论，null 表示根评论
     * @param anchorView 输入框锚点视图
     * @return 添加结果，null 表示失败
     */
    suspend fun addComment(
        currentList: List<CommentItem>,
        parentComment: CommentItem?,
        anchorView: View?
    ): AddCommentResult? {
        // Suspends until the dialog's send callback resumes it with the typed text; an input
        // closed unsent gives null, which adds nothing.
        val content = showInputDialog(parentComment, anchorView) ?: return null
        // Sent text goes through the same path as a caller-supplied string.
        return addComment(currentList, parentComment, anchorView, content)
    }

    /**
     * 使用给定的内容添加评论（绕过 InputCommentDialog）
     * @param currentList 当前评论列表
     * @param parentComment 回复的父评论，null 表示根评论
     * @param anchorView 输入框锚点视图
     * @param content 评论内容
     * @return 添加结果，null 表示失败
     */
    suspend fun addComment(
        currentList: List<CommentItem>,
        parentComment: CommentItem?,
        anchorView: View?,
        content: String
    ): AddCommentResult? {
        // A failed API call or a null entity ends here, so no insert index is computed.
        val newItem = addCommentViaApi(parentComment, content) ?: return null
        // The index refers to the list passed in, so it stays valid only while that list is
        // unchanged.
        val insertIndex = indexOfInsertPosition(currentList, parentComment)
        return AddCommentResult(newItem, insertIndex)
    }

    private suspend fun addCommentViaApi(parentComment: CommentItem?, content: String): CommentItem? =
        withContext(Dispatchers.IO) {
            val entity = if (parentComment != null) {
                // A reply to a Level1Item uses that item's own id as the root, and a reply to a
                // SecondaryItem uses its rootCommentId; any other item kind sends "0".
                val reqId = when (parentComment) {
                    is CommentItem.Level1Item -> parentComment.id
                    is CommentItem.SecondaryItem -> parentComment.rootCommentId
                    else -> "0"
                }
                // The second argument is the id of the comment being answered directly, while
                // reqId names its thread root.
                CommentApi.addReply(reqId, parentComment.id, content, viewModel)
            } else {
                CommentApi.addComment(content, viewModel)
            }
            // The mapper throws IllegalArgumentException for entity types it does not handle, and
            // the exception leaves addComment uncaught.
            entity?.let(mapper)
        }

    /**
     * For a parent at index 3 this gives 4, directly below the parent; a parent missing from the
     * list gives -1 + 1 = 0, and a root comment also goes to 0.
     */
    private fun indexOfInsertPosition(list: List<CommentItem>, parentComment: CommentItem?): Int =
        if (parentComment != null) list.indexOf(parentComment) + 1 else 0

    private fun createInputDialogListener(continuation: Continuation<String?>) =
        object : InputCommentDialog.InputListener, BaseDialog.OnDismissListener {
            // onSend dismisses the dialog before resuming, so this flag stops onDismiss from
            // resuming the same continuation a second time, which would throw
            // IllegalStateException.
            private var sent = false

            override fun onTextChanged2(dialog: BaseDialog?, editable: Editable?) {
                viewModel.setInputContent(editable?.toString())
            }

            override fun onSend(dialog: BaseDialog?, s: String?) {
                sent = true
                viewModel.setInputContent("")
                dialog?.dismiss()
                // A null send is passed on as an empty string, which is still posted.
                continuation.resume(s ?: "")
            }

            override fun onDismiss(dialog: BaseDialog) {
                // The dialog is reused, so removing the listener keeps a later dismissal from
                // resuming a continuation that has already finished.
                dialog.removeOnDismissListener(this)
                if (!sent) continuation.resume(null)
            }
        }

    private suspend fun showInputDialog(parentComment: CommentItem?, anchorView: View?): String? =
        withContext(Dispatchers.Main) {
            suspendCoroutine { continuation ->
                val listener = createInputDialogListener(continuation)
                // The dismiss listener is registered before the dialog is shown, so a cancel
                // always reaches the continuation.
                viewModel.inputDialogBuilder?.dialog?.addOnDismissListener(listener)
                viewModel.inputDialogBuilder?.apply {
                    setListener(listener)
                    setReplyHint(parentComment?.userInfo?.nickname ?: "")
                }
                viewModel.setReplyTargetName(parentComment?.userInfo?.nickname ?: "")
                // 仅在对话框已创建且未显示时弹出
                val dialog = viewModel.inputDialogBuilder?.dialog
                // If the dialog is already visible, only its listener and hint are replaced, and
                // the coroutine waits for that dialog's next send or dismissal.
                if (dialog != null && !dialog.isShowing) {
                    // The row is recorded before show so the screen can keep it above the keyboard.
                    viewModel.setSelectedView(anchorView)
                    viewModel.inputDialogBuilder?.show()
                }
            }
        }

    /**
     * Gives the caller the new item and the position where it should be inserted.
     */
    data class AddCommentResult(
        val newItem: CommentItem,
        val insertIndex: Int
    )
}
