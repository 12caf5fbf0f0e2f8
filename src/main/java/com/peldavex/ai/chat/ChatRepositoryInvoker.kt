/*
 * Adapts one chat request to a callback that takes three nullable strings: the constructor
 * captures the producer channel, repository, user and assistant messages with their texts, a
 * mutex, a result ref, a text builder and the chat id. Each invoke passes all of them, followed by
 * id, event and data, to ChatRepository.forwardSseEvent. Repeated calls on one instance share the
 * same mutex, resultRef and textBuilder.
 */
package com.peldavex.ai.chat

import entity.ChatMessageEntity
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.sync.Mutex

 class ChatRepositoryInvoker(
                                private val sendChannel: ProducerScope<Any?>,
                                private val repository: ChatRepository,
                                private val userMessage: ChatMessageEntity,
                                private val userText: String,
                                private val assistantMessage: ChatMessageEntity,
                                private val assistantText: String,
                                private val mutex: Mutex,
                                private val resultRef: Ref.ObjectRef<Any?>,
                                private val textBuilder: StringBuilder,
                                private val chatId: String
) : Function3<String?, String?, String?, Unit> {
    /**
     * Any of the three arguments may be null and is forwarded unchanged.
     */
    override fun invoke(
        id: String?,
        event: String?,
        data: String?
    ) {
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
