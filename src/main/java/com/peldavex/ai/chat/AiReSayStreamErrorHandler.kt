package com.peldavex.ai.chat

import kotlinx.coroutines.flow.FlowCollector

// 忽略流中的错误
internal suspend fun <T> FlowCollector<T>.aiReSayStreamErrorHandler(cause: Throwable) {
}
