/*
 * Backs the chat screen: it holds a ChatState in mutableState and sends one-off ChatEffect
 * messages through mutableEvents. Messages come from ChatRepository flows, and the collector
 * classes turn each emitted list into the new state. The conversationId field is shared by both
 * loaders and the backtrack path, and handleResetConversation replaces it before it reloads.
 * Reset, model switch and backtrack run in viewModelScope; each raises or clears a busy flag
 * around its suspending calls.
 */
package com.peldavex.ai.chat

import android.app.Application
import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import androidx.media3.common.util.UnstableApi
import com.peldavex.ai.app.AppApplication
import com.peldavex.ai.chat.ChatContract.ChatAction
import com.peldavex.ai.chat.ChatContract.ChatEffect
import com.peldavex.ai.chat.ChatContract.ChatState
import com.peldavex.ai.extendedfunction.markLatestSentAudio
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.chat.message.ChatMessage
import app.resource.R
import app.chat.model.MessageStatus

/**
 * Only lifecycleOwner and repository are kept as properties; lifecycleOwner is passed to the
 * paging call, and repository supplies every message flow and the backtrack request.
 */
class ChatViewModel(
    application: Application,
    initChatId: String,
    initChatName: String,
    initChatModel: String,
    initThinkingEnabled: Boolean,
    initBottomSheetType: BottomSheetType?,
    initIsBottomSheetVisible: Boolean,
    initPendingTextMessage: ChatMessage?,
    initPendingFileUri: Uri?,
    private val lifecycleOwner: LifecycleOwner,
    private val repository: ChatRepository,
    nearBottomThreshold: Int? = null,
) : MviViewModel<ChatState, ChatEffect, ChatIntent>(ChatState()) {

    /**
     * Kept so the backtrack path can read localized error strings when no conversation id can be
     * resolved.
     */
    private val application: Application = application

    /**
     * Starts as initChatId; handleResetConversation overwrites it synchronously, before its
     * coroutine starts, so a later call to the no-argument loadMessages reads the new id.
     */
    private var conversationId: String = initChatId

    /**
     * Fetched once per view model; the paged loader stops it on every emitted list.
     */
    private val audioManager = DependencyFacade.getAudioManager(application)

    /**
     * 加载当前对话的消息列表，并标记最新发送的音频消息
     * 如果在加载过程中发生错误，则记录错误信息并更新 UI 状态
     */
    private suspend fun loadMessages() {
        // isLoading is cleared by the collector on its first emission or by catch on an upstream
        // error, so an empty flow that completes at once leaves it true.
        mutableState.update {
            it.copy(
                isLoading = true
            )
        }
        // collect suspends for as long as the flow emits, and each emission replaces the whole
        // message list; catch only intercepts upstream errors, and the list already shown is kept.
        repository.observeMessages(conversationId)
            .catch { error ->
                mutableState.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = error.message
                    )
                }
            }
            .collect(InitialMessagesCollector())
    }

    /**
     * 按指定对话 ID 加载消息。
     *
     * 先重置仓库中该对话的状态，再使用分页方式加载消息；
     * 加载出错时记录错误信息并更新 UI 状态。
     */
    private suspend fun loadMessages(conversationId: String) {
        mutableState.update {
            it.copy(
                isLoading = true
            )
        }
        // Called before the paging flow is built, so paging starts only after this reset call
        // returns.
        repository.resetConversation(conversationId)
        repository.getMessagesWithPaging(lifecycleOwner, conversationId = conversationId)
            .catch { error ->
                mutableState.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = error.message
                    )
                }
            }
            .collect(LoadMessagesCollector())
    }

    /**
     * 收集消息流，过滤掉待处理的音频消息并更新相关状态
     */
    inner class LoadMessagesCollector : FlowCollector<List<ChatMessage>> {
        /**
         * Receives the full list on each emission, not a delta.
         */
        override suspend fun emit(value: List<ChatMessage>) {
            filterPendingMessages(value)
        }

        /**
         * 过滤消息列表中待处理的音频消息
         *
         * 该函数通过更新状态来过滤掉所有待处理的音频消息，并停止音频播放
         *
         * @param messages 待过滤的消息列表
         */
        private suspend fun filterPendingMessages(messages: List<ChatMessage>) {
            // Only messages that are both PENDING and AudioAndTextMessage are dropped: [sent audio
            // A, pending audio B, pending text C] becomes [A, C] before the latest sent audio is
            // marked; isRefreshing is also cleared here.
            mutableState.update {
                it.copy(
                    messages = (
                        messages.filterNot { message -> message.status == MessageStatus.PENDING && message is ChatMessage.AudioAndTextMessage }
                    ).markLatestSentAudio(),
                    isLoading = false,
                    isRefreshing = false
                )
            }
            // Runs after every emission, so any new page or update stops current playback.
            audioManager.stop()
        }
    }

    /**
     * 收集消息流，更新状态并标记最新发送的音频消息
     */
    inner class InitialMessagesCollector : FlowCollector<List<ChatMessage>> {
        override suspend fun emit(value: List<ChatMessage>) {
            updateMessages(value)
        }

        /**
         * 更新消息列表并标记最新的音频消息
         * 此方法将传入的消息列表更新到状态中，并标记最新的发送音频消息，同时结束加载状态
         *
         * @param messages 新的消息列表
         */
        private suspend fun updateMessages(messages: List<ChatMessage>) {
            // Unlike the paged collector, nothing is filtered and isRefreshing is left as it was.
            mutableState.update {
                it.copy(
                    messages = messages.markLatestSentAudio(),
                    isLoading = false
                )
            }
        }
    }

    /**
     * 底部弹窗为间接输入类型时，标记间接输入处于激活状态。
     */
    private fun handleInputIntent() {
        // Only sets the flag to true; nothing in this method clears it.
        if (state.value.bottomSheetType == BottomSheetType.INDIRECT_INPUT) {
            mutableState.update { it.copy(isIndirectInputActive = true) }
        }
    }

    /**
     * 处理会话重置事件的 Intent。
     *
     * 更新当前对话 ID，同步会话状态后重置对话并重新加载消息，期间标记为模型切换中。
     */
    private fun handleResetConversation(conversationId: String, enableDeepThinking: Boolean) {
        this.conversationId = conversationId
        viewModelScope.launch {
            mutableState.update { it.copy(isModelSwitching = true) }
            // The snapshot is taken after isModelSwitching is set; a blank currentConversationId
            // is passed as null.
            val preservedState = state.value
            CHAT_CLIENT.updateSessionState(
                chatIsLoading = preservedState.isLoading,
                messages = preservedState.messages,
                token = preservedState.token,
                currentConversationId = preservedState.currentConversationId.takeIf { it.isNotBlank() },
            )
            CHAT_CLIENT.resetConversation(
                conversationId = conversationId,
                enableDeepThinking = enableDeepThinking
            )
            // loadMessages suspends until the paging flow completes or fails, so isModelSwitching
            // is cleared only after that.
            loadMessages(conversationId)
            mutableState.update { it.copy(isModelSwitching = false) }
        }
    }

    /**
     * 处理模型切换事件的 Intent。
     *
     * 切换聊天客户端使用的模型，期间标记为模型切换中。
     */
    private fun handleSwitchModel(newModel: String) {
        viewModelScope.launch {
            mutableState.update { it.copy(isModelSwitching = true) }
            // The busy flag stays true until switchModelClient returns.
            CHAT_CLIENT.switchModelClient(newModel)
            mutableState.update { it.copy(isModelSwitching = false) }
        }
    }

    /**
     * 处理键盘展开状态变化的 Intent。
     *
     * [threshold] 为 null（未传入）时保持原值不变。
     * 当键盘从展开到收起（innerHeightDp 不再超过阈值），且未停留在最新消息时，标记需要滚动到最新消息。
     */
    private fun handleKeyboardLayoutChanged(innerHeightDp: Float, threshold: Float?) {
        // The new threshold is stored even if the method then returns early for a bottom sheet or
        // indirect input.
        if (threshold != null) {
            mutableState.update { it.copy(keyboardOpenThresholdDp = threshold) }
        }
        // 底部弹窗可见时不做键盘回弹滚动（键盘区域本就无消息内容）
        if (state.value.isBottomSheetVisible) return
        // 间接输入时不滚动，确保键盘收起时选项不被顶出
        if (state.value.isIndirectInputActive) return
        viewModelScope.launch {
            val actualThreshold = threshold ?: state.value.keyboardOpenThresholdDp
            // A non-positive threshold or height, for example 0 before any layout has been
            // measured, skips the check.
            if (actualThreshold <= 0f || innerHeightDp <= 0f) return@launch
            // isKeyboardOpen is only read here; with threshold 200, a previously open keyboard and
            // innerHeightDp 150, nowOpen is false, so the scroll flag may be set, while 250 would
            // leave it unset.
            val wasOpen = state.value.isKeyboardOpen
            val nowOpen = innerHeightDp > actualThreshold
            if (wasOpen && !nowOpen) {
                val messages = state.value.messages
                if (messages.isNotEmpty() && !state.value.isScrolledToLatestMessage) {
                    // Only ever set to true here; clearing it is left to whoever consumes it.
                    mutableState.update { it.copy(pendingScrollToLatest = true) }
                }
            }
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    // 内部处理逻辑
    // ────────────────────────────────────────────────────────────────────────

    /**
     * 处理回退到指定消息的请求。
     *
     * 发送 backtrack 请求，成功时仅保留目标消息及其之前的消息，
     * 并显示成功提示；失败时显示错误信息。结束后在主线程中止聊天客户端的请求。
     *
     * @param action 包含目标回退消息的聊天动作
     */
    @OptIn(UnstableApi::class)
    private suspend fun aiChatBacktrackFromServer(action: ChatAction.Backtrack) {
        // With no conversation id the method returns before the try block, so abort is not called
        // on this path.
        val conversationId = resolveCurrentConversationId() ?: run {
            mutableEvents.send(
                ChatEffect.ShowMessage(application.getString(R.string.chat_conversation_id_missing_error))
            )
            setLoadingState(false)
            return
        }
        // The finally block aborts the chat client whether the flow succeeds, fails or is
        // cancelled.
        try {
            repository.executeBacktrack(
                messageId = action.message.msgId,
                conversationId = conversationId
            )
                .catch { error ->
                    setLoadingState(false)
                    // toString turns a null error message into the text "null".
                    mutableEvents.send(
                        ChatEffect.ShowMessage(error.message.toString())
                    )
                }
                .collect(BacktrackCollector(action))
        } finally {
            // Main.immediate runs the abort in place when the caller is already on the main
            // thread.
            withContext(Dispatchers.Main.immediate) {
                CHAT_CLIENT.abort()
            }
        }
    }

    /**
     * 处理回退请求结果的处理器。
     *
     * 成功：找到目标消息索引，截断其后的消息，更新回退状态并显示成功信息；
     * 失败：切回空闲状态并显示错误信息。
     */
    inner class BacktrackCollector(val action: ChatAction.Backtrack) : FlowCollector<Result<Any>> {
        /**
         * Each emitted Result is handled separately; success trims the messages and shows a
         * success effect, failure shows the exception text or an empty string.
         */
        override suspend fun emit(value: Result<Any>) {
            value.fold(
                onSuccess = {
                    mutableState.update {
                        it.copy(
                            messages = (
                                it.messages.let { messages ->
                                    // 仅保留目标消息及其之前的消息
                                    val targetIndex = messages.indexOfFirst { message -> message.msgId == action.message.msgId }
                                    // For [m1, m2, m3, m4] with target m2 at index 1, take(2)
                                    // keeps [m1, m2]; if the target is missing the list is
                                    // unchanged, but the success message is still sent.
                                    if (targetIndex >= 0) messages.take(targetIndex + 1) else messages
                                }
                            ).markLatestSentAudio()
                        )
                    }
                    setBacktrackState(true)
                    mutableEvents.send(
                        ChatEffect.ShowMessage(
                            AppApplication.instance.getString(R.string.chat_msg_backtrack_success)
                        )
                    )
                    setLoadingState(false)
                },
                onFailure = { exception ->
                    setLoadingState(false)
                    mutableEvents.send(
                        ChatEffect.ShowMessage(exception.message ?: "")
                    )
                }
            )
        }
    }

}
