/*
 * Turns each reply-forecast result into chat output: a success stores the forecast in screen
 * state, and a failure is sent as a message effect.
 */
package com.peldavex.ai.chat

import com.peldavex.ai.chat.ChatContract.ChatEffect
import com.peldavex.ai.http.api.AiReplyForecastApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal fun AiReplyForecastCollector(viewModel: ChatViewModel) = FlowCollector<Result<AiReplyForecastApi.Bean>> { value ->
	value.onSuccess { forecast ->
		viewModel.mutableState.update {
			// copy keeps every other state field and replaces only the forecast.
			it.copy(replyForecast = forecast)
		}
	}.onFailure { e ->
		viewModel.mutableEvents.send(ChatEffect.ChatEffectMessage(e.message.toString()))
	}
}
