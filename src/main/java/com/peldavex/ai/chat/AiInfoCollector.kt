package com.peldavex.ai.chat

import com.peldavex.ai.http.api.AiInfoApi
import kotlin.Result
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Stores the loaded AI info in the chat state, or sends the failure as a message effect.
 */
class AiInfoCollector(private val viewModel: ChatViewModel) : FlowCollector<Result<AiInfoApi.Bean>> {
    /**
     * Success and failure are exclusive, so at most one of the two branches below runs for a
     * value.
     */
    override suspend fun emit(value: Result<AiInfoApi.Bean>) {
        if (value.isSuccess) {
            val bean = value.getOrThrow()
            // State is updated first, so the auto-play check sees the voice of the AI.
            viewModel.mutableState.update { it.copy(aiInfo = bean) }
            viewModel.toAuToPlayAudio()
        }
        // A null exception message is sent as the text "null".
        value.exceptionOrNull()?.let {
            viewModel.mutableEvents.send(ChatContract.ChatEffect.ChatEffectMessage(it.message.toString()))
        }
    }
}
