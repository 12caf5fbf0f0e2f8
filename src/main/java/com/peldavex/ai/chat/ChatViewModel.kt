/*
 * Runs one chat conversation screen: UI intents enter through handleIntent, each handler launches
 * a coroutine in viewModelScope, collects a repository Flow and folds the results into one
 * MutableStateFlow of ChatUiState. One-off effects (toasts, the waiting dialog, scroll requests)
 * go out through a Channel. Message-list changes pass through MessageMapper.normalizeMessages
 * before they are published. Voice playback takes one of two routes: a new AudioPlayerController
 * per call, or a streamed speech synthesis API feeding the shared AudioManager. On both routes,
 * loading and playing flags are written back onto the matching message by id. A debouncer that
 * each loaded page triggers runs auto-play of the latest audio message.
 */
package com.peldavex.ai.chat

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldavex.ai.app.AppApplication
import com.peldavex.ai.chat.ChatContract.ChatEffect
import com.peldavex.ai.chat.ChatContract.ChatIntent
import com.peldavex.ai.chat.ChatContract.ChatUiState
import com.peldavex.ai.extendedfunction.MessageMapper
import com.peldavex.ai.extendedfunction.toIntOrDefault
import com.peldavex.ai.http.api.AiReSayApi
import app.resource.AppResIds
import kotlinx.coroutines.flow.FlowCollector
import com.peldavex.ai.http.api.AiInfoApi
import com.peldavex.ai.sse.SEEException
import com.peldavex.ai.sse.api.MiniMaxSpeechSynthesisStreamApi
import com.peldavex.ai.state.StateManager
import com.peldavex.ai.util.audio.streaming.AudioManager
import com.peldavex.ai.util.audio.streaming.PlaybackState
import com.peldavex.ai.util.audio.streaming.beta2.AudioPlayerController
import com.peldavex.ai.util.audio.streaming.beta2.PlayerState
import com.peldavex.ai.util.trigger.Debouncer
import app.core.ActivityStack
import entity.ChatMessageEntity
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.chat.message.ChatMessage
import app.chat.message.ChatMessage.AudioAndTextMessage
import app.chat.message.ChatMessage.ImageAndTextMessage
import app.chat.message.ChatMessage.ImageMessage
import app.chat.message.ChatMessage.TextMessage
import exception.ChatFreeNumException
import message.MessageCache
import app.chat.model.MessageStatus
import app.chat.model.MessageType
import network.ApiException
import audio.AudioPlayer
import app.resource.R
import app.settings.SaveDataHelper

/**
 * The lifecycleOwner is handed to most repository and speech calls, and conversationId scopes
 * every repository operation, sound key and streaming client this ViewModel creates.
 */
