package com.peldavex.ai.chat

import app.chat.message.ChatMessage
import com.peldavex.ai.http.api.AiInfoApi
import com.peldavex.ai.http.api.AiReSayApi
import com.peldavex.ai.http.api.AiReplyForecastApi
import java.io.File

/**
 * The chat screen's contract: what the screen asks of ChatViewModel (ChatIntent), the one-off
 * effects the view model sends back (ChatEffect, ChatEvent) and the state it publishes
 * (ChatUiState).
 */
object ChatContract {

    sealed class ChatIntent {
        /** The screen is ready: loads the AI character's info. */
        object Init : ChatIntent()

        object ReloadMessages : ChatIntent()

        object DeleteAll : ChatIntent()

        object GetAiInfo : ChatIntent()

        /** Follows the AI character, or unfollows it when already followed. */
        object AiFollow : ChatIntent()

        data class UploadImage(val file: File) : ChatIntent()

        data class AddMemory(val message: ChatMessage) : ChatIntent()

        /** Asks the server for suggested replies. */
        object Inspiration : ChatIntent()

        data class DeleteMessage(val message: ChatMessage) : ChatIntent()

        /** Withdraws the message and everything after it. */
        data class Retract(val message: ChatMessage) : ChatIntent()

        /** Backtracks the conversation to the message: later messages are removed. */
        data class ChatAction(val message: ChatMessage) : ChatIntent()

        /** Sends the user's text; the AI reply streams back. */
        data class SendMessage(val conversationId: String, val text: String) : ChatIntent()

        /** Replaces the text of an AI reply with the user's edit. */
        data class Rewrite(val message: ChatMessage, val text: String) : ChatIntent()

        /** Regenerates the AI reply. */
        data class ReSay(val message: ChatMessage) : ChatIntent()

        /** Clears the AI's memory of this conversation and starts over. */
        object Restart : ChatIntent()

        /** The AI goes on talking without new user input. */
        object ContinueChat : ChatIntent()

        /** Speaks the text of an audio-and-text message. */
        data class SendText(val message: ChatMessage) : ChatIntent()

        /** Plays the voice of the message with this id. */
        data class PlayAudio(val url: String?, val id: String) : ChatIntent()

        data class OnAudioClicked2(val message: ChatMessage) : ChatIntent()

        /** Sends a failed message again. */
        data class Retry(val conversationId: String, val id: String) : ChatIntent()

        /** Stops all voice playback. */
        object StopGeneration : ChatIntent()

        object ClearInput : ChatIntent()

        object Extra : ChatIntent()
    }

    /**
     * One-off effects. Not sealed: the screen's collectors each handle the kinds they show, and
     * ChatEvent extends it.
     */
    abstract class ChatEffect {
        object None : ChatEffect()

        data class ScrollToBottom(val shouldScroll: Boolean) : ChatEffect()

        data class ChatEffectMessage(val message: String) : ChatEffect()

        /** Shows (true) or hides (false) the waiting dialog. */
        data class Loading(val show: Boolean) : ChatEffect()
    }

    /**
     * Screen events delivered on the same channel as the effects.
     */
    sealed class ChatEvent : ChatEffect() {
        object CardOpenProfile : ChatEvent()

        data class CardPlayAudio(val audioUrl: String?, val messageId: String) : ChatEvent()

        object BannerOpenProfile : ChatEvent()

        object MessageSent : ChatEvent()

        data class MessageSendFailed(val errorMessage: String) : ChatEvent()

        object AiResponseReceived : ChatEvent()

        object MessageDeleted : ChatEvent()

        object MessageUpdated : ChatEvent()

        object MemoryAdded : ChatEvent()

        data class InspirationLoaded(val emojis: List<String>) : ChatEvent()

        object InspirationLoadFailed : ChatEvent()

        object AiInfoLoaded : ChatEvent()

        object ModelChanged : ChatEvent()

        data class FinishRefresh(val success: Boolean) : ChatEvent()

        data class IntentProcessed(val success: Boolean, val errorMessage: String? = null) : ChatEvent()

        data class ShowToast(val message: String) : ChatEvent()

        data class Error(val message: String) : ChatEvent()
    }

    /**
     * The chat screen's state. ChatViewModel.clear() copies it positionally, so the order of the
     * first eleven fields is fixed.
     */
    data class ChatUiState(
        val messages: List<ChatMessage> = emptyList(),
        val isLoading: Boolean = false,
        val isLoadingMore: Boolean = false,
        val isStreaming: Boolean = false,
        val scrollToBottom: Boolean = false,
        val errorMessage: String? = null,
        val errorCode: String? = null,
        val errorCodeMessage: String? = null,
        val toastMessage: String? = null,
        val replyForecast: AiReplyForecastApi.Bean? = null,
        val reSayResult: AiReSayApi.Bean? = null,
        val aiInfo: AiInfoApi.Bean? = null,
        val hasMore: Boolean = true,
        val isLoadSuccess: Boolean = false,
        /** The chat model whose free chats ran out, for the "free chats used up" dialog. */
        val freeNum: String? = null,
    )
}
