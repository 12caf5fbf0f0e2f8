package com.peldavex.ai.comment.viewmodel

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.resource.R
import com.peldavex.ai.comment.ui.CommentItem
import com.peldavex.ai.comment.ui.InputCommentDialog

/**
 * State of the comment list on an AI character's page. The fragment observes the LiveData; the
 * comment events (run off the main thread) and the data layer read and set the rest.
 */
class CommentViewModel(application: Application) : AndroidViewModel(application) {

    /** Owner of the requests: the comment fragment, while it lives. */
    var lifecycleOwner: LifecycleOwner? = null
        private set

    /** What is commented on: the AI character's id, and its type ("1" an AI character). */
    var targetId: String? = null
        private set
    var targetType: String? = null

    /** The comment input dialog, shared by every reply. */
    var inputDialogBuilder: InputCommentDialog.Builder? = null
        private set

    // Set by the data layer after each page of first-level comments.
    @Volatile var isLastPage = false
    @Volatile var isEmptyData = false
    @Volatile var isLoadFailed = false
    @Volatile var failedPage = 1

    @Volatile private var author = false

    private val _emptyState = MutableLiveData<Boolean>()
    /** true: no comment at all (the empty hint shows); false: the list shows. */
    val emptyState: LiveData<Boolean> = _emptyState

    private val _errorCode = MutableLiveData<Int>()
    /** The page that failed to load, each time one fails. */
    val errorCode: LiveData<Int> = _errorCode

    private val _commentCount = MutableLiveData<String?>()
    /** Number of comments on the target, for the tab. */
    val commentCount: LiveData<String?> = _commentCount

    private val _showDialogTrigger = MutableLiveData<Unit>()
    /** Fires when a request without a row of its own starts (the wait dialog shows). */
    val showDialogTrigger: LiveData<Unit> = _showDialogTrigger

    private val _hideDialogTrigger = MutableLiveData<Unit>()
    val hideDialogTrigger: LiveData<Unit> = _hideDialogTrigger

    private val _inputText = MutableLiveData<String?>()
    /** The draft in the input dialog. */
    val inputText: LiveData<String?> = _inputText

    private val _hintText = MutableLiveData<String?>()
    /** Name of the user being replied to; empty for a new comment. */
    val hintText: LiveData<String?> = _hintText

    private val _itemView = MutableLiveData<View?>()
    /** The row the input is about (kept above the keyboard). */
    val itemView: LiveData<View?> = _itemView

    private val _commentItem = MutableLiveData<CommentItem?>()
    /** The comment last tapped: the comment button replies to it while a draft is kept. */
    val commentItem: LiveData<CommentItem?> = _commentItem

    /** The count shown on the tab; setting it updates [commentCount]. */
    @Volatile var commentCountText: String? = null
        set(value) {
            field = value
            _commentCount.publish(value)
        }

    fun attach(owner: LifecycleOwner) {
        lifecycleOwner = owner
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                if (lifecycleOwner === owner) {
                    lifecycleOwner = null
                }
            }
        })
    }

    fun setAiId(id: String?) {
        targetId = id
    }

    fun setDialog(builder: InputCommentDialog.Builder?) {
        inputDialogBuilder = builder
    }

    fun setIsAuthor(isAuthor: Boolean) {
        author = isAuthor
    }

    /** Whether the viewer created the AI character (may pin and delete any comment). */
    fun isAuthor(): Boolean = author

    fun setEmpty(empty: Boolean) = _emptyState.publish(empty)

    fun setError(page: Int) = _errorCode.publish(page)

    fun showDialog() = _showDialogTrigger.publish(Unit)

    fun hideDialog() = _hideDialogTrigger.publish(Unit)

    fun setInputContent(content: String?) = _inputText.publish(content)

    fun setReplyTargetName(name: String?) = _hintText.publish(name)

    fun setSelectedView(view: View?) = _itemView.publish(view)

    fun setSelectedItem(item: CommentItem?) = _commentItem.publish(item)

    /** The label of a folding row's "expand": with the count of hidden replies before the first expand. */
    fun expandText(item: CommentItem.FoldingItem): String {
        val app = getApplication<Application>()
        return if (item.page == 1 && item.foldCount > 0) {
            app.getString(R.string.comment_expand_replies, item.foldCount)
        } else {
            app.getString(R.string.chat_msg_expand_comments)
        }
    }

    override fun onCleared() {
        lifecycleOwner = null
        inputDialogBuilder = null
    }

    /** Sets the value at once on the main thread, posts it from any other. */
    private fun <T> MutableLiveData<T>.publish(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.value = value
        } else {
            postValue(value)
        }
    }
}
