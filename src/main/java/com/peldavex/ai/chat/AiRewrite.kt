/*
 * Builds a producer block that asks the server to rewrite an AI message, copies the returned text
 * into the stored message, and sends the updated ChatMessage or a failure. The steps run in a
 * fixed order: server call, then local lookup, then the transactional save.
 */
package com.peldavex.ai.chat

import androidx.lifecycle.LifecycleOwner
import androidx.room.withTransaction
import com.peldavex.ai.db.converters.MessageManager
import com.peldavex.ai.http.api.AiRewriteApi
import com.peldavex.ai.http.model.HttpData
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import app.chat.model.MessageType
import kotlinx.coroutines.channels.ProducerScope
import app.chat.message.ChatMessage

private fun aiRewrite(
    lifecycleOwner: LifecycleOwner,
    aiId: String,
    msgId: String,
    content: String,
    repository: ChatRepository,
    id: String?
): suspend ProducerScope<Result<ChatMessage>>.() -> Unit = rewrite@{
    try {
        val api = EasyHttp.post(lifecycleOwner).api(AiRewriteApi().apply {
            this.aiId = aiId
            this.msgId = msgId
            this.type = "1"
            this.content = content
        })
        val response: HttpData<AiRewriteApi.Bean>? = api.execute(object : ResponseClass<HttpData<AiRewriteApi.Bean>>() {})
        // A missing response and a response without data are handled alike: one failure, and no
        // local message is touched.
        val resultData = response?.getData()
        if (resultData == null) {
            send(Result.failure(IllegalStateException("Response is null")))
            return@rewrite
        }

        // The row is found by aiId and the id parameter, not by the msgId sent to the server, and
        // a null id searches for the empty string. A null dao also ends in the not-found failure.
        val dbMessage = repository.messageDao?.getMessageById(aiId, id ?: "")
        if (dbMessage == null) {
            send(Result.failure(IllegalStateException("Message not found for id: $id")))
            return@rewrite
        }

        // Only AUDIO_AND_TEXT messages get a new audio manager, with missing audio or path set to
        // empty strings; for every other type the copy's manager is null.
        val audioManager = if (dbMessage.type == MessageType.AUDIO_AND_TEXT) {
            MessageManager.AudioAndTextManager(
                resultData.audio ?: "",
                resultData.path ?: ""
            )
        } else null
        val copyMessage = dbMessage.copy(
            content = resultData.text ?: "",
            manager = audioManager
        )
        // With a database, the copy is inserted inside a Room transaction before it is sent;
        // without one, the unsaved copy is sent and the block returns early.
        repository.database.let { db ->
            if (db != null) {
                db.withTransaction {
                    repository.messageDao?.insertMessage(copyMessage)
                }
            } else {
                send(
                    Result.success(ChatMessage.FACTORY.fromEntity(copyMessage))
                )
                return@rewrite
            }
        }
        send(
            Result.success(ChatMessage.FACTORY.fromEntity(copyMessage))
        )
    } catch (e: Throwable) {
        // Any throwable, including one from the database insert, is sent as a failed Result.
        send(Result.failure(e))
    }
}
