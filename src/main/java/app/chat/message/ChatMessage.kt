/*
 * Defines the chat bubble models and converts between them, stored ChatMessageEntity rows, server
 * history records and SSE JSON. History records pass through from() to become entities, and
 * entities pass through fromEntity() to become a ChatMessage subclass for display. The source
 * field picks a first type, and the record's type field can then override it with an image type.
 * fromRewrite updates an entity after a server rewrite. The two getPreviewText overloads build
 * list preview strings for entities and for bubbles. The image helpers read the tagged image URL
 * and trailing text from raw message content.
 */
package app.chat.message

import app.chat.model.MessageStatus
import app.chat.model.MessageType
import com.peldavex.ai.db.converters.MessageManager
import com.peldavex.ai.extendedfunction.parseIntOrDefault
import com.peldavex.ai.http.api.AiRewriteApi
import com.peldavex.ai.http.api.ChatGetRecordApi
import com.peldavex.ai.sse.SSEData
import com.peldavex.ai.util.HashUtil
import com.hjq.gson.factory.GsonFactory
import java.util.UUID
import entity.ChatMessageEntity

/**
 * Each subclass overrides only the shared fields it carries; the others keep the defaults here.
 * readText is the only mutable field, and it lives outside every subclass constructor, so
 * data-class equals, hashCode and copy never see it.
 */
