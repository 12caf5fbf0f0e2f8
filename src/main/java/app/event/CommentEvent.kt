package app.event

import com.peldavex.ai.comment.ui.CommentItem
import com.peldavex.ai.comment.viewmodel.CommentViewModel

/**
 * Something that happens to the comment list (a load, a tap, a menu choice). The comment fragment
 * runs [reducer] off the main thread on the list as it stands and shows the list it returns.
 */
interface CommentEvent {
    val reducer: suspend (List<CommentItem>, CommentViewModel) -> List<CommentItem>
}
