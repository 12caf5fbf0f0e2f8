/*
 * Builds a catch handler for the forecast flow that sends the exception's message as a chat effect
 * and emits no value.
 */
package com.peldavex.ai.chat

import com.peldavex.ai.chat.ChatContract.ChatEffect
import com.peldavex.ai.http.api.AiReplyForecastApi
import kotlinx.coroutines.flow.FlowCollector

internal fun AiReplyForecastErrorHandler(viewModel: ChatViewModel): suspend FlowCollector<Result<AiReplyForecastApi.Bean>>.(Throwable) -> Unit = { e ->
    viewModel.mutableEvents.send(ChatEffect.ChatEffectMessage(e.message.toString()))
}
