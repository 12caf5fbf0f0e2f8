package com.peldavex.ai.chat

import app.chat.message.ChatMessage
import app.resource.AppResIds
import errors.ApiException
import com.peldavex.ai.app.AppApplication
import com.peldavex.ai.extendedfunction.toIntOrDefault
import com.peldavex.ai.util.audio.streaming.PlaybackState
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update

class ChatViewModel() {
    /**
     * 添加记忆失败处理
     */
    private suspend fun addMemoryErrorHandler(e: Throwable) {
        setLoading(false)
        // A null message becomes the text "null" here, unlike orEmpty() in the collectors.
        mutableEvents.send(ChatContract.ChatEffect.ChatEffectMessage(e.message.toString()))
    }

    private suspend fun addMemoryCollector(result: Result<Any?>) {
        if (result.isSuccess) {
            setLoading(false)
            // Increments the stored slot count as a string, e.g. "3" becomes "4". If aiInfo is
            // null, the assignment is skipped.
            mutableState.value.aiInfo?.memoryUsedSlot =
                ((mutableState.value.aiInfo?.memoryUsedSlot).toIntOrDefault() + 1).toString()
            val msg =
                AppApplication.getContext().getString(AppResIds.StringRes.chat_msg_memory_success)
            mutableEvents.send(ChatContract.ChatEffect.ChatEffectMessage(msg))
        }
        result.exceptionOrNull()?.let {
            setLoading(false)
            val msg = it.message.orEmpty()
            mutableEvents.send(ChatContract.ChatEffect.ChatEffectMessage(msg))
            // Only ApiException failures record an error code in state; other errors just show
            // their message.
            if (it is ApiException) {
                mutableState.update { state ->
                    state.copy(
                        errorCode = "1022",
                    )
                }
            }
        }
    }

    /**
     * 音频流播放完成回调
     */
    private suspend fun speechStreamCompletion(
        text: String?,
        message: ChatMessage.AudioAndTextMessage,
    ) {
        // "CANCEL" means playback was stopped on purpose, so no message is shown; a null text
        // shows the generic request error instead.
        if (text != "CANCEL") {
            val errorMsg = text ?: AppApplication.getContext()
                .getString(AppResIds.StringRes.toast_request_error)
            mutableEvents.send(ChatContract.ChatEffect.ChatEffectMessage(errorMsg))
        }
        // Runs on every path, so the audio state always reaches COMPLETED.
        updateAudioState(PlaybackState.COMPLETED, message)
    }

    /**
     * 处理回溯过程中的错误
     */
    private suspend fun backtrackErrorHandler(e: Throwable) {
        setLoading(false)
        mutableEvents.send(ChatContract.ChatEffect.ChatEffectMessage(e.message.toString()))
    }

    private suspend fun backtrackCollector(intent: ChatContract.ChatIntent.ChatAction, result: Result<Any?>) {
        if (result.isSuccess) {
            requestFollow(intent.message.id)
            setLoading(false)
        }
        result.exceptionOrNull()?.let {
            setLoading(false)
            mutableEvents.send(ChatContract.ChatEffect.ChatEffectMessage(it.message.orEmpty()))
        }
    }

    /**
     * 回溯到用户消息对应的AI回复
     */
    private suspend fun aiChatBacktrack(intent: ChatContract.ChatIntent.ChatAction) {
        // Cleared again by either the collector or the catch handler.
        setLoading(true)
        (repository.aiChatBacktrack(
            lifecycleOwner,
            conversationId,
            intent.message.msgId
        )
            .catch { e -> backtrackErrorHandler(e) }
            .collect { result -> backtrackCollector(intent, result) })
    }

    /**
     * 加载消息错误处理
     */
    private fun loadMessagesErrorHandler(e: Throwable) {
        mutableState.update { state ->
            state.copy(
                isLoading = false,
                error = e.message
            )
        }
    }


}
