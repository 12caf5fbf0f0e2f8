/*
 * Lets the user pin, unpin or delete a first-level comment or a reply, then returns the updated
 * comment list. It reads the pin and ownership flags from the item. It shows a menu dialog on the
 * main thread only when the user owns the comment or the view model reports an author. It then
 * suspends until a dialog callback resumes it with an action code. On success, pinning flips the
 * first-level item's topFlag, and deleting removes the item, plus its replies and folding items
 * for a first-level comment. Other item types, a cancelled dialog or a failed API call return the
 * list as is, and an emptied list sets the view model's empty state.
 */
package com.peldavex.ai.comment.logic.impl

import android.content.Context
import com.peldavex.ai.app.AppApplication
import com.peldavex.ai.comment.data.CommentApi
import com.peldavex.ai.comment.ui.CommentItem
import com.peldavex.ai.comment.viewmodel.CommentViewModel
import com.peldavex.ai.ui.dialog.MenuDialogs
import com.peldavex.ai.ui.dialog.MessageDialogs
import app.base.BaseDialog
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.event.CommentEvent
import app.resource.AppResIds

data class TopOrDelReducer(
    val context: Context,
    val commentItem: CommentItem
) : CommentEvent {
    override val reducer: suspend (List<CommentItem>, CommentViewModel) -> List<CommentItem> =
        { list, vm ->
            if (commentItem !is CommentItem.Level1Item && commentItem !is CommentItem.CommentReplyItem) {
                list
            } else {
                val isAuthor = vm.isAuthor()
                var isTop = ""
                // Starts at 0, which counts as not owned; a null ownTag from a reply is not 0, so
                // it still allows the menu.
                var isOwn: Int? = 0
                // Captured up front because the delete branch chooses between removing a whole
                // thread and removing a single item.
                val isLevel1 = commentItem is CommentItem.Level1Item
                if (commentItem is CommentItem.Level1Item) {
                    isTop = commentItem.topFlag
                    isOwn = commentItem.ownFlag
                }
                if (commentItem is CommentItem.CommentReplyItem) {
                    isTop = commentItem.topFlag
                    isOwn = commentItem.ownTag
                }

                // The dialogs are built on the main thread, and the reducer suspends until a
                // choice resumes it: 0 means no menu was shown or it was cancelled, 1 means pin
                // toggle, 2 means confirmed delete.
                val action = withContext(Dispatchers.Main) {
                    // suspendCoroutine bridges the listener callbacks, so the coroutine resumes
                    // with the Int that the first callback passes to cont.resume.
                    suspendCoroutine<Int> { cont ->
                        if (isOwn != 0 || isAuthor) {
                            //先弹出dialog
                            MenuDialogs.MenuDialog(context)
                                .usePinItems(isTop == "1")
                                .setListener(object : MenuDialogs.OnMenuClickListener {
                                    override fun onSelected(dialog: BaseDialog?, text: String?) {
                                        // The pin choice is matched by containing the fragment_top
                                        // string, while the delete choice must equal the
                                        // dialog_delete string exactly.
                                        if (text?.contains(
                                                AppApplication.context.getString(
                                                    AppResIds.StringRes.fragment_top
                                                )
                                            ) == true
                                        ) {
                                            cont.resume(1)
                                        } else if (text == AppApplication.context.getString(
                                                AppResIds.StringRes.dialog_delete
                                            )
                                        ) {
                                            // Delete opens a second confirmation dialog; only its
                                            // confirm callback yields 2, and cancelling or
                                            // dismissing it yields 0.
                                            MessageDialogs.MessageDialog(context)
                                                .setTitle(AppApplication.context.getString(AppResIds.StringRes.fragment_delete))
                                                .setMessageText(
                                                    AppApplication.context.getString(AppResIds.StringRes.chat_msg_delete_content1)
                                                )
                                                .setConfirmText(
                                                    AppApplication.context.getString(
                                                        AppResIds.StringRes.chat_msg_delete_confirm
                                                    )
                                                )
                                                .setListener(object :
                                                    MessageDialogs.OnMessageClickListener {
                                                    override fun onConfirm(dialog: BaseDialog?) {
                                                        cont.resume(2)
                                                    }

                                                    override fun onCancel(dialog: BaseDialog?) {
                                                        cont.resume(0)
                                                    }
                                                })
                                                .addOnCancelListener { cont.resume(0) }
                                                .show()
                                        }
                                    }

                                    override fun onCancel(dialog: BaseDialog?) {
                                        cont.resume(0)
                                    }
                                })
                                .addOnCancelListener { cont.resume(0) }
                                .show()
                        } else {
                            // Users who neither own the comment nor are the author get no menu, so
                            // the reducer continues at once with action 0.
                            cont.resume(0)
                        }
                    }
                }
                when (action) {
                    1 -> {
                        // isTop is the flag read before the dialog, so "1" means the comment is
                        // pinned now and this request unpins it.
                        val result = if (isTop == "1") {
                            //取消置顶
                            CommentApi.unpinComment(commentItem.id, vm)
                        } else {
                            //置顶
                            CommentApi.pinComment(commentItem.id, vm)
                        }
                        // When the request fails, each item is kept, so the result is an unchanged
                        // copy of the list.
                        list.map { item ->
                            if (result) {
                                when (item) {
                                    is CommentItem.Level1Item -> {
                                        if (item.id == commentItem.id) {
                                            // Only the first-level item with the same id is
                                            // replaced, and its flag becomes the opposite of the
                                            // acted-on item's flag, for example "1" becomes "0".
                                            item.copy(
                                                topFlag = if ((commentItem as? CommentItem.Level1Item)?.topFlag == "1") {
                                                    "0"
                                                } else {
                                                    "1"
                                                }
                                            )

                                        } else {
                                            item
                                        }
                                    }

                                    else -> {
                                        item
                                    }
                                }

                            } else {
                                item
                            }
                        }
                    }

                    2 -> {
                        //删除
                        val ok = CommentApi.deleteComment(commentItem.id, vm)

                        if (ok) {
                            if (isLevel1) {
                                // Position of the acted-on comment, found with equals; it is -1 if
                                // the list no longer holds an equal item.
                                val start = list.indexOf(commentItem)
                                val tmpComment = commentItem as CommentItem.Level1Item
                                val commentId = tmpComment.id
                                // Replies and folding items point to their first-level comment
                                // through parentId, so the last matching index marks where the
                                // comment's thread ends.
                                val endIndex = list.indexOfLast { item ->
                                    when (item) {
                                        is CommentItem.CommentReplyItem -> {
                                            item.parentId == commentId
                                        }

                                        is CommentItem.FoldingItem -> {
                                            item.parentId == commentId
                                        }

                                        else -> {
                                            false
                                        }
                                    }
                                }
                                // With no replies or folding items, every item whose id equals the
                                // comment's id is dropped.
                                if (start != -1 && endIndex < 0) {
                                    //对第一层评论有效
                                    val newList = list.filter { item ->
                                        item.id != (commentItem as CommentItem.Level1Item).id
                                    }
                                    if (newList.isEmpty()) {
                                        vm.setEmpty(true)
                                    }
                                    newList
                                } else if (start < endIndex + 1 && start != -1 && endIndex != -1) {
                                    // 删除该评论及其下所有回复和折叠项
                                    val delIds = list.subList(start, endIndex + 1).toSet()
                                    val newList = list - delIds
                                    if (newList.isEmpty()) {
                                        vm.setEmpty(true)
                                    }
                                    newList
                                } else {
                                    // Reached when the comment is not in the list or its last
                                    // child sits before it; the list is then left as is.
                                    list
                                }
                            } else {
                                // A reply is removed on its own by id, and the other items of its
                                // thread stay.
                                val newList = list.filter {
                                    it.id != commentItem.id
                                }
                                if (newList.isEmpty()) {
                                    vm.setEmpty(true)
                                }
                                newList
                            }
                        } else {
                            list
                        }
                    }

                    else -> {
                        // Action 0, from a cancelled or unshown menu, changes nothing.
                        list
                    }
                }
            }
        }
}
