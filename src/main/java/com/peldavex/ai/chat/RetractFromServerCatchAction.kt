/*
 * Handles an exception thrown by the server retract flow by hiding the pending indicator and
 * posting the exception text; a null message is posted as "null".
 */
package com.peldavex.ai.chat

import kotlinx.coroutines.flow.FlowCollector

/** 服务端撤回请求的异常兜底。 */
internal class RetractFromServerCatchAction(private val viewModel: ChatViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<Result<*>>,
        e: Throwable,
    ) {
        viewModel.setPendingVisible(false)
        viewModel.mutableEvents.send(ChatContract.ChatEffect.ChatEffectMessage(e.message.toString()))
    }
}
