package com.peldavex.ai.chat

import com.peldavex.ai.http.api.AiReplyForecastApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Failures arrive inside each Result: success replaces the stored forecast, and failure is sent as
 * a message.
 */
private fun AiReplyForecastCollector(viewModel: ChatViewModel) = FlowCollector<Result<AiReplyForecastApi.Bean>> { value ->
	value.onSuccess { forecast ->
		viewModel.stateFlow.update {
			it.copy(replyForecast = forecast)
		}
	}.onFailure { e ->
		viewModel.effectChannel.send(ChatEffect.ChatEffectMessage(e.message.toString()))
	}
}
