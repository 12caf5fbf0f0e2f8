/*
 * Merges a page of loaded messages into the view model's state and clears the loading flags. The
 * incoming page goes ahead of the messages already held, and repeated ids are dropped.
 */
package com.peldavex.ai.chat

import com.peldavex.ai.extendedfunction.markLatestSentAudio
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import app.chat.message.ChatMessage

/** 收集加载更多消息的收集器。 */
internal class LoadMoreCollector(
    private val viewModel: ChatViewModel,
) : FlowCollector<List<ChatMessage>> {
    override suspend fun emit(value: List<ChatMessage>) {
        storeMessages(value)
    }

    private suspend fun storeMessages(list: List<ChatMessage>) {
        // distinctBy keeps the first item for each id, so a page [a1, b, a2] becomes [a1, b].
        val deduplicatedMessages = list.distinctBy { it.id }
        viewModel.mutableState.update {
            it.copy(
                messages = run {
                    // 合并消息列表，按消息 ID 去重
                    val merged =
                        if (it.messages.isNotEmpty()) (deduplicatedMessages + it.messages).distinctBy { message -> message.id } else deduplicatedMessages
                    merged.markLatestSentAudio()
                },
                isLoading = false,
                isLoadingMore = false,
            )
        }
        viewModel.setLoadingVisible(false)
    }
}