sealed class ChatMessage (
        val type: MessageType,
        val isLatestReply : Boolean = false,//是否为最新的一条回复
        open val timestamp: Long = 0,
        open val id: String = "",
        open val msgId: String = "",//历史记录id
        open val source: String ="",
        open val isMultiSelectMode: Boolean = false,//是否正在多选
        var readText : String = "",//朗读文本
        open val content: String = "",
        open val hasMore: Boolean = true,
        open val status: MessageStatus = MessageStatus.PENDING,
) {
    /**
     * Holds plain text; fromEntity fills it straight from the entity and always turns multi-select
     * off.
     */
    data class TextMessage(
            override val id: String,
            override val content: String,
            override val timestamp: Long,
            override val status: MessageStatus,
            override val msgId: String = "",
            override val isMultiSelectMode: Boolean = false,
            override val hasMore: Boolean = true,
    ) : ChatMessage(
        type = MessageType.TEXT
    )


    /**
     * fromEntity puts entity.content in url and takes path and size from an ImageManager. If the
     * manager is missing or of another kind, path is "" and both sizes are 0.
     */
    data class ImageMessage(
            override val id: String,
            val url: String,
            val path: String,
            override val timestamp: Long,
            val imgWidth: Int,
            val imgHeight: Int,
            override val status: MessageStatus,
            override val msgId: String = "",
            override val isMultiSelectMode: Boolean = false,
            override val hasMore: Boolean = true,
    ) : ChatMessage(
        type = MessageType.IMAGE
    )


    /**
     * url is entity.content, which from() sets to the URL extracted from the tags. content is the
     * trailing text kept in the ImageAndTextManager, not the raw tagged string.
     */
    data class ImageAndTextMessage(
            override val id: String,
            val url : String,
            val path: String,
            override val timestamp: Long,
            override val content: String,
            val imgWidth: Int,
            val imgHeight: Int,
            override val status: MessageStatus,
            override val msgId: String = "",
            override val isMultiSelectMode: Boolean = false,
            override val hasMore: Boolean = true,
    ) : ChatMessage(
        type = MessageType.IMAGE_AND_TEXT
    )

    /**
     * fromEntity always builds this with duration 0, and audioUrl is the entity content.
     */
    data class AudioMessage(
            override val id: String,
            val audioUrl: String,
            val duration: Int,
            override val timestamp: Long,
            override val status: MessageStatus,
            override val hasMore: Boolean = true,) : ChatMessage(
        type = MessageType.AUDIO
    )

    /**
     * fromEntity passes entity.content as both content and audioUrl. duration is parsed from the
     * manager's expectedReadTime.
     */
    data class AudioAndTextMessage(
            override val id: String,
            override val content : String,
            val audioUrl : String,
            val duration: Int,
            override val timestamp: Long,
            override val status: MessageStatus,
            override val msgId: String = "",
            override val source: String="",
            val readContent: String = "",
            val isLatestAiReply: Boolean = false,
            val isLoadingSound : Boolean = false,
            val isPlaying : Boolean = false,
            override val isMultiSelectMode: Boolean = false,
            override val hasMore: Boolean = true,) : ChatMessage(
        type = MessageType.AUDIO_AND_TEXT
    ) {
        // Because init runs again on every copy(), a copy resets readText to readContent and drops
        // any edited value.
        init {
            // The text read aloud starts as the server's read content; a bubble edit replaces it.
            readText = readContent
        }
    }


    /**
     * Built from records whose source is "5"; it shows only its content.
     */
    data class NoticeMessage(
        override val id: String,
        override val content: String,
        override val timestamp: Long,
        override val status: MessageStatus,
        override val hasMore: Boolean = true,
    ) : ChatMessage(
        type = MessageType.NOTICE
    )

    /**
     * nikeName comes from the entity's nickName field, which from() fills with the record's
     * nickname for source "3".
     */
    data class IntroductionMessage(
        override val id: String,
        override val content: String,
        val nikeName :String,
        override val timestamp: Long,
        override val status: MessageStatus,
        override val hasMore: Boolean = true,
    ) : ChatMessage(
        type = MessageType.INTRODUCTION
    )

    /**
     * contentBtn holds the clickable text that from() took from click_content.
     */
    data class TipsMessage(
        override val id: String,
        override val content: String,
        val contentBtn :String,
        override val timestamp: Long,
        override val status: MessageStatus,
        override val hasMore: Boolean = true,
    ) : ChatMessage(
        type = MessageType.TIPS
    )


    /**
     * Stateless helpers shared by the data layer and the UI; nothing here keeps state between
     * calls.
     */
    companion object FACTORY {
        /**
         * Returns the first string between the two tags, or null when there is no pair. Example:
         * "<img-start>a.png<img_end>hi" gives "a.png".
         */
        fun extractImageUrl(inputString: String): String? {
            // The lazy .*? stops at the first end tag, so a second image pair is not merged into
            // the URL.
            val regex = """<img-start>(.*?)<img_end>""".toRegex()
            val matchResult = regex.find(inputString)

            return matchResult?.groupValues?.get(1)
        }


        /**
         * Returns everything after the first end tag, trimmed. It gives "" when nothing follows
         * and null when there are no tags. Example: "<img-start>a.png<img_end> hi " gives "hi".
         */
        fun extractTextAfterImage(input: String): String? {
            // [\s\S]* already spans newlines; DOT_MATCHES_ALL also lets the lazy URL part cross
            // line breaks.
            val regex = """<img-start>.*?<img_end>([\s\S]*)""".toRegex(RegexOption.DOT_MATCHES_ALL)
            val matchResult = regex.find(input)

            return matchResult?.groupValues?.getOrNull(1)?.trim()
        }

        /**
         * Inverse of from(): it reads each field back from the place from() stored it.
         * Multi-select always starts off. hasMore is passed through from the entity.
         */
        fun fromEntity(entity: ChatMessageEntity): ChatMessage {
            return when (entity.type) {
                MessageType.TEXT -> TextMessage(
                        entity.id,
                        entity.content,
                        entity.timestamp,
                        entity.status,
                        entity.msgId,
                        isMultiSelectMode =false,
                        hasMore = entity.hasMore,
                )

                // Each as? cast gives null for a manager of another subclass, so a mismatched
                // manager falls back to ""/0 rather than throwing.
                MessageType.IMAGE -> ImageMessage(
                        entity.id,
                        entity.content,
                        (entity.manager as? MessageManager.ImageManager)?.path
                                ?: "",
                        entity.timestamp,
                        (entity.manager as? MessageManager.ImageManager)?.imgWidth
                                ?: 0,
                        (entity.manager as? MessageManager.ImageManager)?.imgHeight
                                ?: 0,
                        entity.status,
                        entity.msgId,
                        isMultiSelectMode =false,
                        hasMore = entity.hasMore,
                )

                // The fifth argument becomes content, so the bubble shows the stored trailing
                // text, while the url comes from entity.content.
                MessageType.IMAGE_AND_TEXT -> ImageAndTextMessage(
                        entity.id,
                        entity.content,
                        (entity.manager as? MessageManager.ImageAndTextManager)?.path ?: "",
                        entity.timestamp,
                        (entity.manager as? MessageManager.ImageAndTextManager)?.content ?: "",
                        (entity.manager as? MessageManager.ImageAndTextManager)?.imgWidth
                                ?: 0,
                        (entity.manager as? MessageManager.ImageAndTextManager)?.imgHeight
                                ?: 0,
                        entity.status,
                        entity.msgId,
                        isMultiSelectMode = false,
                        hasMore = entity.hasMore,)

                // AudioMessage gets no manager data, so duration is fixed at 0.
                MessageType.AUDIO -> AudioMessage(
                        entity.id,
                        entity.content,
                        0,
                        entity.timestamp,
                        entity.status,
                        hasMore = entity.hasMore
                )

                // Both NOTICE and INTRODUCTION use the raw content; only INTRODUCTION adds the
                // nickname.
                MessageType.NOTICE -> NoticeMessage(
                        entity.id,
                        entity.content,
                        entity.timestamp,
                        entity.status,
                        hasMore = entity.hasMore
                )

                MessageType.INTRODUCTION -> IntroductionMessage(
                        entity.id,
                        entity.content,
                        entity.nickName,
                        entity.timestamp,
                        entity.status,
                        hasMore = entity.hasMore
                )

                // The three positional falses after readContent fill isLatestAiReply,
                // isLoadingSound and isPlaying. isMultiSelectMode keeps its default. A missing or
                // non-audio manager gives "" readContent and the parseIntOrDefault result for a
                // null time.
                MessageType.AUDIO_AND_TEXT -> AudioAndTextMessage(
                        entity.id,
                        entity.content,
                        entity.content,
                        (entity.manager as? MessageManager.AudioAndTextManager)?.expectedReadTime.parseIntOrDefault(),
                        entity.timestamp,
                        entity.status,
                        entity.msgId,
                        entity.source,
                        readContent = (entity.manager as? MessageManager.AudioAndTextManager)?.readContent ?: "",
                        false,
                        false,
                        false,
                        hasMore = entity.hasMore
                )

                // nickName carries the button text here, because from() stores
                // clickContentValue in that field for source "6".
                MessageType.TIPS -> TipsMessage(
                    entity.id,
                    entity.content,
                    entity.nickName,
                    entity.timestamp,
                    entity.status,
                    hasMore = entity.hasMore
                )
            }
        }

        /**
         * The stored message after the server rewrote it: the new text replaces the content, and
         * an AUDIO_AND_TEXT message also takes the new read content and read time.
         */
        fun fromRewrite(bean: AiRewriteApi.Bean, entity: ChatMessageEntity): ChatMessageEntity {
            // Only AUDIO_AND_TEXT gets a new manager, built from bean.audio and bean.path with ""
            // for nulls. Every other type keeps its existing manager as it was.
            val manager = if (entity.type == MessageType.AUDIO_AND_TEXT) {
                MessageManager.AudioAndTextManager(bean.audio ?: "", bean.path ?: "")
            } else entity.manager
            // copy keeps id, timestamp and every other field. A null bean.text empties the
            // content, and the status is forced to SENT whatever it was before.
            return entity.copy(content = bean.text ?: "", manager = manager, status = MessageStatus.SENT)
        }

        /**
         * The text a message reads aloud when the user has not edited it.
         */
        fun defaultReadContent(message: ChatMessage): String {
            // For AudioAndTextMessage this returns readContent even when it is "", because only a
            // failed cast falls back to content.
            return (message as? AudioAndTextMessage)?.readContent ?: message.content
        }

        /**
         * 获取聊天列表预览文本
         */
        fun getPreviewText(type: MessageType , message: ChatMessageEntity): String {
            // The entity form of the preview, read straight from stored fields.
            return when (type) {
                MessageType.TEXT -> message.content
                MessageType.IMAGE -> "[图片]"
                // For entities built by from(), content holds only the extracted URL, with no
                // tags. extractTextAfterImage then gives null, so the preview falls back to the
                // manager's text. Example: "[图片]" + "hi" gives "[图片]hi".
                MessageType.IMAGE_AND_TEXT -> "[图片]${extractTextAfterImage(message.content) ?: (message.manager as? MessageManager.ImageAndTextManager)?.content ?: ""}"
                MessageType.AUDIO -> "[语音]"
                MessageType.NOTICE -> message.content
                MessageType.INTRODUCTION -> message.content
                MessageType.AUDIO_AND_TEXT -> message.content
                MessageType.TIPS -> message.content
                else -> message.content
            }
        }

        /**
         * 获取聊天列表预览文本
         */
        fun getPreviewText(message: ChatMessage): String {
            // Same mapping as the entity overload, but it reads the bubble fields.
            return when (message.type) {
                MessageType.TEXT -> message.content
                MessageType.IMAGE -> "[图片]"
                // An ImageAndTextMessage from fromEntity already holds plain trailing text with no
                // tags, so the extract gives null and the preview shows the content itself.
                MessageType.IMAGE_AND_TEXT -> "[图片]${extractTextAfterImage(message.content) ?: message.content}"
                MessageType.AUDIO -> "[语音]"
                MessageType.NOTICE -> message.content
                MessageType.INTRODUCTION -> message.content
                MessageType.AUDIO_AND_TEXT -> message.content
                MessageType.TIPS -> message.content
                else -> message.content
            }
        }

        /**
         * 解析SSE的data
         */
        fun parse(data: String): SSEData {
            // Turns one SSE data payload into SSEData with the shared Gson instance. Malformed
            // JSON makes Gson throw, and this method does not catch it.
            return GsonFactory.getSingletonGson().fromJson(data, SSEData::class.java)
        }


        /**
         * Builds an entity from a history record. The source picks the base type, the record type
         * may override it, and the timestamp and row id are derived last. A null record becomes an
         * empty TEXT entity with a hashed id and the current time.
         */
        fun from(messageBean: ChatGetRecordApi.Item?, page: Int, serverConversationId: String, parentMessage: ChatMessageEntity? = null): ChatMessageEntity {
            // This random id is kept only when there is no usable server id and the hash returns
            // null.
            var msgId = UUID.randomUUID().toString()
            var type : MessageType = MessageType.TEXT
            var content :String? = ""
            var manager :MessageManager? = null
            var nikeName : String? =""

            // Sources "5", "6", "3", "4" and "2" map to NOTICE, TIPS, INTRODUCTION and
            // AUDIO_AND_TEXT. Source "1" and any other source stay TEXT; only "1" copies
            // msg_content, so other sources end up with "" content.
            when {
                messageBean?.source == "5" ->{
                    type = MessageType.NOTICE
                    content = messageBean?.msg_content
                }
                messageBean?.source == "6" ->{
                    type = MessageType.TIPS
                    content = messageBean.msg_content
                    nikeName = messageBean.click_content
                }
                messageBean?.source == "3" ->{
                    type = MessageType.INTRODUCTION
                    content = messageBean.msg_content
                    nikeName = messageBean.nickname
                }
                // The read content and expected read time are stored in the manager so that
                // fromEntity can rebuild the audio fields.
                messageBean?.source == "4" || messageBean?.source == "2" ->{
                    type = MessageType.AUDIO_AND_TEXT
                    content = messageBean.msg_content
                    manager = MessageManager.AudioAndTextManager(
                            readContent = messageBean.read_content ?: "",
                            expectedReadTime = messageBean.expected_read_time ?: ""
                    )
                }
                messageBean?.source == "1" ->{
                    content = messageBean?.msg_content
                }
            }

            when {
                // Content stays the raw msg_content, which fromEntity later uses as the image url.
                messageBean?.type == "2" ->{
                    type = MessageType.IMAGE
                    manager = MessageManager.ImageManager(
                            url = messageBean.msg_content ?: "",
                            path = messageBean.local_path ?: "",
                            imgWidth = messageBean.width.parseIntOrDefault(),
                            imgHeight = messageBean.height.parseIntOrDefault()
                    )
                }
                messageBean?.type == "4" -> {
                    type = MessageType.IMAGE_AND_TEXT
                    // Content becomes only the tagged URL, or null when no tags are found, which
                    // the constructor below turns into "". The trailing text goes to the manager.
                    content = extractImageUrl(messageBean.msg_content ?: "")
                    manager = MessageManager.ImageAndTextManager(
                            url = content?: "",
                            path = messageBean.local_path ?: "",
                            content = extractTextAfterImage(messageBean.msg_content ?: "")?:"",
                            imgWidth = messageBean.width.parseIntOrDefault(),
                            imgHeight = messageBean.height.parseIntOrDefault()
                    )

                }
            }

            // create_time is read as seconds; a null record or time gives 0.
            val createTimeLong = messageBean?.create_time?:0

            // Zero or negative times fall back to the current time; positive ones become
            // milliseconds. Example: 1234 becomes 1234000.
            val timestamp = if ( createTimeLong<= 0) {
                System.currentTimeMillis()
            } else {
                createTimeLong * 1000
            }

            // A server id is used as the row key unless it is null, empty or "0". The !! is
            // reached only after that check.
            if( !messageBean?.id.isNullOrEmpty() && messageBean?.id !="0"){
                msgId = messageBean?.id!!
            }else{
                // An introduction's hash leaves out msg_content, so for the same type, source and
                // conversation it always gives the same id. Re-fetching an introduction therefore
                // keeps its key even if the text changes.
                if(messageBean?.source == "3"){
                    HashUtil.hash("introduction${messageBean.type}${messageBean.source}${serverConversationId}")?.let {
                        msgId = it
                    }
                }else{
                    // Without a server id, the key is a hash of the content, type, source and
                    // conversation, so the same record fetched again gets the same id. Null fields
                    // appear in the hashed string as "null".
                    HashUtil.hash("${messageBean?.msg_content}${messageBean?.type}${messageBean?.source}${serverConversationId}")?.let {
                        msgId = it
                    }
                }
            }

            // A given parent entity overrides every id computed above, so the result takes the
            // parent's id.
            msgId = parentMessage?.id ?: msgId

            // The first argument is the derived row key, while msgId keeps the raw server id or ""
            // (possibly "0"). timeLine records the page the record came from, and every history
            // entity is marked SENT.
            return ChatMessageEntity(msgId, serverConversationId, type, content?: "", nikeName ?: "", timestamp,
                    manager, status = MessageStatus.SENT, timeLine = page, msgId = messageBean?.id ?: "", recordConversationId = messageBean?.ai_id ?: "", createUserId = messageBean?.create_user_id ?: "", msgType = messageBean?.type ?: "", source = messageBean?.source ?:"")
        }

    }
}
