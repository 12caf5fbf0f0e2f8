package com.peldavex.ai.chat

import com.peldavex.ai.http.api.AiReplyForecastApi
import kotlinx.coroutines.flow.FlowCollector

/**
 * Used as a flow catch handler; a null message is shown as the text "null".
 */
private fun AiReplyForecastErrorHandler(viewModel: ChatViewModel): suspend FlowCollector<Result<AiReplyForecastApi.Bean>>.(Throwable) -> Unit = { e ->
    viewModel.effectChannel.send(ChatEffect.ChatEffectMessage(e.message.toString()))
}
