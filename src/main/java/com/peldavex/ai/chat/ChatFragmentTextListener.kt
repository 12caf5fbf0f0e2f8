package com.peldavex.ai.chat

import com.peldavex.ai.ui.dialog.RewriteDialogs
import app.base.BaseDialog
import app.chat.message.ChatMessage

/**
 * Resends an edited message through the fragment's view model.
 */
class ChatFragmentTextListener(private val message: ChatMessage, private val fragment: ChatFragment) :
    RewriteDialogs.RewriteListener {
    override fun onClose(dialog: BaseDialog?) {
        super.onClose(dialog)
    }

    /**
     * When the message is not an AudioAndTextMessage, the cast yields null, so any non-empty text
     * is resent.
     */
    override fun onSend(dialog: BaseDialog?, content: String) {
        // Resend only when the edited text is non-empty and differs from the original message text
        if (content.isNotEmpty() && content != (message as? ChatMessage.AudioAndTextMessage)?.content) {
            fragment.viewModel.handleIntent(ChatContract.ChatIntent.ClearInput)
            fragment.viewModel.handleIntent(ChatContract.ChatIntent.Rewrite(message, content))
        }
    }
}
