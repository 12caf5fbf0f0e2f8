/*
 * A chat screen view model that keeps screen state in a StateFlow and sends one-off effects such
 * as toasts through a buffered channel. Each action launches a coroutine in viewModelScope,
 * collects a flow from the repository, and then updates the state or sends an effect. Pages
 * gathered by loadMoreMessages go into an in-memory list, which aiContinueChat later hands to the
 * repository, so it sees only messages loaded before the call. Audio clicks request synthesized
 * speech, download it to a local path and play that file.
 */
package com.peldavex.ai.chat

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldavex.ai.app.AppApplication
import com.peldavex.ai.chat.ChatContract.ChatEffect
import com.peldavex.ai.chat.ChatContract.ChatIntent
import com.peldavex.ai.chat.ChatContract.ChatUiState
import com.peldavex.ai.util.DownloadUtil
import app.storage.FileHelper
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.chat.message.ChatMessage
import app.resource.R
import audio.AudioPlayer

/**
 * 聊天页面状态机
 */
class ChatViewModel(private val lifecycleOwner: LifecycleOwner) : ViewModel() {
    
    /**
     * The repository is looked up from the application component on every access, not held in a
     * field.
     */
    private val repository: ChatRepository
        get() = AppApplication.appComponent().chatRepository
    
    /**
     * The shown code only appends to this list, so each collected page adds to what earlier loads
     * stored.
     */
    private val messageCache = mutableListOf<ChatMessage>()
    
    // 状态机核心
    private val mutableState = MutableStateFlow(ChatUiState())
    val state: StateFlow<ChatUiState> = mutableState
    
    // 一次性事件
    private val mutableEvents = Channel<ChatEffect>(Channel.BUFFERED)
    /**
     * With receiveAsFlow, each effect reaches a single collector, and the buffered channel lets
     * send return without waiting until the buffer fills.
     */
    val events: Flow<ChatEffect> = mutableEvents.receiveAsFlow()
    
    fun loadMoreMessages(conversationId: String) {
        viewModelScope.launch {
            // The loading flag is cleared only when a page is emitted, so if the flow emits
            // nothing the flag stays true.
            mutableState.update { it.copy(isLoadingMore = true) }
            repository.getMessagesWithPaging(lifecycleOwner, conversationId)
                .collect { pagingData ->
                    // 保存到缓存
                    messageCache.addAll(pagingData)
                    mutableState.update { it.copy(isLoadingMore = false) }
                }
        }
    }
    
    fun aiContinueChat() {
        viewModelScope.launch {
            // The whole cache is passed as it stands when this call runs.
            repository.getMoreMessages(messageCache)
                // 异常直接忽略
                .catch { }
                .collect { result -> handleAiContinueResult(result) }
        }
    }
    
    fun aiFollow(isFollowed: Int?) {
        viewModelScope.launch {
            // The current aiInfo value is read once, when the request starts.
            repository.follow(mutableState.value.aiInfo, isFollowed)
                .catch { e ->
                    showLoading(false)
                    mutableEvents.send(ChatEffect.ShowToast(e.message.toString()))
                }
                .collect { result ->
                    showLoading(false)
                    if (result.isSuccess) {
                        // isFollowed of 1 counts as already followed, so the state becomes 0 with
                        // no toast; 0 or null gives the success toast and sets the state to 1.
                        if (isFollowed != 1) {
                            val text = AppApplication.getContext().getString(R.string.tv_focus_success)
                            mutableEvents.send(ChatEffect.ShowToast(text))
                        }
                        // 关注状态取反
                        mutableState.update { state ->
                            state.copy(
                                aiInfo = state.aiInfo?.copy(isFollowed = if (isFollowed != 1) 1 else 0)
                            )
                        }
                    }
                    // A failed Result shows its error message; a successful one skips this.
                    result.exceptionOrNull()?.let { e ->
                        mutableEvents.send(ChatEffect.ShowToast(e.message.toString()))
                    }
                }
        }
    }
    
    private fun onAudioClicked(intent: ChatIntent.AudioClicked) {
        val message = intent.message
        viewModelScope.launch {
            repository.speechSynthesis(message)
                .catch { e ->
                    mutableEvents.send(ChatEffect.ShowToast(e.message.toString()))
                    // The message is cast to ChatMessage.Audio here, so the click is expected to
                    // come from an audio message.
                    onAudioFailed(message as ChatMessage.Audio)
                }
                .collect { result ->
                    val bean = result.getOrNull() ?: return@collect
                    val path = FileHelper.getAudioPath(bean.url)
                    DownloadUtil.download(bean.url, path, object : DownloadUtil.DownloadCallback {
                        override fun onSuccess(filePath: String?) {
                            // The check uses the path computed above, not the filePath reported by
                            // the callback.
                            if (!FileHelper.exists(path)) {
                                // The callback is not a suspend function, so a coroutine is
                                // launched to call the suspending send.
                                viewModelScope.launch {
                                    val text = AppApplication.getContext().getString(R.string.toast_file_corruption)
                                    mutableEvents.send(ChatEffect.ShowToast(text))
                                }
                            } else {
                                // A valid download is played from the file.
                                AudioPlayer.getInstance().play(path, null)
                            }
                        }
                        
                        override fun onFail(err: String?) {
                            viewModelScope.launch {
                                mutableEvents.send(ChatEffect.ShowToast(err.toString()))
                            }
                            onAudioFailed(message as ChatMessage.Audio)
                        }
                    })
                }
        }
    }
}
