/*
 * Provides helpers for chat message lists and for network debugging: finding and flagging the
 * latest SENT audio-and-text message, printing an OkHttp request, and hex-encoding bytes.
 */
package com.peldavex.ai.extendedfunction

import app.chat.model.MessageStatus
import app.chat.model.MessageType
import app.chat.message.ChatMessage
import app.settings.AppConfig
import okhttp3.Request
import okio.Buffer

/** 提取语音消息 **/
fun List<ChatMessage>.findFirstSentAudio(): ChatMessage.AudioAndTextMessage? {
    // asReversed()表示从后向前遍历列表
    return this.asReversed().find {
        // Because the scan runs from the end, the match is the last SENT audio message in list
        // order, or null if there is none.
        it is ChatMessage.AudioAndTextMessage &&
                it.status == MessageStatus.SENT     // 只找已发送成功的
    } as? ChatMessage.AudioAndTextMessage
}

/** http请求参数打印 **/
fun Request.logRequest(tag: String = "Network") {
    // The request is printed only when AppConfig.isGoogleShop() returns true.
    if (!AppConfig.isGoogleShop()) return
    val bodyString = this.body?.let { body ->
        Buffer().use { buffer ->
            body.writeTo(buffer)
            // The body is written into a fresh okio Buffer and read back as UTF-8 text; a request
            // with no body logs null.
            buffer.readUtf8()
        }
    }

    println("""
        ╔══════════════════════════════
        ║ [$tag] Request Debug
        ╟──────────────────────────────
        ║ URL: $url
        ║ Method: $method
        ║ Headers:
        ${headers.joinToString("\n") { "║   ${it.first}: ${it.second}" }}
        ║ Body: 
        ${bodyString?.prependIndent("║   ") ?: "║   null"}
        ╚══════════════════════════════
    """.trimIndent())
}

fun ByteArray.toHexString(): String {
    // Each byte becomes two lowercase hex digits, and negative bytes are read as unsigned, so [10,
    // -1] gives "0aff".
    return this.joinToString("") { "%02x".format(it) }
}

/**
 * 该函数用于统一处理最后一个已发送完成的AI回复标记。
 * 核心逻辑：
 * 1. 遍历列表，找出所有状态为 SENT 的音频消息索引
 * 2. 找到最后一个符合条件的索引
 * 3. 使用 copy 方法更新最后一个回复的 isLatestAiReply 为 true，其他为 false
 */
// 使用传统方式创建新列表
fun List<ChatMessage>.markLatestSentAudio(): List<ChatMessage> {
    var lastSentAudioIndex = -1

    // 遍历查找最后一个已发送的音频消息索引
    forEachIndexed { index, message ->
        if (message.type == MessageType.AUDIO_AND_TEXT &&
            (message as? ChatMessage.AudioAndTextMessage)?.status == MessageStatus.SENT) {
            // Later matches overwrite earlier ones, so this ends as the highest matching index.
            lastSentAudioIndex = index
        }
    }

    // With no SENT audio message, the list is returned as is and any existing isLatestAiReply
    // flags are left untouched.
    if (lastSentAudioIndex == -1) return this

    val newMessages = mutableListOf<ChatMessage>()
    // Example: the sequence audio SENT, text, audio SENT, unsent audio sets the flag to true at
    // index 2 and false at indexes 0 and 3. Items that are not audio are added as the same
    // instances.
    forEachIndexed { index, itemMsg ->
        val newItem = if (itemMsg.type == MessageType.AUDIO_AND_TEXT) {
            (itemMsg as ChatMessage.AudioAndTextMessage).copy(isLatestAiReply = index == lastSentAudioIndex)
        } else itemMsg
        newMessages.add(newItem)
    }
    return newMessages
}
