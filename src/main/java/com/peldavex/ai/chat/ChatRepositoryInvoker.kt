package com.peldavex.ai.chat

import entity.ChatMessageEntity
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.k1_2
import kotlinx.coroutines.channels.m0_2
import kotlinx.coroutines.sync.a_2

 /**
  * Adapts the (id, event, data) SSE callback to ChatRepository.forwardSseEvent, binding the
  * per-request state held here.
  */
 class ChatRepositoryInvoker(
                                private val sendChannel: m0_2<Any?>,
                                private val repository: ChatRepository,
                                private val userMessage: ChatMessageEntity,
                                private val userText: String,
                                private val assistantMessage: ChatMessageEntity,
                                private val assistantText: String,
                                private val mutex: a_2,
                                private val resultRef: k1_2.a_2<Any?>,
                                private val textBuilder: StringBuilder,
                                private val chatId: String
) : Function3<String?, String?, String?, Unit> {
    override fun invoke(
        id: String?,
        event: String?,
        data: String?
    ) {
        // Every event from this invoker reuses the same mutex, text builder, result holder and
        // chatId; only id, event and data change per call.
        ChatRepository.forwardSseEvent(
            sendChannel,
            repository,
            userMessage,
            userText,
            assistantMessage,
            assistantText,
            mutex,
            resultRef,
            textBuilder,
            chatId,
            id,
            event,
            data
        )
    }
}
