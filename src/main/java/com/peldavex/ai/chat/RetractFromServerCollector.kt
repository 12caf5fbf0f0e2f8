/*
 * Handles the server's retract result. On success, it cuts the message list at the retracted
 * message, runs markLatestSentAudio on the list, shows loading, posts a localized success text and
 * hides the pending indicator. On failure, it hides the pending indicator and posts the error
 * text.
 */
package com.peldavex.ai.chat

import com.peldavex.ai.app.AppApplication
import com.peldavex.ai.extendedfunction.markLatestSentAudio
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import app.resource.AppResIds

/** 接收服务端撤回结果的收集器。 */
internal class RetractFromServerCollector(
    private val viewModel: ChatViewModel,
    private val intent: ChatContract.ChatIntent.Retract,
) : FlowCollector<Result<*>> {
    override suspend fun emit(value: Result<*>) {
        value.onSuccess {
            viewModel.mutableState.update {
                var messages = it.messages
                // Matching is by msgId, not id, and indexOfFirst stops at the first hit.
                val index = messages.indexOfFirst { message -> message.msgId == intent.message.msgId }
                // The retracted message and everything after it go: with msgId at index 2 of
                // [a,b,c,d], the list becomes [a,b]. If no message matches, the list is unchanged.
                if (index >= 0) messages = messages.take(index)
                it.copy(messages = messages.markLatestSentAudio())
            }
            viewModel.setLoadingVisible(true)
            val text = AppApplication.instance.getString(AppResIds.StringRes.chat_msg_withdraw_success)
            viewModel.mutableEvents.send(ChatContract.ChatEffect.ChatEffectMessage(text))
            viewModel.setPendingVisible(false)
        }
        value.onFailure {
            viewModel.setPendingVisible(false)
            // A failure without a message posts an empty string rather than "null".
            viewModel.mutableEvents.send(ChatContract.ChatEffect.ChatEffectMessage(it.message ?: ""))
        }
    }
}