class ChatViewModel(
    internal val lifecycleOwner: LifecycleOwner,
    internal val repository: ChatRepository,
    internal val conversationId: String
) : ViewModel() {

    /**
     * Single source of screen state; every handler changes it through update, so concurrent
     * coroutines each apply their change to the latest value.
     */
    internal val mutableState = MutableStateFlow(ChatUiState())
    val state: StateFlow<ChatUiState> = mutableState

    /**
     * Channel() without a capacity is a rendezvous channel, so each send suspends until the UI
     * collects it, and receiveAsFlow hands every effect to just one collector.
     */
    internal val mutableEvents = Channel<ChatEffect>()
    val events: Flow<ChatEffect> = mutableEvents.receiveAsFlow()

    /**
     * Supplies the streaming clients used by sendUserMessage and aiContinueChat via obtainClient.
     */
    internal val messageCache = MessageCache()
    private val debouncer = Debouncer(this)

    /**
     * Requests the conversation as soon as the ViewModel exists and sets the debouncer's action to
     * auto-play, which every collected page of loadMessagesFromServer triggers.
     */
    init {
        handleIntent(ChatIntent.ReloadMessages)
        debouncer.setAction { toAuToPlayAudio() }
    }

    /**
     * Speech synthesis APIs kept alive per sound key, so a key built from the same text, voice
     * ids, message and conversation maps to the same entry.
     */
    internal val speechApis = mutableMapOf<String, MiniMaxSpeechSynthesisStreamApi>()
    /**
     * The AudioManager instance is obtained once, with the activity on top of the stack when the
     * ViewModel is built.
     */
    internal val audioManager = AudioManager.getInstance(ActivityStack.getInstance().getTopActivity())
    /**
     * The message each sound key was created for, registered alongside speechApis in sendMessage.
     */
    internal val pendingMessages = mutableMapOf<String, AudioAndTextMessage>()
    /**
     * Last playback state recorded by applyAudioState; it starts as COMPLETED, meaning nothing is
     * playing.
     */
    internal var audioState = PlaybackState.COMPLETED

    /**
     * Routes every UI intent to its handler. Init and GetAiInfo share the same handler, and Retry
     * runs RetryMessageCoroutine as the coroutine body.
     */
    fun handleIntent(intent: ChatIntent) {
        when (intent) {
            is ChatIntent.Init -> getAiInfo()
            is ChatIntent.ReloadMessages -> reloadMessages()
            is ChatIntent.DeleteAll -> deleteAllMessages()
            is ChatIntent.GetAiInfo -> getAiInfo()
            is ChatIntent.AiFollow -> aiFollow()
            is ChatIntent.UploadImage -> uploadImage(intent)
            is ChatIntent.AddMemory -> addMemory(intent)
            is ChatIntent.Inspiration -> aiReplyForecast()
            is ChatIntent.DeleteMessage -> deleteMessage(intent)
            is ChatIntent.Retract -> retractMessage(intent)
            is ChatIntent.ChatAction -> backtrack(intent)
            is ChatIntent.SendMessage -> sendUserMessage(intent)
            is ChatIntent.Rewrite -> aiRewrite(intent)
            is ChatIntent.ReSay -> reSay(intent)
            is ChatIntent.Restart -> restart()
            is ChatIntent.ContinueChat -> aiContinueChat()
            is ChatIntent.SendText -> sendMessage(intent)
            is ChatIntent.PlayAudio -> playAudio(intent)
            is ChatIntent.Retry -> viewModelScope.launch(block = RetryMessageCoroutine(intent, this))
            is ChatIntent.StopGeneration -> stopAllAudio()
            is ChatIntent.Extra -> handleExtraIntent(intent)
            else -> launchIntent(intent)
        }
    }

    private fun reloadMessages() {
        loadMessages(conversationId)
    }

    fun loadMessages(conversationId: String) {
        loadMessagesFromServer(conversationId)
    }

    /**
     * Starts a loading spinner, then replaces the whole list with each page the repository emits;
     * a failure ends the spinner and exposes the throwable's message.
     */
    fun loadMessagesFromServer(conversationId: String) {
        viewModelScope.launch {
            mutableState.update { it.copy(isLoading = true) }
            // The local page comes first, then the page after the server sync.
            repository.getMessagesWithPaging(lifecycleOwner, conversationId)
                .catch { throwable ->
                    mutableState.update { it.copy(isLoading = false, errorMessage = throwable.message) }
                }
                .collect { page ->
                    mutableState.update {
                        // Each page replaces the list rather than merging, and scrollToBottom
                        // stays false for loads.
                        it.copy(
                            messages = MessageMapper.normalizeMessages(page),
                            isLoading = false,
                            isLoadSuccess = true,
                            scrollToBottom = false
                        )
                    }
                    // Each page restarts the debouncer, so auto-play follows the final page rather
                    // than every intermediate one.
                    debouncer.trigger()
                }
        }
    }

    fun loadMoreMessages(conversationId: String) {
        // Paging is anchored on the oldest shown message, which is the first in the list; an empty
        // list loads nothing.
        val first = state.value.messages.firstOrNull() ?: return
        loadMoreMessagesFromServer(conversationId, first.msgId)
    }

    fun loadMoreMessagesFromServer(conversationId: String, lastMessageId: String?) {
        if (lastMessageId == null) return
        viewModelScope.launch {
            mutableState.update { it.copy(isLoadingMore = true) }
            // The repository keeps the paging cursor of the conversation; lastMessageId only says
            // that there is something to page from.
            repository.loadMoreMessages(lifecycleOwner, conversationId)
                .catch { throwable ->
                    mutableState.update { it.copy(isLoadingMore = false, errorMessage = throwable.message) }
                }
                .collect { older ->
                    mutableState.update { current ->
                        val merged = (older + current.messages).distinctBy { it.id }
                        current.copy(
                            messages = MessageMapper.normalizeMessages(merged),
                            isLoadingMore = false,
                            hasMore = older.isNotEmpty(),
                            scrollToBottom = false
                        )
                    }
                    // Sends ScrollToBottom(false) so the screen keeps its position after items are
                    // added on top.
                    setLoadingVisible(false)
                }
            // Nothing older: the pull-up ends.
            mutableState.update { it.copy(isLoadingMore = false) }
        }
    }

    /**
     * With audioPlayModel "1" the message is played through AudioPlayerController; otherwise
     * speech is synthesized as a stream and fed to the AudioManager.
     */
    private fun sendMessage(intent: ChatIntent.SendText) {
        if (SaveDataHelper.HostPrefs.audioPlayModel == "1") {
            startAudioStream(intent)
            return
        }
        viewModelScope.launch {
            // Only audio-and-text messages have a voice; any other message type is ignored here.
            val message = intent.message as? AudioAndTextMessage ?: return@launch
            val aiInfo = mutableState.value.aiInfo
            // Nullable parts are concatenated as "null". For example, text "Hi", timbre "t1", no
            // mix timbre, message "m5" and conversation "c9" give "Hit1nullm5c9".
            val soundKey = message.readText + aiInfo?.timbre_id + aiInfo?.mix_timbre_id + message.id + conversationId
            pendingMessages[soundKey] = message
            // The API is stored in the map, which keeps it referenced while its stream delivers
            // chunks.
            speechApis[soundKey] = createSpeechSynthesisApi(
                message.readText,
                aiInfo?.timbre_id,
                aiInfo?.mix_timbre_id,
                audioManager,
                message,
                soundKey
            )
        }
    }

    private fun sendMessageToServer(intent: ChatIntent.SendText) {
        viewModelScope.launch {
            startAudioStream(intent)
        }
    }

    private fun addMemory(intent: ChatIntent.AddMemory) {
        viewModelScope.launch {
            setPendingVisible(true)
            // The pending indicator is hidden on the result or on an error.
            repository.addMemory(lifecycleOwner, conversationId, intent.message.content)
                .catch { e -> addMemoryErrorHandler(e) }
                .collect { result -> addMemoryCollector(result) }
        }
    }

    private fun startAudioStream(intent: ChatIntent.SendText) {
        val message = intent.message
        // A message that is already loading its sound is skipped, so repeated taps while it
        // buffers do not build a second controller.
        if (message !is AudioAndTextMessage || message.isLoadingSound) return
        val text = message.readText
        val aiInfo = mutableState.value.aiInfo
        // The sound key identifies the synthesized audio for this text, voice and message
        val soundKey = text + aiInfo?.timbre_id + aiInfo?.mix_timbre_id + message.id + conversationId
        // Each call builds a new controller. Every state change writes the message captured here
        // back into the list with its flags: loading while buffering, playing once the player
        // reports Stopped (its start) or Playing, neither otherwise. Completed names the message
        // whose voice ended.
        AudioPlayerController(
            context = ActivityStack.getInstance().getTopActivity() ?: AppApplication.getContext(),
            scope = viewModelScope,
            message = message,
            bean = mutableState.value.aiInfo,
            soundKey = soundKey,
            lifecycleOwner = lifecycleOwner,
            onPlaybackStateChanged = { state: PlayerState ->
                val target = (state as? PlayerState.Completed)?.message ?: message
                val playing = state == PlayerState.Stopped || state == PlayerState.Playing
                viewModelScope.launch { updateAudioView(target.copy(isLoadingSound = state == PlayerState.Buffering, isPlaying = playing)) }
            }
        ).play()
    }

    private fun backtrack(intent: ChatIntent.ChatAction) {
        aiChatBacktrackFromServer(intent)
    }

    private fun aiChatBacktrackFromServer(intent: ChatIntent.ChatAction) {
        // The server takes msgId while local deletion uses id. Local messages are cut only after
        // the server call succeeds.
        viewModelScope.launch { aiChatBacktrack(intent) }
    }

    /**
     * Only the loading flag is cleared; isPlaying keeps whatever value the message had.
     */
    private fun resetAudioMessageState(message: AudioAndTextMessage) {
        updateAudioView(message.copy(isLoadingSound = false))
    }

    private fun deleteMessage(intent: ChatIntent.DeleteMessage) {
        // Deletes only this one message, matched by its local id, and does not touch the messages
        // after it.
        deleteMessageById(intent.message.id)
    }

    /**
     * Writes the earlier version back to the repository, then replaces it in the list by id or
     * appends it if it has disappeared, scrolling to the end.
     */
    private suspend fun restoreMessageItem(oldMessageItem: ChatMessage) {
        repository.updateMessages(conversationId, oldMessageItem)
        mutableState.update { current ->
            val index = current.messages.indexOfFirst { it.id == oldMessageItem.id }
            val list = if (index >= 0) {
                current.messages.toMutableList().also { it[index] = oldMessageItem }
            } else {
                current.messages + oldMessageItem
            }
            current.copy(messages = MessageMapper.normalizeMessages(list), scrollToBottom = true)
        }
    }

    private fun retractMessage(intent: ChatIntent.Retract) {
        aiChatRetractFromServer(intent)
    }

    private fun handleExtraIntent(intent: ChatIntent.Extra) {
        viewModelScope.launch { }
    }

    private fun aiChatRetractFromServer(intent: ChatIntent.Retract) {
        viewModelScope.launch {
            setPendingVisible(true)
            // The server is addressed with msgId. On success the message and everything after it
            // are removed locally; on failure only the dialog is hidden.
            repository.aiChatRetract(lifecycleOwner, conversationId, intent.message.msgId)
                .catch { setPendingVisible(false) }
                .collect {
                    setPendingVisible(false)
                    deleteMessagesFrom(intent.message.id)
                }
        }
    }

    /**
     * true after the list changed at its end (new or removed messages): the screen scrolls to the
     * latest message; false after older messages were added on top.
     */
    internal suspend fun setLoadingVisible(visible: Boolean) {
        // Suspends until the UI collects the effect, because the channel has no buffer.
        mutableEvents.send(ChatEffect.ScrollToBottom(visible))
    }

    private fun launchIntent(intent: ChatIntent) {
        viewModelScope.launch { }
    }

    private fun aiContinueChat() {
        viewModelScope.launch {
            val draft = ChatMessageEntity(
                conversationId = conversationId,
                type = MessageType.AUDIO_AND_TEXT,
                timestamp = System.currentTimeMillis(),
                status = MessageStatus.PENDING
            )
            // Starts from a PENDING draft stamped with the current time. Errors are handled like
            // any failed message result.
            repository.aiContinueChat(draft, conversationId, messageCache.obtainClient(lifecycleOwner, conversationId))
                .catch { e -> changeMessageCollect(Result.failure(e)) }
                .collect { result -> changeMessageCollect(result) }
        }
    }

    /**
     * Shows or hides the waiting dialog.
     */
    internal suspend fun setPendingVisible(visible: Boolean) {
        mutableEvents.send(ChatEffect.Loading(visible))
    }

    private fun aiFollow() {
        viewModelScope.launch {
            setPendingVisible(true)
            // The request carries the current state: 1 (followed) unfollows, anything else follows.
            val isFollow = mutableState.value.aiInfo?.is_follow
            // The pre-request value is captured so the local toggle below matches what was sent
            // even if aiInfo changes meanwhile.
            repository.aiFollow(lifecycleOwner, conversationId, isFollow)
                .catch { setPendingVisible(false) }
                .collect { result ->
                    setPendingVisible(false)
                    result.onSuccess {
                        mutableState.update {
                            // Toggled only after success. For example, is_follow 1 becomes 0,
                            // while 0 or null becomes 1.
                            it.copy(aiInfo = it.aiInfo?.copy(is_follow = if (isFollow == 1) 0 else 1))
                        }
                    }.onFailure { e -> mutableEvents.send(ChatEffect.ChatEffectMessage(e.message.toString())) }
                }
        }
    }

    private fun downloadAudioFile(soundKey: String, i: Int, message: AudioAndTextMessage) {
        AudioPlayer.instance.play(soundKey) { _ ->
            updateAudioView(message)
        }
    }

    private fun aiReSay(intent: ChatIntent.ReSay) {
        viewModelScope.launch {
            // Scrolls to the end before the request, so the reply being re-said stays in view.
            setLoadingVisible(true)
            repository.aiReSay(lifecycleOwner, conversationId, intent.message.msgId)
                .catch { error -> mutableEvents.send(ChatEffect.ChatEffectMessage(error.message.toString())) }
                .collect(AiReSayCollector(intent.message))
        }
    }

    fun toAuToPlayAudio() {
        viewModelScope.launch {
            // Auto-play waits for both messages and aiInfo, since the voice ids for synthesis come
            // from aiInfo.
            if (mutableState.value.messages.isEmpty() || mutableState.value.aiInfo == null) return@launch
            // Waits 300 ms before picking the candidate, so it is read from the list as it stands
            // after that pause.
            delay(300)
            val candidate = MessageMapper.findLastAudioMessage(mutableState.value.messages)
            if (candidate != null) {
                // autoPlayMessage still checks the user's settings, so finding a candidate does
                // not guarantee playback.
                autoPlayMessage(candidate)
            }
        }
    }

    private fun reSay(intent: ChatIntent.ReSay) {
        reSayFromServer(intent)
    }

    /**
     * Replaces a message by id without scrolling. If the message is no longer in the list, for
     * example after deletion, a late playback callback leaves the state untouched. It launches its
     * own coroutine so non-suspending player callbacks can call it.
     */
    private fun updateAudioView(message: AudioAndTextMessage) {
        viewModelScope.launch {
            mutableState.update { current ->
                val index = current.messages.indexOfFirst { it.id == message.id }
                if (index >= 0) {
                    val list = current.messages.toMutableList()
                    list[index] = message
                    current.copy(messages = MessageMapper.normalizeMessages(list), scrollToBottom = false)
                } else {
                    current
                }
            }
        }
    }

    private fun reSayFromServer(intent: ChatIntent.ReSay) {
        viewModelScope.launch {
            aiReSay(intent)
        }
    }

    /**
     * Switches the list into (true) or out of multi-select mode.
     */
    fun updateMessage(isMultiSelectMode: Boolean) {
        // Every message gets the same flag through withMultiSelect; types that function does not
        // list are left as they are.
        viewModelScope.launch {
            mutableState.update { current ->
                current.copy(messages = current.messages.map { it.withMultiSelect(isMultiSelectMode) })
            }
        }
    }

    private fun aiReplyForecast() {
        viewModelScope.launch {
            repository.aiReplyForecast(lifecycleOwner, conversationId)
                .catch(AiReplyForecastErrorHandler(this@ChatViewModel))
                .collect(AiReplyForecastCollector(this@ChatViewModel))
        }
    }

    /**
     * Records the state, then sets the two flags: LOADING gives loading without playing, PLAYING
     * gives playing without loading, and COMPLETED clears both. Any other state only updates
     * audioState.
     */
    internal fun applyAudioState(state: PlaybackState, message: AudioAndTextMessage) {
        audioState = state
        if (state == PlaybackState.LOADING) {
            updateAudioView(message.copy(isLoadingSound = true, isPlaying = false))
        } else if (state == PlaybackState.PLAYING) {
            updateAudioView(message.copy(isLoadingSound = false, isPlaying = true))
        } else if (state == PlaybackState.COMPLETED) {
            updateAudioView(message.copy(isLoadingSound = false, isPlaying = false))
        }
    }

    private fun restart() {
        aiRestartFromServer()
    }

    private fun uploadImage(intent: ChatIntent.UploadImage) {
        viewModelScope.launch {
            // Only failures are surfaced, as toasts; a successful upload result changes no state
            // in this method.
            repository.uploadImage(lifecycleOwner, intent.file)
                .catch { error -> mutableEvents.send(ChatEffect.ChatEffectMessage(error.message.toString())) }
                .collect { result ->
                    result.exceptionOrNull()?.let { mutableEvents.send(ChatEffect.ChatEffectMessage(it.message.toString())) }
                }
        }
    }

    private fun aiRestartFromServer() {
        viewModelScope.launch {
            setPendingVisible(true)
            repository.aiRestart(lifecycleOwner, conversationId)
                .catch { setPendingVisible(false) }
                .collect { result ->
                    setPendingVisible(false)
                    // After a successful restart the whole conversation is reloaded from the
                    // repository, replacing the list.
                    result.onSuccess { reloadMessages() }
                        .onFailure { e -> mutableEvents.send(ChatEffect.ChatEffectMessage(e.message.toString())) }
                }
        }
    }

    private fun aiRewrite(intent: ChatIntent.Rewrite) {
        aiRewriteFromServer(intent)
    }

    private fun aiRewriteFromServer(intent: ChatIntent.Rewrite) {
        viewModelScope.launch {
            setPendingVisible(true)
            // Sends both the local id and the server msgId together with the replacement text.
            repository.aiRewrite(
                lifecycleOwner,
                conversationId,
                intent.message.id,
                intent.message.msgId,
                intent.text
            )
                .catch { e ->
                    setPendingVisible(false)
                    // Passing the original message means a failed rewrite shows a toast and
                    // restores the message as it was.
                    changeMessageCollect(Result.failure(e), intent.message)
                }
                .collect { result ->
                    setPendingVisible(false)
                    changeMessageCollect(result, intent.message)
                }
        }
    }

    /**
     * Stops both players, the AudioPlayer singleton and the AudioManager, so neither route keeps
     * sounding.
     */
    fun stopAllAudio() {
        AudioPlayer.instance.stop()
        audioManager.stopAll()
    }

    private fun autoPlayMessage(message: ChatMessage) {
        // Auto-play needs the auto-voice service and the user's setting. Explicit SendText
        // intents bypass this check.
        if (!SaveDataHelper.isAutoPlayAndVoice()) return
        viewModelScope.launch {
            // Goes through sendMessage, so audioPlayModel still decides between the controller and
            // the synthesis stream.
            sendMessage(ChatIntent.SendText(message))
        }
    }

    private suspend fun onMessageUpdated(message: ChatMessage) {
        StateManager.refresh()
        if (message is AudioAndTextMessage) {
            // isStreaming is true only while the message is PENDING or STREAMING; any other
            // status, such as SENT, ends it.
            if (message.status != MessageStatus.PENDING && message.status != MessageStatus.STREAMING) {
                mutableState.update { it.copy(isStreaming = false) }
            } else {
                mutableState.update { it.copy(isStreaming = true) }
            }
            // A reply is spoken once, when it is complete; partial updates while it streams are not.
            if (message.status == MessageStatus.SENT) autoPlayMessage(message)
        }
    }

    /**
     * Merges one message result into the list or handles its failure. oldMessageItem is the
     * version to restore on failure; it is null for newly sent or continued messages.
     */
    internal suspend fun changeMessageCollect(result: Result<ChatMessage>, oldMessageItem: ChatMessage? = null) {
        result.onSuccess { messageItem ->
            mutableState.update { current ->
                val index = current.messages.indexOfFirst { it.id == messageItem.id }
                // Upsert by id. For example, a streaming update for "ai_5" replaces the entry with
                // that id in place, while an unknown id is appended at the end.
                val list = if (index >= 0) {
                    current.messages.toMutableList().also { it[index] = messageItem }
                } else {
                    current.messages + messageItem
                }
                current.copy(messages = MessageMapper.normalizeMessages(list), scrollToBottom = true)
            }
            setLoadingVisible(true)
            onMessageUpdated(messageItem)
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            // A failed stream has ended; sending is possible again.
            mutableState.update { it.copy(isStreaming = false) }
            // The exception's message is stored as errorCode and its chatModelId as freeNum.
            if (error is ChatFreeNumException) {
                // The reply arrived; the screen offers more free chats for this model.
                mutableState.update { it.copy(errorCode = error.message, freeNum = error.chatModelId) }
            } else if (error is ApiException) {
                mutableState.update { it.copy(errorCode = error.code, errorCodeMessage = error.message) }
            } else if (oldMessageItem == null) {
                if (error is SEEException) {
                    val code = error.code
                    // Codes outside all four checks get a toast and lose only the AI message. For
                    // example, a code of "999" shows the error text and deletes aiMessageId. Empty
                    // ids are ignored by deleteMessageById.
                    if (!isUnsupportedCode(code) && !isLimitErrorCode(code) && !isRateLimitedCode(code) && !isBalanceErrorCode(code)) {
                        mutableEvents.send(ChatEffect.ChatEffectMessage(error.message.toString()))
                        deleteMessageById(error.aiMessageId)
                    } else {
                        // Known error codes remove the failed exchange and expose the code to the UI
                        if (isRateLimitedCode(code)) {
                            mutableEvents.send(ChatEffect.ChatEffectMessage(error.message.toString()))
                            // The rate-limited code also drops the user's message and shows a
                            // toast. Other known codes remove only the AI message and set
                            // errorCode without a toast.
                            deleteMessageById(error.userMessageId)
                        }
                        deleteMessageById(error.aiMessageId)
                        mutableState.update { it.copy(errorCode = code) }
                    }
                } else {
                    mutableEvents.send(ChatEffect.ChatEffectMessage(error.message.toString()))
                }
            } else {
                // With an earlier version available, the failure is shown and that version is
                // written back to the repository and the list.
                mutableEvents.send(ChatEffect.ChatEffectMessage(error.message.toString()))
                restoreMessageItem(oldMessageItem)
            }
        }
        // Runs on both paths, so a success sends ScrollToBottom(true) twice.
        setLoadingVisible(true)
    }

    fun clear() {
        viewModelScope.launch {
            // Resets all fields except errorCodeMessage and the last state field
            mutableState.update {
                // The copy uses positional arguments, which follow ChatUiState's constructor
                // order, so reordering that class's fields changes what this resets.
                it.copy(emptyList(), false, false, false, false, null, null, it.errorCodeMessage, null, null, null)
            }
        }
    }

    fun clearCode() {
        viewModelScope.launch {
            // The code is reset to an empty string, which none of the is…Code checks below match.
            mutableState.update { it.copy(errorCode = "") }
        }
    }

    fun deleteAllMessages() {
        viewModelScope.launch {
            // The local list is cleared only after the repository call returns; no scroll effect
            // is sent.
            repository.deleteAllMessages()
            mutableState.update { it.copy(messages = emptyList()) }
        }
    }

    internal fun deleteMessageById(messageId: String) {
        // An empty id deletes nothing, which covers error results that carry no message id.
        if (messageId.isEmpty()) return
        viewModelScope.launch {
            // Deletes from the repository first, then filters the list by id and scrolls to the
            // end.
            repository.deleteMessagesById(conversationId, messageId)
            mutableState.update { current ->
                current.copy(messages = MessageMapper.normalizeMessages(current.messages.filterNot { it.id == messageId }))
            }
            setLoadingVisible(true)
        }
    }

    private fun deleteMessagesAfter(anchorId: String) {
        viewModelScope.launch {
            repository.deleteMessagesAfter(conversationId, anchorId)
            mutableState.update { current ->
                val messages = current.messages
                val index = messages.indexOfFirst { it.id == anchorId }
                // Keeps the anchor. For example, [a, b, c, d] with anchor b becomes [a, b]; if the
                // anchor is not in the list, the local list is left unchanged.
                val list = if (index >= 0) messages.take(index + 1) else messages
                current.copy(messages = MessageMapper.normalizeMessages(list))
            }
            setLoadingVisible(true)
            mutableEvents.send(ChatEffect.ChatEffectMessage(AppApplication.instance.getString(R.string.chat_msg_backtrack_success)))
        }
    }

    internal fun deleteMessagesFrom(anchorId: String) {
        viewModelScope.launch {
            repository.deleteMessagesFrom(conversationId, anchorId)
            mutableState.update { current ->
                val messages = current.messages
                val index = messages.indexOfFirst { it.id == anchorId }
                // Drops the anchor as well. For example, [a, b, c, d] with anchor b becomes [a];
                // if the anchor is not found, the local list is unchanged.
                val list = if (index >= 0) messages.take(index) else messages
                current.copy(messages = MessageMapper.normalizeMessages(list))
            }
            setLoadingVisible(true)
            mutableEvents.send(ChatEffect.ChatEffectMessage(AppApplication.instance.getString(R.string.chat_msg_withdraw_success)))
        }
    }

    fun getAiInfo() {
        viewModelScope.launch {
            repository.getAiInfo(lifecycleOwner, conversationId)
                .catch { error -> mutableEvents.send(ChatEffect.ChatEffectMessage(error.message.toString())) }
                .collect(AiInfoCollector(this@ChatViewModel))
        }
    }

    /**
     * Returns a snapshot of the current AI info, or null before getAiInfo has delivered it.
     */
    fun getCurrentAiInfo(): AiInfoApi.Bean? = mutableState.value.aiInfo

    internal fun createSpeechSynthesisApi(
        text: String?,
        timbreId: String?,
        mixTimbreId: String?,
        manager: AudioManager,
        message: AudioAndTextMessage,
        soundKey: String
    ): MiniMaxSpeechSynthesisStreamApi {
        // Format and sample rate are passed as strings. The first build callback hands each chunk
        // to the manager (which marks the message as playing when the sound starts), the second
        // does nothing, and the third clears its loading flag. The sound's end marks it completed.
        manager.play(soundKey) { applyAudioState(PlaybackState.COMPLETED, message) }
        return MiniMaxSpeechSynthesisStreamApi().apply {
            setText(text)
            setTimbreId(timbreId)
            setMixTimbreId(mixTimbreId)
            setFormat("pcm")
            setSampleRate("44100")
            // The three callbacks are passed in order: stream chunks, a second callback with an
            // empty body, and a third that clears the loading flag. The API's configuration
            // setters are applied before build.
            build(
                this@ChatViewModel.lifecycleOwner,
                { hex -> hex?.let { PlaySpeechStreamLambda(manager, it, this@ChatViewModel, message) } },
                { _ -> viewModelScope.launch { } },
                { _ -> viewModelScope.launch { resetAudioMessageState(message) } }
            )
        }
    }

    private fun ChatMessage.withMultiSelect(value: Boolean): ChatMessage {
        // copy exists per data class, so each listed subtype is copied on its own; any other
        // ChatMessage is returned unchanged.
        return when (this) {
            is TextMessage -> copy(isMultiSelectMode = value)
            is AudioAndTextMessage -> copy(isMultiSelectMode = value)
            is ImageMessage -> copy(isMultiSelectMode = value)
            is ImageAndTextMessage -> copy(isMultiSelectMode = value)
            else -> this
        }
    }

    fun isLimitErrorCode(code: String?): Boolean {
        // Codes are compared as exact strings, and a null code matches none of these checks.
        return code == "120002" || code == "120003" || code == "120009" || code == "120010" || code == "120015"
    }

    fun isBalanceErrorCode(code: String?): Boolean {
        return code == "120023"
    }

    fun isFreeChatExhausted(code: String?): Boolean {
        // Compares the code against a whole message text rather than a numeric code.
        return code == "Chat free num is zero"
    }

    fun isMemoryFullCode(code: String?): Boolean {
        // Matches the errorCode that addMemoryCollector stores when adding a memory fails with an
        // ApiException.
        return code == "1022"
    }

    fun isRateLimitedCode(code: String?): Boolean {
        return code == "120012"
    }

    fun isUnsupportedCode(code: String?): Boolean {
        return code == "120021"
    }

    fun isSendingMessage(): Boolean {
        // True from the moment a user message is sent until a result leaves PENDING or STREAMING,
        // or a failure arrives.
        return mutableState.value.isStreaming
    }

    /**
     * 添加记忆失败处理
     */
    private suspend fun addMemoryErrorHandler(e: Throwable) {
        setPendingVisible(false)
        // A null exception message becomes the text "null" through toString.
        mutableEvents.send(ChatContract.ChatEffect.ChatEffectMessage(e.message.toString()))
    }

    private suspend fun addMemoryCollector(result: Result<Any?>) {
        if (result.isSuccess) {
            setPendingVisible(false)
            // Increments the stored slot count as a string, e.g. "3" becomes "4". If aiInfo is
            // null, nothing changes.
            mutableState.update { state ->
                state.copy(aiInfo = state.aiInfo?.let { info ->
                    info.copy(memory_used_slot = (info.memory_used_slot.toIntOrDefault() + 1).toString())
                })
            }
            val msg =
                AppApplication.getContext().getString(AppResIds.StringRes.chat_msg_memory_success)
            mutableEvents.send(ChatContract.ChatEffect.ChatEffectMessage(msg))
        }
        result.exceptionOrNull()?.let {
            setPendingVisible(false)
            val msg = it.message.orEmpty()
            mutableEvents.send(ChatContract.ChatEffect.ChatEffectMessage(msg))
            // Only an ApiException marks the memory error code for the UI; other failures just
            // show their message, which is empty when null.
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
        if (text != "CANCEL") {
            val errorMsg = text ?: AppApplication.getContext()
                .getString(AppResIds.StringRes.toast_request_error)
            mutableEvents.send(ChatContract.ChatEffect.ChatEffectMessage(errorMsg))
        }
        applyAudioState(PlaybackState.COMPLETED, message)
    }

    /**
     * 处理回溯过程中的错误
     */
    private suspend fun backtrackErrorHandler(e: Throwable) {
        setPendingVisible(false)
        mutableEvents.send(ChatContract.ChatEffect.ChatEffectMessage(e.message.toString()))
    }

    private suspend fun backtrackCollector(intent: ChatContract.ChatIntent.ChatAction, result: Result<Any?>) {
        if (result.isSuccess) {
            // A successful backtrack keeps the anchored message and removes everything after it,
            // locally and in the repository.
            deleteMessagesAfter(intent.message.id)
            setPendingVisible(false)
        }
        result.exceptionOrNull()?.let {
            setPendingVisible(false)
            mutableEvents.send(ChatContract.ChatEffect.ChatEffectMessage(it.message.orEmpty()))
        }
    }

    /**
     * 回溯到用户消息对应的AI回复
     */
    private suspend fun aiChatBacktrack(intent: ChatContract.ChatIntent.ChatAction) {
        // The dialog is shown before the request, and both the error handler and the collector
        // hide it.
        setPendingVisible(true)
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
                errorMessage = e.message
            )
        }
    }

    /**
     * Sends the user's text: the user message and an empty AI reply are stored and shown at once,
     * and the reply fills in as the chat stream arrives.
     */
    private fun sendUserMessage(intent: ChatIntent.SendMessage) {
        val text = intent.text
        // Blank text, including whitespace only, sends nothing.
        if (text.isBlank()) return
        val now = System.currentTimeMillis()
        // Local ids until the stream's done event brings the server's ids (msgId).
        val userId = "user_$now"
        // Both ids share one timestamp and differ only by prefix, so two sends in the same
        // millisecond would produce the same ids.
        val aiId = "ai_$now"
        val userMessage = ChatMessageEntity(
            id = userId,
            conversationId = conversationId,
            type = MessageType.TEXT,
            content = text,
            timestamp = now,
            status = MessageStatus.SENDING,
            msgId = userId
        )
        // The reply gets a timestamp one millisecond later than the user message and starts
        // PENDING with no content.
        val aiMessage = ChatMessageEntity(
            id = aiId,
            conversationId = conversationId,
            type = MessageType.AUDIO_AND_TEXT,
            timestamp = now + 1,
            status = MessageStatus.PENDING,
            msgId = aiId
        )
        // Set before the coroutine starts, so isSendingMessage reports true immediately after this
        // call.
        mutableState.update { it.copy(isStreaming = true) }
        viewModelScope.launch {
            // The client is obtained with the message text as well as the conversation.
            val client = messageCache.obtainClient(lifecycleOwner, conversationId, text)
            // Each emitted result, and any thrown error, goes through changeMessageCollect, which
            // upserts the user message and the growing reply.
            repository.sendMessage(conversationId, userMessage, aiMessage, MessageType.TEXT, client)
                .catch { e -> changeMessageCollect(Result.failure(e)) }
                .collect { result -> changeMessageCollect(result) }
        }
    }

    /**
     * Plays the voice of the audio-and-text message with the intent's id.
     */
    private fun playAudio(intent: ChatIntent.PlayAudio) {
        // A message id no longer in the list plays nothing.
        val message = mutableState.value.messages.firstOrNull { it.id == intent.id } ?: return
        viewModelScope.launch { onAudioClicked2Continuation(ChatIntent.OnAudioClicked2(message)) }
    }

    /**
     * A re-said reply: shown like any update; on failure the message as it was comes back.
     */
    internal suspend fun handleReSayResult(result: Result<ChatMessage>, messageBefore: ChatMessage) {
        // Passing the earlier message means a failure restores it and a success replaces it by id.
        changeMessageCollect(result, messageBefore)
    }

    /**
     * Keeps the new replies of a re-say; the first one replaces the reply's text, stored and shown.
     */
    internal inner class AiReSayCollector(private val message: ChatMessage) : FlowCollector<Result<AiReSayApi.Bean?>> {
        /**
         * Collects one re-say result: a success publishes the bean and may rewrite the reply, and
         * a failure shows its message.
         */
        override suspend fun emit(value: Result<AiReSayApi.Bean?>) {
            if (value.isSuccess) {
                val r = value.getOrNull()
                // The whole response bean is exposed in reSayResult, even when it holds no usable
                // reply.
                mutableState.update { it.copy(reSayResult = r) }
                // Only the first text in the list is used, written to both content and
                // readContent. A message that is not audio-and-text, or an empty list, yields no
                // reply.
                val reply = r?.list?.firstOrNull()?.let { (message as? AudioAndTextMessage)?.copy(content = it, readContent = it) }
                if (reply != null) {
                    // The repository is updated before the list, so a reload afterwards shows the
                    // same text.
                    repository.updateMessages(conversationId, reply)
                    handleReSayResult(Result.success(reply), message)
                }
            }
            val error = value.exceptionOrNull()
            if (error != null) {
                mutableEvents.send(ChatEffect.ChatEffectMessage(error.message.toString()))
            }
        }
    }
}
