/*
 * Drives a chat screen's state. Each operation launches a coroutine in the lifecycle owner's
 * scope, collects a repository flow, writes results into the shared MutableStateFlow, and reports
 * failures through the effect channel. A failure can arrive two ways: as a thrown exception caught
 * by catch, or as a failed Result inside collect. Both paths are handled. The loading flag is
 * raised before a request and cleared on both paths. An image stored by uploadImage is later read
 * by the send path, so the upload has to finish first for its URL to be attached.
 */
package com.peldavex.ai.chat

import android.graphics.Bitmap
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.chat.message.ChatMessage
import app.resource.R
import com.peldavex.ai.app.AppApplication
import com.peldavex.ai.extendedfunction.parseIntOrDefault
import com.peldavex.ai.extendedfunction.toMessageList
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.chat.model.MessageStatus

/**
 * State and events are passed in and shared with the caller, which observes the flow and receives
 * from the channel.
 */
class ChatViewModel(
    private val lifecycleOwner: LifecycleOwner,
    private val repository: ChatRepository,
    private val conversationId: String,
    private val state: MutableStateFlow<ChatContract.ChatUiState>,
    private val events: Channel<ChatContract.ChatEffect>
) {
    fun handleIntent(intent: ChatContract.ChatIntent) {
    }

    /**
     * update applies the copy atomically, so concurrent coroutines changing other fields are not
     * overwritten.
     */
    private suspend fun setLoadingState(isLoading: Boolean) {
        state.update { it.copy(isLoading = isLoading) }
    }

    //  3秒后状态改 try
    private suspend fun refreshLoadingState(isLoading: Boolean) {
        // Suspends the calling coroutine for 3 seconds. With true, the flag stays on for 3 seconds
        // and is then cleared whatever happened meanwhile.
        setLoadingState(isLoading)
        delay(3000)
        setLoadingState(false)
    }

    //  发送消息
    private fun aiRewriteFromServer(intent: ChatContract.ChatIntent.SendMessage) {
        // The coroutine is cancelled with the owner's lifecycle, which also stops collection.
        lifecycleOwner.lifecycleScope.launch {
            setLoadingState(true)
            val updateImageBean = state.value.image
            val msgTypeTemp = intent.msg.msgType
            // Types 0 and 3 are sent as 1, and every other type passes through. For example, 0
            // becomes 1 and 2 stays 2.
            val mainMsgTypeTemp = if (msgTypeTemp == 0 || msgTypeTemp == 3) 1 else msgTypeTemp
            // If there is no image or no login, empty strings are sent in place of the missing
            // values.
            repository.uploadMessage(
                msg = intent.msg.content,
                url = updateImageBean?.networkFrame?.fileUrl ?: "",
                aiId = intent.aiId,
                conversationId = conversationId,
                fileType = mainMsgTypeTemp,
                token = AppCache.getLoginInfo()?.token ?: "",
                fileName = updateImageBean?.fileName ?: "",
                contentType = updateImageBean?.contentType ?: ""
            ).catch { e ->
                setLoadingState(false)
                // toString turns a null message into the text "null", unlike the empty fallback
                // used for failed results.
                events.send(ChatContract.ChatEffect.ShowError(e.message.toString()))
            }.collect { result ->
                setLoadingState(false)
                // Only audio-and-text messages are rewritten from the response. For other types,
                // collecting only clears the loading flag.
                result.getOrNull()?.let { bean ->
                    val currentMsg = intent.msg
                    if (currentMsg is ChatMessage.AudioAndTextMessage) {
                        // A null remote text becomes an empty string, for both the shown and the
                        // original content.
                        val updatedMsgContent = currentMsg.copy(
                            audioTextContent = bean.remoteText() ?: "",
                            originalContent = bean.remoteText() ?: "",
                            videoStatus = bean.AudioAndTextContentUpdateStatus.parseIntOrDefault(),
                            parentId = bean.parentMsgId ?: ""
                        )
                        // 更新UI
                        state.update { current ->
                            val index = current.messages.indexOfFirst { it.id == currentMsg.id }
                            // If the message has left the list, for example after a refresh, the
                            // state is returned unchanged.
                            if (index >= 0) {
                                val updatedMessages = current.messages.toMutableList()
                                updatedMessages[index] = updatedMsgContent
                                current.copy(messages = toMessageList(updatedMessages))
                            } else {
                                current
                            }
                        }
                        // This suspends the collector for 3 seconds, so any later emission from
                        // the upload waits until then.
                        refreshLoadingState(true)
                    }
                }
                // A successful emission skips this, because exceptionOrNull is null.
                result.exceptionOrNull()?.let {
                    events.send(ChatContract.ChatEffect.ShowError(it.message ?: ""))
                }
            }

        }
    }

    //  AI改写（云端）
    private fun aiRewrite(intent: ChatContract.ChatIntent.SendMessage) {
        lifecycleOwner.lifecycleScope.launch {
            setLoadingState(true)
            // Success values are ignored. Only the loading flag and the errors are handled here.
            repository.aiRewrite(
                lifecycleOwner = lifecycleOwner,
                aiId = conversationId,
                msgId = intent.msg.id,
                description = intent.msg.content,
                ossFrameId = intent.ossFrameId
            ).catch { e ->
                setLoadingState(false)
                events.send(ChatContract.ChatEffect.ShowError(e.message.toString()))
            }.collect { result ->
                setLoadingState(false)
                result.exceptionOrNull()?.let {
                    events.send(ChatContract.ChatEffect.ShowError(it.message ?: ""))
                }
            }
        }
    }

    /**
     * 处理自动播放语音
     */
    fun autoPlayAudio(messageItem: ChatMessage) {
        lifecycleOwner.lifecycleScope.launch {
            // The 300 ms wait lets the new message reach the state list before the lookup.
            delay(300)
            if (messageItem is ChatMessage.AudioAndTextMessage) {
                // Only sent messages with a non-empty audio URL qualify.
                if (messageItem.audioUrl.isNotEmpty() && messageItem.status == MessageStatus.SENT) {
                    // 先找到目标消息的索引
                    val index = state.value.messages.indexOfFirst {
                        // If no message matches, index is -1 and is passed on as it is.
                        it.id == messageItem.id
                    }
                    // 使用索引播放
                    handleIntent(ChatContract.ChatIntent.PlayAudio(messageItem, index))
                }
            }
        }

    }

    private fun uploadImage(bitmap: Bitmap) {
        lifecycleOwner.lifecycleScope.launch {
            // The upload starts 100 ms after the call.
            delay(100)

            repository.updateImageServer(
                token = AppCache.getLoginInfo()?.token ?: "",
                bitmap = bitmap
            ).catch { e ->
                events.send(
                    ChatContract.ChatEffect.ShowError(
                        AppApplication.appContext.getString(R.string.chat_msg_file_failed, e.message)
                    )
                )
            }.collect { result ->
                result.getOrNull()?.let { bean ->
                    state.update {
                        // This replaces any earlier image, and the next send reads it from here.
                        it.copy(
                            image = bean,
                        )
                    }
                }
                result.exceptionOrNull()?.let {
                    events.send(ChatContract.ChatEffect.ShowError(it.message.toString()))
                }
            }
        }

    }

    private fun getAiInfo(ttsId: String) {
        lifecycleOwner.lifecycleScope.launch {
            repository.getAiInfo(ttsId)
                .catch { e ->
                    events.send(ChatContract.ChatEffect.ShowError(e.message.toString()))
                }.collect { result ->
                    result.getOrNull()?.let {
                        // The returned data is not stored. Success only shows a tip.
                        events.send(ChatContract.ChatEffect.ShowTips("更新AI信息成功"))
                    }
                    result.exceptionOrNull()?.let {
                        events.send(ChatContract.ChatEffect.ShowError(it.message.toString()))
                    }
                }
        }
    }
}
