/*
 * Models message payload kinds as a sealed hierarchy, so a when over MessageManager must handle
 * every subclass.
 */
package com.peldavex.ai.db.converters

/**
 * type defaults to "text", so TextManager and VoiceManager both report "text"; the other
 * subclasses pass their own tag.
 */
sealed class MessageManager(open val type: String = "text") {
    // 文本消息
    data class TextManager(
        val extra: String         // 扩展字段
    ) : MessageManager()

    // 图片和文本消息组合
    data class ImageAndTextManager(
        val url: String,
        val path: String,
        val content: String,
        val imgWidth: Int = 0,
        val imgHeight: Int = 0,
    ) : MessageManager("imageAndText")

    // 图片消息
    data class ImageManager(
        val url: String,
        val path: String,
        val imgWidth: Int = 0,
        val imgHeight: Int = 0,
    ) : MessageManager("image")

    // 音频和文本消息组合
    data class AudioAndTextManager(
        val readContent: String,  // 朗读内容
        val expectedReadTime: String  // 预期朗读时间
    ) : MessageManager("audioAndText")

    // 语音消息
    data class VoiceManager(
        val duration: Int,              // 语音时长
        val format: String          // 语音格式
    ) : MessageManager()
}
