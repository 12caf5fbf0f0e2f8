/*
 * Stores chat messages in a Room database, pages conversation history from local rows and the
 * server, streams AI replies from an SSE client, and wraps single chat requests made with EasyHttp
 * into flows that each send one Result. Paging state for each conversation lives in
 * conversationCache: getMessagesWithPaging creates and updates the cursors, loadMoreMessages
 * raises the page before calling it, and aiRestart removes the entry. The streaming methods first
 * emit the local messages. They then register event handlers through handleSseStream or
 * handleSseStreamWithBean, connect, and wait in awaitClose until a done or error handler closes
 * the channel, which disconnects the client. Handlers are registered before connect, and the
 * handlers of one stream share a buffer, a mutex and a flag that stop further events after the
 * final message or a failure.
 */
package com.peldavex.ai.chat

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.room.Transaction
import androidx.room.withTransaction
import com.peldavex.ai.db.AppDatabase
import com.peldavex.ai.db.dao.BackgroundDao
import com.peldavex.ai.db.dao.ChatMessageDao
import com.peldavex.ai.http.api.AddMemoryApi
import com.peldavex.ai.http.api.AiChatBacktrackApi
import com.peldavex.ai.http.api.AiChatRetractApi
import com.peldavex.ai.http.api.AiFollowApi
import com.peldavex.ai.http.api.AiInfoApi
import com.peldavex.ai.http.api.AiLargeModelSpeechSynthesisListApi
import com.peldavex.ai.http.api.AiMiniMaxSpeechSynthesisApi
import com.peldavex.ai.http.api.AiReSayApi
import com.peldavex.ai.http.api.AiReplyForecastApi
import com.peldavex.ai.http.api.AiRestartApi
import com.peldavex.ai.http.api.AiRewriteApi
import com.peldavex.ai.http.api.AiSpeechSynthesisApi
import com.peldavex.ai.http.api.ChatGetRecordApi
import com.peldavex.ai.http.api.UpdateImageApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.sse.EnhancedLifecycleAwareSSEClient
import com.peldavex.ai.sse.SEEException
import com.peldavex.ai.db.converters.MessageManager
import com.peldavex.ai.extendedfunction.parseIntOrDefault
import exception.ChatFreeNumException
import com.hjq.http.EasyHttp
import com.hjq.http.exception.ResultException
import com.hjq.http.model.ResponseClass
import entity.ChatMessageEntity
import app.chat.message.ChatMessage
import app.chat.message.ChatStreamState
import app.chat.model.MessageStatus
import app.chat.model.MessageType
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import com.peldavex.ai.app.AppApplication
import com.peldavex.ai.extendedfunction.orIfEmpty
import com.peldavex.ai.http.api.MemoryCreateApi
import app.resource.R
import kotlinx.coroutines.delay

/**
 * Chat repository: local message storage, paging against the local database and the server,
 * SSE streaming of AI replies and the chat related server requests.
 */
class ChatRepository(
    internal val database: AppDatabase?,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    /**
     * Both DAOs are null when no database is given; DAO calls go through ?. or return early, so
     * writes are skipped and reads yield null or an empty result instead of failing.
     */
    internal val messageDao: ChatMessageDao? = database?.chatMessageDao()
    /**
     * Read only by updateMessageStatus, which writes a conversation's preview text and time.
     */
    private val messageStatusDao: BackgroundDao? = database?.backgroundDao()

    // Single-threaded dispatcher that serializes the SSE event handling
    val scope = ioDispatcher.limitedParallelism(1)

    // Pagination configuration
    private val pageSize = 20
    private val cacheTtlMillis = 24 * 60 * 60 * 1000 // 24 hours

    // Conversation state cache (in memory)
    internal val conversationCache = mutableMapOf<String, ChatStreamState>()

    // Index for the next message, based on the first entry of the list
    private fun List<ChatMessageEntity>.nextMessageIndex(): Int {
        // Example: a list whose first row has index 7 gives 8, and an empty list gives -1 + 1 = 0.
        // Only the first row is read, whatever order the rest are in.
        return (firstOrNull()?.index ?: -1) + 1
    }

    /**
     * The next page starts before the oldest of these rows (the page is newest first): its time is
     * the local cursor and its server id the server cursor.
     */
    private fun rememberOldest(conversationId: String, rows: List<ChatMessageEntity>) {
        // Empty rows return here and leave the cache as it was; when timestamps tie, the first
        // such row in the list is taken.
        val oldest = rows.minByOrNull { it.timestamp } ?: return
        // A conversation without an entry starts from the ChatStreamState defaults, so its page
        // and hasMore come from those defaults.
        val current = conversationCache[conversationId] ?: ChatStreamState()
        // Only the two cursors change, while hasMore and page are carried over. A row with an
        // empty msgId keeps the previous server cursor.
        conversationCache[conversationId] = current.copy(
            lastTimestamp = oldest.timestamp,
            lastMessageId = oldest.msgId.ifEmpty { current.lastMessageId }
        )
    }

    /**
     * Intentionally empty.
     */
    fun resetConversation(conversationId: String) {
    }

    /**
     * Delete all messages under the specified session
     */
    suspend fun deleteAllMessages(conversationId: String) {
        // Only rows are removed; the paging entry in conversationCache stays, unlike aiRestart,
        // which removes both. Without a database nothing happens.
        withContext(ioDispatcher) {
            messageDao?.deleteMessagesByConversation(conversationId)
        }
    }

    /**
     * Clear message table
     */
    suspend fun deleteAllMessages() {
        // Clears the rows of every conversation; conversationCache is left as it is.
        withContext(ioDispatcher) {
            messageDao?.deleteAllMessages()
        }
    }

    /**
     * Delete all messages after the specific message
     * @param conversationId Session ID
     * @param anchorId The message ID that is starting point of Delete
     */
    @Transaction
    suspend fun deleteMessagesAfter(conversationId: String, anchorId: String) {
        // The range deleted is decided by the DAO's deleteMessagesAfterAnchor query; this method
        // only moves the call onto ioDispatcher and suspends until it finishes.
        withContext(ioDispatcher) {
            messageDao?.deleteMessagesAfterAnchor(conversationId, anchorId)
        }
    }


    /**
     * Delete special Message
     * @param conversationId Session ID
     * @param anchorId Message ID to be deleted
     */
    suspend fun deleteMessagesById(conversationId: String, anchorId: String) {
        // Both the conversation and the id are passed, so the DAO query is limited to this
        // conversation.
        withContext(ioDispatcher) {
            messageDao?.deleteMessageInConversation(conversationId, anchorId)
        }
    }

    /**
     * Delete all messages from specific message (include that message)
     * @param conversationId Session ID
     * @param anchorId Message ID, which is the starting point of the Delete
     */
    @Transaction
    suspend fun deleteMessagesFrom(conversationId: String, anchorId: String) {
        withContext(ioDispatcher) {
            messageDao?.deleteMessagesFromAnchor(conversationId, anchorId)
        }
    }

    /**
     * Fetch messages from server
     * @param lifecycleOwner Lifecycle owner
     * @param conversationId Session ID
     * @param size Page size
     * @param lastmessageheader ID of the last message
     * @return Page Message Result
     */
    suspend fun fetchMessagesFromServer(
        lifecycleOwner: LifecycleOwner,
        conversationId: String,
        size: Int = pageSize,
        lastmessageheader: String? = null

    ): Result<List<ChatMessage>> = withContext(ioDispatcher) {
        // EasyHttp's execute blocks the calling thread until the response arrives, which is why
        // the whole call runs inside withContext(ioDispatcher).
        try {
            // The page number sent is always 0. Older pages are reached through the lastMessageId
            // cursor, and size only sets how many rows come back.
            val response = EasyHttp.post(lifecycleOwner)
                .api(
                    ChatGetRecordApi().apply {
                        setAiId(conversationId)
                        setPage(0)
                        setPageSize(size)
                        setLastMessageId(lastmessageheader)
                    })
                .execute(object : ResponseClass<HttpData<ChatGetRecordApi.Bean>>() {})

            // A successful response without a list gives an empty success. Each server item
            // becomes an entity through ChatMessage.from, with page 0 and no parent message, then
            // a ChatMessage through fromEntity; nothing is written to the database.
            if (response.isSuccess) {
                return@withContext Result.success(
                    value = response.data?.list.orEmpty().map { item ->
                        ChatMessage.fromEntity(
                            ChatMessage.from(
                                messageBean = item,
                                page = 0,
                                serverConversationId = conversationId,
                                parentMessage = null
                            )
                        )
                    }
                )
            } else {
                // A response that is not successful becomes a generic failure, so the server's own
                // message is not passed on.
                return@withContext Result.failure(
                    exception = Exception("Failed to fetch messages from server")
                )
            }
        } catch (e: Exception) {
            // Exceptions thrown by the request, such as those from execute, come back as a failed
            // Result instead of propagating to the caller.
            return@withContext Result.failure(exception = e)
        }
    }

    /**
     * Requests one page of history older than lastMessageId, stores the next cursor and hasMore in
     * conversationCache, and turns the server items into entities that the caller then inserts.
     * The request asks for page 0 with the repository's pageSize; page only tags the returned
     * rows. A non-success response gives an empty list, which getMessagesWithPaging reads as the
     * end of history.
     */
    private suspend fun fetchRemoteMessages(
        lifecycleOwner: LifecycleOwner,
        conversationId: String,
        page: Int,
        size: Int,
        lastMessageId: String?,
        lastTimestamp: Long = 0,
        conversationState: ChatStreamState
    ): List<ChatMessageEntity> {
        try {
            val result = EasyHttp.post(lifecycleOwner)
                .api(
                    ChatGetRecordApi().apply {
                        setAiId(conversationId)
                        setPage(0)
                        setPageSize(this@ChatRepository.pageSize)
                        setLastMessageId(lastMessageId)
                    })
                .execute(object : ResponseClass<HttpData<ChatGetRecordApi.Bean>>() {})

            if (!result.isSuccess) {
                return emptyList()
            }
            // The cache entry written below copies conversationState, not the current entry.
            // Example: a list whose last item has id "m40" and complete 0 stores lastMessageId
            // "m40" and hasMore true; complete 1 stores hasMore false. A null list stores a null
            // cursor, and an empty list throws in last() before the write and ends in the catch
            // below.
            val beanData = result.data
            // Update conversation state with complete flag
            conversationCache[conversationId] = conversationState.copy(
                lastMessageId = beanData?.list?.last()?.id,
                hasMore = beanData?.complete != 1 // complete=0 means can continue; complete=1 means cannot continue
            )
            // Convert server message data to entity list
            return beanData?.list?.map { message ->
                val safeMessageId = message?.id
                // An item with a usable server id looks up the stored row with that msgId in this
                // conversation and passes it as parentMessage; a null, empty or "0" id gets no
                // parent. This DAO lookup runs once for each item.
                if (safeMessageId != null && safeMessageId.isNotEmpty() && message?.id != "0") {
                    ChatMessage.from(
                        messageBean = message,
                        page = page,
                        serverConversationId = conversationId,
                        parentMessage = messageDao?.getMessageByMsgId(
                            conversationId,
                            message?.id ?: ""
                        )
                    )
                } else {
                    ChatMessage.from(
                        messageBean = message,
                        page = page,
                        serverConversationId = conversationId,
                        parentMessage = null
                    )
                }
            }?.let {
                // hasMore = !complete on the first message (complete=0 means can load more, complete=1 means cannot)
                if (it.isNotEmpty()) {
                    // Only the first entity gets the page's hasMore flag; the rest keep what
                    // ChatMessage.from gave them. Example: three items with complete 0 give a
                    // first row with hasMore true, and after insertion getMessagesWithPaging reads
                    // that flag from the first local row.
                    it.take(1).map { entity -> entity.copy(hasMore = beanData.complete != 1) } + it.drop(1)
                } else {
                    it
                }
            } ?: emptyList()
        } catch (e: Throwable) {

            // An empty server list (last() above) yields an empty list, which
            // getMessagesWithPaging treats as no more history. Other failures reach the caller.
            if (e is NoSuchElementException) return emptyList()
            // Other errors, including any thrown by execute, reach getMessagesWithPaging, which
            // prints and rethrows them, so the paging flow fails.
            throw e
        }

    }

    /**
     * Sends one Result and completes. Success needs both a successful response and non-null data;
     * anything else becomes a failure with the text "Request failed", and a thrown exception is
     * sent as the failure itself. flowOn moves the blocking request onto ioDispatcher, and several
     * request methods below repeat this shape.
     */
    suspend fun getAiInfo(owner: LifecycleOwner, aiId: String?): Flow<Result<AiInfoApi.Bean>> {
        return channelFlow {
            try {
                val response = EasyHttp.post(owner)
                    .api(AiInfoApi().apply { setId(aiId) })
                    .execute(object : ResponseClass<HttpData<AiInfoApi.Bean>>() {})
                val bean = response.data
                if (response.isSuccess && bean != null) {
                    send(Result.success(bean))
                } else {
                    send(Result.failure(IllegalStateException("Request failed")))
                }
            } catch (e: Exception) {
                send(Result.failure(e))
            }
        }.flowOn(ioDispatcher)
    }

    /**
     * One request with the given timbre id and text, following getAiInfo's rules, so a successful
     * response without a body is still a failure.
     */
    suspend fun getAudioFile(
        owner: LifecycleOwner,
        timbreId: String,
        text: String?
    ): Flow<Result<AiLargeModelSpeechSynthesisListApi.Bean>> {
        return channelFlow {
            try {
                val response = EasyHttp.post(owner)
                    .api(AiLargeModelSpeechSynthesisListApi().apply {
                        setTimbreId(timbreId)
                        setText(text)
                    })
                    .execute(object : ResponseClass<HttpData<AiLargeModelSpeechSynthesisListApi.Bean>>() {})
                val bean = response.data
                if (response.isSuccess && bean != null) {
                    send(Result.success(bean))
                } else {
                    send(Result.failure(IllegalStateException("Request failed")))
                }
            } catch (e: Exception) {
                send(Result.failure(e))
            }
        }.flowOn(ioDispatcher)
    }

    /**
     * sound is sent as voiceId; the Result follows the same rules as getAiInfo.
     */
    suspend fun getAudioFile2AiCommon(
        owner: LifecycleOwner,
        aiId: String,
        text: String?,
        sound: String?
    ): Flow<Result<AiSpeechSynthesisApi.Bean>> {
        return channelFlow {
            try {
                val response = EasyHttp.post(owner)
                    .api(AiSpeechSynthesisApi().apply {
                        this.aiId = aiId
                        this.voiceId = sound
                        this.text = text
                    })
                    .execute(object : ResponseClass<HttpData<AiSpeechSynthesisApi.Bean>>() {})
                val bean = response.data
                if (response.isSuccess && bean != null) {
                    send(Result.success(bean))
                } else {
                    send(Result.failure(IllegalStateException("Request failed")))
                }
            } catch (e: Exception) {
                send(Result.failure(e))
            }
        }.flowOn(ioDispatcher)
    }

    /**
     * The parameter order is aiId, sound, text, model, while the request fields are set in a
     * different order, so positional callers must follow the signature. The Result follows
     * getAiInfo's rules.
     */
    suspend fun getAudioFile2AiMiniMax(
        owner: LifecycleOwner,
        aiId: String,
        sound: String?,
        text: String?,
        model: String?
    ): Flow<Result<AiMiniMaxSpeechSynthesisApi.Bean>> {
        return channelFlow {
            try {
                val response = EasyHttp.post(owner)
                    .api(AiMiniMaxSpeechSynthesisApi().apply {
                        this.aiId = aiId
                        this.sound = sound
                        this.model = model
                        this.text = text
                    })
                    .execute(object : ResponseClass<HttpData<AiMiniMaxSpeechSynthesisApi.Bean>>() {})
                val bean = response.data
                if (response.isSuccess && bean != null) {
                    send(Result.success(bean))
                } else {
                    send(Result.failure(IllegalStateException("Request failed")))
                }
            } catch (e: Exception) {
                send(Result.failure(e))
            }
        }.flowOn(ioDispatcher)
    }

    /**
     * A Room DAO Flow emits again after each change to the queried table, so this flow sends the
     * whole converted list on every change rather than once. Without a DAO it emits one empty list
     * and completes.
     */
    fun getMessages(conversationId: String): Flow<List<ChatMessage>> {
        val source = messageDao?.getAllMessages(conversationId) ?: flowOf(emptyList())
        return source.map { entities ->
            entities.map { entity -> ChatMessage.fromEntity(entity) }
        }.flowOn(ioDispatcher)
    }

    /**
     * Streams at most two lists: the local page, then the page re-read after a server fetch. Each
     * cache write below copies the state captured here, not the current cache entry. A later write
     * therefore replaces fields set by an earlier one, including the entry written inside
     * fetchRemoteMessages; after each emitted list the cursors move to its oldest row.
     */
    fun getMessagesWithPaging(
        lifecycleOwner: LifecycleOwner,
        conversationId: String,
        size: Int = pageSize
    ): Flow<List<ChatMessage>> = channelFlow {
        // Get or initialize conversation state
        val state = conversationCache.getOrPut(conversationId) {
            // The first call stores a default state, so a later loadMoreMessages finds an entry
            // and does not end at once.
            ChatStreamState()
        }
        // Both local reads use this captured cursor and the repository's pageSize, not size; size
        // only matters when hasMore is computed from a server page.
        val lastTimestamp = state.lastTimestamp

        try {
            // 1. First load data from database using Flow collection
            val localDataList = messageDao?.getMessagesByPage(conversationId, lastTimestamp, pageSize)
                ?.firstOrNull() ?: emptyList()

            // The local list is sent even when it is empty, so a collector always gets a first
            // list before any server request starts.
            val entity = localDataList.map { entity ->
                ChatMessage.fromEntity(entity)
            }
            // 2. Emit local data immediately
            send(entity)

            // When there are local rows, hasMore first takes the flag stored on the first row,
            // then rememberOldest moves both cursors to the oldest row, reading the entry just
            // written. An empty local list leaves the entry as getOrPut made it.
            localDataList.firstOrNull()?.let { first ->
                conversationCache[conversationId] = state.copy(hasMore = first.hasMore)
                rememberOldest(conversationId, localDataList)
            }

            // 3. Check if we have enough data from database
            // Local data is enough when there is any and either nothing more is expected or a full page was read
            if (localDataList.isNotEmpty() && (!state.hasMore || localDataList.size >= pageSize)) {
                // This test reads hasMore from the state captured at the start, not the value
                // written just above. Example with pageSize 20: 20 local rows stop here, 5 rows
                // with hasMore true go on to the server, 5 rows with hasMore false stop, and no
                // rows always go to the server.
                return@channelFlow
            }

            // 4. Load from server
            val remoteDataList = fetchRemoteMessages(
                lifecycleOwner = lifecycleOwner,
                conversationId = conversationId,
                page = state.page,
                size = size,
                lastMessageId = state.lastMessageId,
                lastTimestamp = lastTimestamp,
                conversationState = state
            )
            remoteDataList.lastOrNull()?.let { last ->
                conversationCache[conversationId] = state.copy(
                    lastTimestamp = last.timestamp
                )
            }

            // 5. Handle empty returned data
            if (remoteDataList.isEmpty()) {
                // With hasMore false, loadMoreMessages stops calling this flow for the
                // conversation. Step 8 still runs, so the collector gets a second list read with
                // the same cursor.
                conversationCache[conversationId] = state.copy(
                    hasMore = false
                )
            } else {
                // 6. Save server data to database using transaction
                database?.withTransaction {
                    // The whole page is inserted in one Room transaction, so the re-read in step 8
                    // sees all of it or none. After that, hasMore depends on size: with size 20, a
                    // 20-row page keeps hasMore true and a 12-row page sets it false, whatever the
                    // server's complete flag said.
                    messageDao?.insertMessages(remoteDataList)
                }

                // 7. Update conversation state
                conversationCache[conversationId] = state.copy(
                    lastMessageId = remoteDataList.last().msgId,
                    hasMore = remoteDataList.size >= size
                )
            }

            // 8. Load final data from database
            val finalMessages = messageDao?.getMessagesByPage(conversationId, lastTimestamp, pageSize)
                ?.firstOrNull() ?: emptyList()

            // 9. Emit final data
            val entities = finalMessages.map { entity ->
                ChatMessage.fromEntity(entity)
            }
            // The re-read uses the same lastTimestamp and pageSize as the first read, this time
            // after the server rows were inserted.
            send(entities)
            // The cursors move only after sending, so the next paging call starts before the
            // oldest row of this second list.
            rememberOldest(conversationId, finalMessages)
        } catch (e: Exception) {
            // The error is printed and rethrown, so the collector's flow fails with it; no Result
            // wrapper is used on this path.
            e.printStackTrace()
            throw e
        }
    }.flowOn(ioDispatcher)


    /**
     * Ends a failed stream under the same mutex as the stream events: the user message becomes
     * FAILED, one failure (see streamError) is sent and the channel is closed. The callback sets the
     * flag while the lock is still held, so data or done events handled later are dropped.
     */
    private fun emitUserMessageResult(
        userMessageEntity: ChatMessageEntity?,
        userMessageId: String,
        aiMessage: ChatMessageEntity,
        aiMessageId: String,
        channel: ProducerScope<Result<ChatMessage>>,
        finalMessageSentMutex: Mutex,
        errorMessage: String? = null,
        exception: Throwable? = null,
        onResultSent: (Boolean?) -> Unit
    ) {
        // The work is launched on the single-parallelism scope used by the event handlers, so the
        // calling callback returns at once and the failure is handled on the same dispatcher as
        // data and done events.
        channel.launch(scope) {
            finalMessageSentMutex.withLock {
                // The user's message was not answered: it is stored and shown as FAILED, so it can
                // be sent again.
                userMessageEntity?.let {
                    // Without a user message, as in aiContinueChat, no row is changed and only the
                    // failure is sent.
                    val failed = it.copy(status = MessageStatus.FAILED)
                    // The FAILED copy is built from the entity handed to the stream, not re-read
                    // from the database, and it is written before it is emitted.
                    messageDao?.insertMessage(failed)
                    channel.send(Result.success(ChatMessage.fromEntity(failed)))
                }
                // The failure is sent after the FAILED message, so a collector sees the status
                // change first.
                channel.send(Result.failure(streamError(userMessageId, aiMessageId, errorMessage, exception)))
                // The flag is set here, before the lock is released, which stops any data, message
                // or done event still waiting for the lock.
                onResultSent(true)
                // Closing the channel ends the stream's awaitClose, which disconnects the SSE
                // client.
                channel.close()
            }
        }
    }

    /**
     * The failure of a chat stream, naming the local ids of the exchange. An error event's data is
     * {"code", "message"} (a plain text is taken as the message); a transport failure has no code.
     */
    private fun streamError(
        userMessageId: String,
        aiMessageId: String,
        errorMessage: String?,
        exception: Throwable?
    ): SEEException {
        // A parse that throws gives null here. Example: an error event with a JSON body that has
        // code and message yields both; a plain text such as "busy" yields code null and text
        // "busy"; a transport error, where errorMessage is null, yields code null and the
        // exception's message.
        val payload = errorMessage?.let { runCatching { ChatMessage.parse(it) }.getOrNull() }
        val text = payload?.message ?: exception?.message ?: errorMessage
        return SEEException(payload?.code, text, userMessageId, aiMessageId)
    }


    /**
     * Same behaviour as emitUserMessageResult, for streams built on a ChatMessage.AudioAndTextMessage.
     */
    private fun emitAiMessageResult(
        userMessageEntity: ChatMessageEntity?,
        userMessageId: String,
        aiMessage: ChatMessage.AudioAndTextMessage,
        aiMessageId: String,
        channel: ProducerScope<Result<ChatMessage>>,
        finalMessageSentMutex: Mutex,
        errorMessage: String? = null,
        exception: Throwable? = null,
        onResultSent: (Boolean?) -> Unit
    ) {
        // Unlike emitUserMessageResult, nothing is stored: the AI message is not marked failed and
        // only the failure is sent. The raw data of an error event becomes the Exception message.
        channel.launch(scope) {
            finalMessageSentMutex.withLock {
                channel.send(Result.failure(exception ?: Exception(errorMessage)))
                onResultSent(true)
                channel.close()
            }
        }
    }


    /**
     * Registers the event and error handlers for one reply stream and returns at once; the caller
     * must connect the client afterwards and keep the channel open with awaitClose. Data and
     * message events send the growing reply without storing it. Done stores the user row as SENT
     * and the AI row with the full text, then closes the channel. An error event or a transport
     * error goes to emitUserMessageResult. The buffer, mutex and flag are created on each call, so
     * two streams never share them.
     */
    private suspend fun handleSseStream(
        conversationId: String,
        userMessageEntity: ChatMessageEntity?,
        aiMessageEntity: ChatMessageEntity,
        sseClient: EnhancedLifecycleAwareSSEClient,
        channel: ProducerScope<Result<ChatMessage>>
    ) {
        // Once the flag is true, later data, message and done events have no effect.
        val finalMessageSent = booleanArrayOf(false) // Use array to make it mutable
        // Each emission carries the whole text so far, not only the new chunk. Example: chunks
        // "Hel" then "lo" emit "Hel" then "Hello", and done stores "Hello".
        val aiContent = StringBuilder()
        val finalMessageSentMutex = Mutex()

        // With no user message the id is empty, but it is still used for the lookup on done and
        // named in the failure.
        val userMessageId = userMessageEntity?.id ?: ""
        val aiMessageId = aiMessageEntity.id

        // Each event is launched onto scope, which has parallelism 1, and then takes the mutex, so
        // the handlers of one stream do not interleave even across their suspending sends and DAO
        // calls.
        sseClient.setOnEvent { _, event, data ->
            when (event) {
                "data" -> {
                    // Streaming copies are only emitted; the database keeps the placeholder row
                    // until done.
                    channel.launch(scope) {
                        finalMessageSentMutex.withLock {
                            if (finalMessageSent[0]) return@withLock
                            aiContent.append(data)
                            // The copy keeps the placeholder's status and ids; only the content
                            // grows.
                            val streamingMessage = aiMessageEntity.copy(content = aiContent.toString())
                            channel.send(Result.success(ChatMessage.fromEntity(streamingMessage)))
                        }
                    }
                }

                "done" -> {
                    channel.launch(scope) {
                        finalMessageSentMutex.withLock {
                            if (finalMessageSent[0]) return@withLock
                            // Mark that we've sent the final message
                            finalMessageSent[0] = true
                            // On done the user row is re-read from the database and stored as
                            // SENT, and the AI row is stored with the accumulated content. If the
                            // stream ends with an error, neither row is updated here, and the AI
                            // row keeps what was inserted before streaming.
                            // The done event's data is {"msg_data", "reply_data"}: the stored
                            // user message and reply as the server keeps them; their server ids
                            // let a later history load find these rows. Either may be missing.
                            val stored = runCatching { ChatMessage.parse(data) }.getOrNull()
                            // A missing or unparseable body leaves both values null, and the ids,
                            // times, manager and source below fall back to the stored or
                            // placeholder values.
                            val userData = stored?.msg_data
                            val replyData = stored?.reply_data
                            // The user row is read again by its local id, so changes stored since
                            // sending are kept. If no row is found, no user message is written or
                            // sent.
                            messageDao?.getMessageById(conversationId, userMessageId)
                                ?.let {
                                    // create_time is multiplied by 1000 into the stored timestamp,
                                    // so 5 becomes 5000; zero, negative or missing values keep the
                                    // row's own time.
                                    it.copy(
                                        status = MessageStatus.SENT,
                                        msgId = userData?.id ?: it.msgId,
                                        timestamp = userData?.create_time?.takeIf { t -> t > 0 }?.times(1000) ?: it.timestamp
                                    )
                                }
                                ?.let {
                                    messageDao?.insertMessage(it)
                                    channel.send(Result.success(ChatMessage.fromEntity(it)))
                                }
                            // The stored AI row takes the full buffer and SENT, plus the server's
                            // id, time and source when the reply data has them.
                            val finalMessage = aiMessageEntity.copy(
                                content = aiContent.toString(),
                                status = MessageStatus.SENT,
                                msgId = replyData?.id ?: aiMessageEntity.msgId,
                                timestamp = replyData?.create_time?.takeIf { it > 0 }?.times(1000) ?: aiMessageEntity.timestamp,
                                manager = if (aiMessageEntity.type == MessageType.AUDIO_AND_TEXT && replyData != null) {
                                    // Only an AUDIO_AND_TEXT reply with reply data gets a new
                                    // AudioAndTextManager, and a missing read_content or
                                    // expected_read_time becomes an empty string; other types keep
                                    // their manager.
                                    MessageManager.AudioAndTextManager(
                                        readContent = replyData.read_content ?: "",
                                        expectedReadTime = replyData.expected_read_time ?: ""
                                    )
                                } else aiMessageEntity.manager,
                                source = replyData?.source ?: aiMessageEntity.source
                            )
                            messageDao?.insertMessage(finalMessage)
                            // The final message is sent before the close, so the collector
                            // receives it before the flow ends.
                            channel.send(Result.success(ChatMessage.fromEntity(finalMessage)))
                            // The free chats with this chat model are used up: the reply still
                            // arrives, and the screen offers more.
                            if (replyData != null && replyData.chat_free_num.parseIntOrDefault(99) <= 0) {
                                // A count read with parseIntOrDefault(99) that is at or below
                                // zero, such as "0", sends this failure after the final reply, so
                                // the collector gets the reply first.
                                channel.send(Result.failure(ChatFreeNumException("Chat free num is zero", replyData.chat_model_id)))
                            }
                            // Closing ends awaitClose in the caller, which disconnects the client;
                            // events that arrive later find the flag set.
                            channel.close()
                        }
                    }
                }

                "error" -> {
                    // The raw event data becomes errorMessage for streamError, and the callback
                    // sets the flag while the lock is held.
                    emitUserMessageResult(
                        userMessageEntity,
                        userMessageId,
                        aiMessageEntity,
                        aiMessageId,
                        channel,
                        finalMessageSentMutex,
                        data,
                        null
                    ) {
                        if (it == true) {
                            finalMessageSent[0] = true
                        }
                    }
                }

                "message" -> {
                    // Message events are handled like data events and append to the same buffer.
                    channel.launch(scope) {
                        finalMessageSentMutex.withLock {
                            if (finalMessageSent[0]) return@withLock
                            aiContent.append(data)
                            val streamingMessage = aiMessageEntity.copy(content = aiContent.toString())
                            channel.send(Result.success(ChatMessage.fromEntity(streamingMessage)))
                        }
                    }
                }
            }
        }

        // Transport failures arrive here as a Throwable and reach the collector as an SEEException
        // without a code.
        sseClient.setOnError { error ->
            emitUserMessageResult(
                userMessageEntity,
                userMessageId,
                aiMessageEntity,
                aiMessageId,
                channel,
                finalMessageSentMutex,
                null,
                error
            ) {
                if (it == true) {
                    finalMessageSent[0] = true
                }
            }
        }


    }


    // SSE stream processing for the ChatMessage type

    private suspend fun handleSseStreamWithBean(
        conversationId: String,
        userMessageEntity: ChatMessageEntity?,
        aiMessageEntity: ChatMessage.AudioAndTextMessage,
        sseClient: EnhancedLifecycleAwareSSEClient,
        channel: ProducerScope<Result<ChatMessage>>
    ) {
        // The per-stream state matches handleSseStream, but every result here is a copy of the
        // AudioAndTextMessage and nothing is written to the database.
        val finalMessageSent = booleanArrayOf(false) // Use array to make it mutable
        val aiContent =
            StringBuilder()
        val finalMessageSentMutex = Mutex()

        val userMessageId = userMessageEntity?.id ?: ""
        val aiMessageId = aiMessageEntity.id

        // ChatMessage Event processing:
        // - data/message events are accumulated in aiContent
        // - done events send the accumulated content
        // - error events report errors
        sseClient.setOnEvent { _, event, data ->
            when (event) {
                "data" -> {
                    channel.launch(scope) {
                        finalMessageSentMutex.withLock {
                            if (finalMessageSent[0]) return@withLock
                            // Accumulate AI response content
                            aiContent.append(data)
                            // The copy keeps the status it came with, RETRYING when called from
                            // regenerateAiReply, while its content grows.
                            channel.send(Result.success(aiMessageEntity.copy(content = aiContent.toString())))
                        }
                    }
                }

                "done" -> {
                    channel.launch(scope) {
                        finalMessageSentMutex.withLock {
                            if (finalMessageSent[0]) return@withLock
                            finalMessageSent[0] = true
                            // The final copy is only emitted, with its status unchanged; the
                            // stored AI row is not rewritten.
                            channel.send(Result.success(aiMessageEntity.copy(content = aiContent.toString())))
                            // Closing ends the caller's awaitClose, which disconnects the client.
                            channel.close()
                        }
                    }
                }

                "error" -> {
                    // Handle error event
                    emitAiMessageResult(
                        userMessageEntity,
                        userMessageId,
                        aiMessageEntity,
                        aiMessageId,
                        channel,
                        finalMessageSentMutex,
                        data,
                        null
                    ) {
                        if (it == true) {
                            finalMessageSent[0] = true
                        }
                    }
                }

                "message" -> {
                    // Message events append to the same buffer as data events.
                    channel.launch(scope) {
                        finalMessageSentMutex.withLock {
                            if (finalMessageSent[0]) return@withLock
                            // Accumulate AI response content
                            aiContent.append(data)
                            channel.send(Result.success(aiMessageEntity.copy(content = aiContent.toString())))
                        }
                    }
                }
            }
        }


        // Handle error
        sseClient.setOnError { error ->
            emitAiMessageResult(
                userMessageEntity,
                userMessageId,
                aiMessageEntity,
                aiMessageId,
                channel,
                finalMessageSentMutex,
                null,
                error
            ) {
                if (it == true) {
                    finalMessageSent[0] = true
                }
            }
        }

    }


    /**
     * Continues paging only after getMessagesWithPaging has created the conversation's entry.
     */
    suspend fun loadMoreMessages(
        lifecycleOwner: LifecycleOwner,
        conversationId: String,
        size: Int = pageSize
    ): Flow<List<ChatMessage>> = channelFlow {
        // With no entry, for example after aiRestart removed it, the flow completes without
        // sending anything.
        val state = conversationCache[conversationId] ?: return@channelFlow

        // A hasMore of false also completes the flow without sending anything.
        if (state.hasMore) {
            // The page is raised before paging, so getMessagesWithPaging reads the new number, for
            // example 1 after 0; the number only tags the rows stored from the server.
            conversationCache[conversationId] = state.copy(
                page = state.page + 1
            )
            // Forwards the one or two lists that getMessagesWithPaging sends.
            getMessagesWithPaging(lifecycleOwner, conversationId, size).collect {
                send(it)
            }
        }
    }.flowOn(ioDispatcher)

    /**
     * Retry sending a message: marks the stored user message as retrying, creates a new AI
     * placeholder message and streams the reply over SSE.
     */
    suspend fun retryMessage(
        conversationId: String,
        message: ChatMessage,
        aiMessage: ChatMessageEntity,
        sseClient: EnhancedLifecycleAwareSSEClient
    ): Flow<Result<ChatMessage>> = channelFlow {
        // A message that is no longer stored ends the flow with nothing sent. The RETRYING copy
        // with the new time is emitted but not written back.
        val userMessage = messageDao?.getMessageById(conversationId, message.id)?.copy(
            timestamp = System.currentTimeMillis(),
            status = MessageStatus.RETRYING
        ) ?: return@channelFlow
        // This is the server msgId, not the local id, and the failure path updates the status by
        // it.
        val userMessageId = userMessage.msgId
        send(Result.success(ChatMessage.fromEntity(userMessage)))

        // The new msgId is "ai_" plus the current milliseconds, e.g. "ai_1234" for 1234; the
        // placeholder keeps aiMessage's local id.
        val aiMessageId = "ai_" + System.currentTimeMillis()
        val initialAiMessage = aiMessage.copy(
            msgId = aiMessageId,
            timestamp = System.currentTimeMillis()
        )
        database?.withTransaction {
            messageDao?.insertMessage(initialAiMessage)
        }
        // trySend does not suspend; when the channel buffer is full it fails instead of waiting.
        trySend(Result.success(ChatMessage.fromEntity(initialAiMessage)))

        try {
            // Handlers must be registered before connect. awaitClose then keeps the producer alive
            // until a handler closes the channel or the collector cancels, and it disconnects the
            // client in either case.
            handleSseStream(conversationId, userMessage, initialAiMessage, sseClient, this)
            sseClient.connect()
            awaitClose { sseClient.disconnect() }
        } catch (e: Exception) {
            database?.withTransaction {
                // Exceptions from connect mark the user row FAILED by its msgId and send the
                // exception.
                messageDao?.updateMessageStatus(userMessageId, MessageStatus.FAILED)
            }
            send(Result.failure(e))
        }
    }.flowOn(ioDispatcher)

    /**
     * Send a message and stream the AI reply
     */
    suspend fun sendMessage(
        conversationId: String,
        userMessage: ChatMessageEntity,
        aiMessage: ChatMessageEntity,
        messageType: MessageType,
        sseClient: EnhancedLifecycleAwareSSEClient
    ): Flow<Result<ChatMessage>> {
        // Storage and emission happen before connecting (user row, preview, then AI placeholder),
        // so a collector can show both messages before any streamed text arrives.
        return channelFlow {
            messageDao?.insertMessage(userMessage)
            // The conversation preview is updated from the user message; the done handler does not
            // update it for the reply.
            updateMessageStatus(conversationId, userMessage, messageType)
            send(Result.success(ChatMessage.fromEntity(userMessage)))
            messageDao?.insertMessage(aiMessage)
            send(Result.success(ChatMessage.fromEntity(aiMessage)))
            try {
                // This is the same connect and await sequence as retryMessage; a connect failure
                // sends only the exception and leaves both rows as stored.
                handleSseStream(conversationId, userMessage, aiMessage, sseClient, this)
                sseClient.connect()
                awaitClose { sseClient.disconnect() }
            } catch (e: Exception) {
                send(Result.failure(e))
            }
        }.flowOn(ioDispatcher)
    }

    /**
     * Reads the first row's hasMore, and an empty list gives true, so an empty page counts as one
     * that needs loading.
     */
    private fun shouldLoadMore(localList: List<ChatMessageEntity>): Boolean {
        val r = localList.firstOrNull()?.hasMore ?: true
        Log.e("dsafsaadsa", "shouldLoadMore: $r")
        // true means more messages should be loaded
        return r
    }

    /**
     * Called after a user message is stored, so the conversation's preview and time follow that
     * message.
     */
    internal suspend fun updateMessageStatus(
        conversationId: String,
        messageEntity: ChatMessageEntity,
        messageType: MessageType
    ) {
        val dao = messageStatusDao ?: return
        // Does nothing without a database; the stored text is the message's preview (ChatMessage.getPreviewText).
        dao.updateStatus(
            conversationId,
            ChatMessage.getPreviewText(messageType, messageEntity),
            messageEntity.timestamp
        )
    }

    /**
     * Only an existing row is changed: content comes from messageItem and status becomes SENT,
     * while every other stored field is kept. A missing row means nothing is written.
     */
    suspend fun updateMessages(conversationId: String, messageItem: ChatMessage) {
        withContext(ioDispatcher) {
            val needSend = messageDao?.getMessageById(conversationId, messageItem.id)
            val chatMessage = needSend?.copy(
                content = messageItem.content,
                status = MessageStatus.SENT
            )
            chatMessage?.also {
                messageDao?.insertMessage(it)
            }
        }
    }


    /**
     * Add memory API
     */
    suspend fun addMemory(
        owner: LifecycleOwner,
        aiId: String?,
        memoryContent: String?
    ): Flow<Result<Any>> {
        // Success carries Unit when the response has no data, so a successful response without a
        // body still counts as success, unlike getAiInfo; the other Result<Any> requests below do
        // the same.
        return channelFlow {
            try {
                val response = EasyHttp.post(owner)
                    .api(AddMemoryApi().apply {
                        this.aiId = aiId
                        this.memoryContent = memoryContent
                    })
                    .execute(object : ResponseClass<HttpData<Any>>() {})
                if (response.isSuccess) {
                    send(Result.success(response.data ?: Unit))
                } else {
                    send(Result.failure(IllegalStateException("Request failed")))
                }
            } catch (e: Exception) {
                send(Result.failure(e))
            }
        }.flowOn(ioDispatcher)
    }

    /**
     * Modify avatar API
     */
    suspend fun uploadImage(
        owner: LifecycleOwner,
        file: File
    ): Flow<Result<UpdateImageApi.Bean>> {
        // The file is sent in the request, and a successful response without a Bean is reported as
        // a failure.
        return channelFlow {
            try {
                val response = EasyHttp.post(owner)
                    .api(UpdateImageApi().apply { this.file = file })
                    .execute(object : ResponseClass<HttpData<UpdateImageApi.Bean>>() {})
                val bean = response.data
                if (response.isSuccess && bean != null) {
                    send(Result.success(bean))
                } else {
                    send(Result.failure(IllegalStateException("Request failed")))
                }
            } catch (e: Exception) {
                send(Result.failure(e))
            }
        }.flowOn(ioDispatcher)
    }

    /**
     * Chat backtrack API
     */
    suspend fun aiChatBacktrack(
        owner: LifecycleOwner,
        aiId: String?,
        lastMessageId: String?
    ): Flow<Result<Any>> {
        // Only the server is asked; local rows are left as they are. The overload below that takes
        // a non-null msgId also sends type "1" and reports the server's message on failure.
        return channelFlow {
            try {
                val response = EasyHttp.post(owner)
                    .api(AiChatBacktrackApi().apply {
                        this.id = aiId
                        this.msgId = lastMessageId
                    })
                    .execute(object : ResponseClass<HttpData<Any>>() {})
                if (response.isSuccess) {
                    send(Result.success(response.data ?: Unit))
                } else {
                    send(Result.failure(IllegalStateException("Request failed")))
                }
            } catch (e: Exception) {
                send(Result.failure(e))
            }
        }.flowOn(ioDispatcher)
    }

    /**
     * Chat rollback API
     */
    suspend fun aiChatRetract(
        owner: LifecycleOwner,
        aiId: String?,
        lastMessageId: String?
    ): Flow<Result<Any>> {
        // As with backtrack, local rows are not changed here.
        return channelFlow {
            try {
                val response = EasyHttp.post(owner)
                    .api(AiChatRetractApi().apply {
                        this.aiId = aiId
                        this.lastMessageId = lastMessageId
                    })
                    .execute(object : ResponseClass<HttpData<Any>>() {})
                if (response.isSuccess) {
                    send(Result.success(response.data ?: Unit))
                } else {
                    send(Result.failure(IllegalStateException("Request failed")))
                }
            } catch (e: Exception) {
                send(Result.failure(e))
            }
        }.flowOn(ioDispatcher)
    }

    /**
     * AI regeneration API
     */
    suspend fun regenerateAiReply(
        conversationId: String,
        aiMessageEntity: ChatMessageEntity,
        sseClient: EnhancedLifecycleAwareSSEClient
    ): Flow<Result<ChatMessage>> {
        return channelFlow {
            // A stored message that does not convert to an AudioAndTextMessage ends the flow with
            // nothing sent. The RETRYING copy is emitted but not written.
            val initialAiMessage = ChatMessage.fromEntity(
                aiMessageEntity.copy(
                    timestamp = System.currentTimeMillis(),
                    status = MessageStatus.RETRYING
                )
            ) as? ChatMessage.AudioAndTextMessage ?: return@channelFlow
            send(Result.success(initialAiMessage))
            try {
                // No user message is passed, and handleSseStreamWithBean stores nothing, so the
                // regenerated reply exists only in the emitted results.
                handleSseStreamWithBean(conversationId, null, initialAiMessage, sseClient, this)
                sseClient.connect()
                awaitClose { sseClient.disconnect() }
            } catch (e: Exception) {
                send(Result.failure(e))
            }
        }.flowOn(ioDispatcher)
    }

    /**
     * Continue API
     */
    suspend fun aiFollow(
        owner: LifecycleOwner,
        aiId: String?,
        status: Int?
    ): Flow<Result<Any>> {
        return channelFlow {
            try {
                val response = EasyHttp.post(owner)
                    .api(AiFollowApi().apply {
                        this.status = status
                        this.aiId = aiId
                    })
                    .execute(object : ResponseClass<HttpData<Any>>() {})
                if (response.isSuccess) {
                    send(Result.success(response.data ?: Unit))
                } else {
                    send(Result.failure(IllegalStateException("Request failed")))
                }
            } catch (e: Exception) {
                send(Result.failure(e))
            }
        }.flowOn(ioDispatcher)
    }

    /**
     * Pull several replies of AI interface before
     */
    suspend fun aiReSay(
        owner: LifecycleOwner,
        aiId: String?,
        messageId: String?
    ): Flow<Result<AiReSayApi.Bean>> {
        return channelFlow {
            try {
                val response = EasyHttp.post(owner)
                    .api(AiReSayApi().apply {
                        this.aiId = aiId
                        this.messageId = messageId
                    })
                    .execute(object : ResponseClass<HttpData<AiReSayApi.Bean>>() {})
                val bean = response.data
                if (response.isSuccess && bean != null) {
                    send(Result.success(bean))
                } else {
                    send(Result.failure(IllegalStateException("Request failed")))
                }
            } catch (e: Exception) {
                send(Result.failure(e))
            }
        }.flowOn(ioDispatcher)
    }

    /**
     * Edit Chat Interface API
     */
    suspend fun editMessageStream(
        conversationId: String,
        message: ChatMessage,
        sseClient: EnhancedLifecycleAwareSSEClient
    ): Flow<Result<ChatMessage>> {
        return channelFlow {
            // A message that is no longer stored ends the flow. The edited text and the new time
            // are written back, and the stored status is kept.
            val userMessage = messageDao?.getMessageById(conversationId, message.id)?.copy(
                content = message.content,
                timestamp = System.currentTimeMillis()
            ) ?: return@channelFlow
            messageDao?.insertMessage(userMessage)
            send(Result.success(ChatMessage.fromEntity(userMessage)))
            val aiMessageId = "ai_" + System.currentTimeMillis()
            // The placeholder copies the edited user row, sets id and msgId both to "ai_" plus the
            // current milliseconds and empties the content, so it keeps the user row's other
            // fields, including type and status.
            val initialAiMessage = userMessage.copy(
                id = aiMessageId,
                msgId = aiMessageId,
                content = ""
            )
            messageDao?.insertMessage(initialAiMessage)
            send(Result.success(ChatMessage.fromEntity(initialAiMessage)))
            try {
                // A connect failure sends only the exception; both rows stay as written above.
                handleSseStream(conversationId, userMessage, initialAiMessage, sseClient, this)
                sseClient.connect()
                awaitClose { sseClient.disconnect() }
            } catch (e: Exception) {
                send(Result.failure(e))
            }
        }.flowOn(ioDispatcher)
    }

    /**
     * Resend chat interface API
     */
    suspend fun resendMessageStream(
        conversationId: String,
        message: ChatMessage,
        sseClient: EnhancedLifecycleAwareSSEClient
    ): Flow<Result<ChatMessage>> {
        return channelFlow {
            // Unlike retryMessage, the RETRYING copy is stored before it is emitted, and the text
            // is unchanged.
            val userMessage = messageDao?.getMessageById(conversationId, message.id)?.copy(
                timestamp = System.currentTimeMillis(),
                status = MessageStatus.RETRYING
            ) ?: return@channelFlow
            messageDao?.insertMessage(userMessage)
            send(Result.success(ChatMessage.fromEntity(userMessage)))
            val aiMessageId = "ai_" + System.currentTimeMillis()
            // Built as in editMessageStream: a copy of the user row with new ids and empty
            // content.
            val initialAiMessage = userMessage.copy(
                id = aiMessageId,
                msgId = aiMessageId,
                content = ""
            )
            messageDao?.insertMessage(initialAiMessage)
            send(Result.success(ChatMessage.fromEntity(initialAiMessage)))
            try {
                handleSseStream(conversationId, userMessage, initialAiMessage, sseClient, this)
                sseClient.connect()
                awaitClose { sseClient.disconnect() }
            } catch (e: Exception) {
                send(Result.failure(e))
            }
        }.flowOn(ioDispatcher)
    }

    /**
     * AI guesses the chat interface you want to send API
     */
    suspend fun aiReplyForecast(
        owner: LifecycleOwner,
        aiId: String?
    ): Flow<Result<AiReplyForecastApi.Bean>> {
        return channelFlow {
            try {
                val response = EasyHttp.post(owner)
                    .api(AiReplyForecastApi().apply { this.aiId = aiId })
                    .execute(object : ResponseClass<HttpData<AiReplyForecastApi.Bean>>() {})
                val bean = response.data
                if (response.isSuccess && bean != null) {
                    send(Result.success(bean))
                } else {
                    send(Result.failure(IllegalStateException("Request failed")))
                }
            } catch (e: Exception) {
                send(Result.failure(e))
            }
        }.flowOn(ioDispatcher)
    }

    /**
     * AI restart interface API
     */
    suspend fun aiRestart(
        owner: LifecycleOwner,
        aiId: String?
    ): Flow<Result<Any>> {
        return channelFlow {
            try {
                val response = EasyHttp.post(owner)
                    .api(AiRestartApi().apply { this.aiId = aiId })
                    .execute(object : ResponseClass<HttpData<Any>>() {})
                if (response.isSuccess) {
                    // The conversation's local rows and paging entry are removed only after the
                    // server confirms and only when aiId is non-null. The success is sent
                    // afterwards, so a collector already finds the conversation empty.
                    aiId?.let {
                        messageDao?.deleteMessagesByConversation(it)
                        // Paging starts from the newest message again.
                        conversationCache.remove(it)
                    }
                    send(Result.success(response.data ?: Unit))
                } else {
                    send(Result.failure(IllegalStateException("Request failed")))
                }
            } catch (e: Exception) {
                send(Result.failure(e))
            }
        }.flowOn(ioDispatcher)
    }

    /**
     * Chat text rewriting API
     */
    suspend fun aiRewrite(
        owner: LifecycleOwner,
        aiId: String,
        originState: String,
        originType: String?,
        originText: String
    ): Flow<Result<ChatMessage>> {
        return channelFlow {
            try {
                val response = EasyHttp.post(owner)
                    .api(AiRewriteApi().apply {
                        this.aiId = aiId
                        // originType is sent as the server message id and the type is always "1";
                        // the content is the text to rewrite.
                        this.msgId = originType
                        this.type = "1"
                        this.content = originText
                    })
                    .execute(object : ResponseClass<HttpData<AiRewriteApi.Bean>>() {})
                val bean = response.data
                // originState is the local id of the rewritten message; it is not sent to the
                // server, only used to find the stored message, which takes the new text.
                val stored = messageDao?.getMessageById(aiId, originState)
                // All three must hold: a server success without a stored row, or a stored row
                // without a Bean, gives the same failure. aiId also serves as the conversation id
                // for the lookup.
                if (response.isSuccess && bean != null && stored != null) {
                    val rewritten = ChatMessage.fromRewrite(bean, stored)
                    // The rewritten row is written before it is emitted.
                    messageDao?.insertMessage(rewritten)
                    send(Result.success(ChatMessage.fromEntity(rewritten)))
                } else {
                    send(Result.failure(IllegalStateException("Request failed")))
                }
            } catch (e: Exception) {
                send(Result.failure(e))
            }
        }.flowOn(ioDispatcher)
    }

    /**
     * Sends the same request as aiRewrite but returns the Bean without touching the database.
     */
    suspend fun aiRewriteFromServer(
        owner: LifecycleOwner,
        aiId: String,
        originState: String,
        originType: String?,
        originText: String
    ): Flow<Result<AiRewriteApi.Bean>> {
        return channelFlow {
            try {
                val response = EasyHttp.post(owner)
                    .api(AiRewriteApi().apply {
                        this.aiId = aiId
                        this.msgId = originType
                        this.type = "1"
                        this.content = originText
                    })
                    .execute(object : ResponseClass<HttpData<AiRewriteApi.Bean>>() {})
                val bean = response.data
                if (response.isSuccess && bean != null) {
                    send(Result.success(bean))
                } else {
                    send(Result.failure(IllegalStateException("Request failed")))
                }
            } catch (e: Exception) {
                send(Result.failure(e))
            }
        }.flowOn(ioDispatcher)
    }


    /**
     * 使用原有的用户消息继续聊天（重新生成AI消息）
     * @param aiMessage 相同的用户消息
     * @param conversationId 对话ID
     * @return 流式响应的 Result<ChatMessage>
     */
    fun aiContinueChat(
        aiMessage: ChatMessageEntity,
        conversationId: String,
        sseClient: EnhancedLifecycleAwareSSEClient
    ): Flow<Result<ChatMessage>> = channelFlow {
        // 1) 创建 AI 消息
        val aiMessageId = "ai_${System.currentTimeMillis()}"
        // Only id and timestamp change, so the new AI row keeps aiMessage's msgId, content and
        // status. This flow has no flowOn, so its body runs in the collector's context.
        val initialAiMessage = aiMessage.copy(
            id = aiMessageId,
            timestamp = System.currentTimeMillis(),
        )

        // 2) 保存初始 AI 消息
        database?.withTransaction {
            messageDao?.insertMessage(initialAiMessage)
        }
        //保存成功就立刻返回到ui层
        trySend(Result.success(ChatMessage.fromEntity(initialAiMessage)))

        try {
            // No user message is given: on error no user row is marked FAILED, and the done
            // handler looks up an empty user id.
            handleSseStream(
                conversationId = conversationId,
                userMessageEntity = null,
                aiMessageEntity = initialAiMessage,
                sseClient = sseClient,
                channel = this
            )
            // 3) 连接 SSE，并在关闭时断开客户端
            sseClient.connect()
            awaitClose {
                sseClient.disconnect()
            }
        } catch (e: Exception) {
            // 标记 AI 消息失败
            database?.withTransaction {
                // Marks the new AI row FAILED by its new local id.
                messageDao?.updateMessageStatus(aiMessageId, MessageStatus.FAILED)
            }
            // 发送错误事件给客户端
            send(Result.failure(e))
        }
    }

    /**
     * Without flowOn, the request runs in the collector's context. The failure text is the
     * server's message, or the chat_msg_request_error string when that is empty; a ResultException
     * keeps the server's code in an ApiException.
     */
    fun addMemory(
        lifecycleOwner: LifecycleOwner,
        id: String,
        content: String
    ): Flow<Result<Any?>> = channelFlow {
        try {
            val response = EasyHttp.post(lifecycleOwner)
                .api(MemoryCreateApi().apply {
                    setId(id)
                    setType("2")
                    setContent(content)
                })
                .execute(object : ResponseClass<HttpData<Any?>>() {})

            if (response != null && response.isSuccess()) {
                send(Result.success(response.getData()))
            } else {
                val msg = response?.getMessage()
                    .orIfEmpty(AppApplication.getInstance().getString(R.string.chat_msg_request_error))
                send(Result.failure(Throwable(msg)))
            }
        } catch (e: ResultException) {
            // The server's refusal keeps its code (memory full opens the slot purchase).
            send(Result.failure(network.ApiException((e.httpData as HttpData<*>).code.toString(), e.message)))
        } catch (e: Throwable) {
            // 网络异常
            send(Result.failure(e))
        }
    }

    /**
     * Also without flowOn. The failure text falls back to chat_msg_backtrack_failed, and every
     * thrown Throwable, including a ResultException, is sent as it is.
     */
    fun aiChatBacktrack(
        lifecycleOwner: LifecycleOwner,
        id: String,
        msgId: String
    ): Flow<Result<Any?>> = channelFlow {
        try {
            val response = EasyHttp.post(lifecycleOwner)
                .api(AiChatBacktrackApi().apply {
                    setId(id)
                    setMsgId(msgId)
                    setType("1")
                })
                .execute(object : ResponseClass<HttpData<Any?>>() {})

            if (response != null && response.isSuccess()) {
                send(Result.success(response.getData()))
            } else {
                val msg = response?.getMessage()
                    .orIfEmpty(AppApplication.getInstance().getString(R.string.chat_msg_backtrack_failed))
                send(Result.failure(Throwable(msg)))
            }
        } catch (e: Throwable) {
            // 网络异常
            send(Result.failure(e))
        }
    }


    /**
     *  处理接收到的 SSE 事件数据
     *  也就是不停的请求chat接口获得sse返回的数据流时，处理返回的数据流
     *  1. 解析数据流
     *  2. 累积消息内容
     *  3. 更新消息状态到数据库和 UI
     */
    private suspend fun handleSSEEvents(
        scope: ProducerScope<Result<ChatMessage>>,
        conversationId: String,
        eventsFlow: Flow<String>,
        userMessage: ChatMessageEntity,
        initialAiMessage: ChatMessageEntity
    ) {
        // Collects raw event strings until eventsFlow completes. Each parseable chunk marked
        // "streaming" is appended in its own coroutine under the mutex, stored with the
        // conversation preview and emitted. When the flow ends, markAiMessageAsFinal stores the
        // final AI row and the user row as SENT. The buffer and the flag are shared by those
        // coroutines and guarded by the mutex.
        val messageBuffer : StringBuilder = StringBuilder()
        /** 是否已经发送最终消息（防止重复） */
        var hasSentFinalMessage = false
        /** 互斥锁（保证协程安全） */
        val mutex = Mutex()

        /**
         * 标记 AI 消息已完成
         * 线程安全，更新状态到数据库和 UI
         */
        suspend fun markAiMessageAsFinal(data: String? = null ) {
            // withLock is inline and releases the lock in a finally block, so the early return
            // below still unlocks.
            mutex.withLock {
                delay(timeMillis = 25)
                // Only the first call does the work; later calls return at once.
                if (hasSentFinalMessage) return
                hasSentFinalMessage = true

                // Example: buffer "Hi" and no data give content "Hi" and SENT, because a missing
                // finish_reason counts as "stop"; data whose finish_reason is anything other than
                // "stop" leaves the row STREAMING.
                val sseData = data?.let { ChatMessage.FACTORY.parse(it) }
                // Appending changes the shared buffer, so the final content is every applied chunk
                // plus this call's parsed data. Without data the message is final (SENT).
                val finalMsg = initialAiMessage.copy(
                    content = messageBuffer.append(sseData?.content ?: "").toString(),
                    status = if ((sseData?.finish_reason ?: "stop") == "stop") {
                        MessageStatus.SENT
                    } else {
                        MessageStatus.STREAMING
                    })
                // Without a database the block ends here and nothing is emitted.
                with(database ?: return@withLock){
                    // The AI row and the user row are written in two separate transactions, AI
                    // first, each followed by a preview update, so the preview ends up taken from
                    // the user message.
                    withTransaction {
                        messageDao?.insertMessage(finalMsg)
                        updateMessageStatus(conversationId, finalMsg, finalMsg.type)
                    }
                    val updatedUserMessage = userMessage.copy(status = MessageStatus.SENT)
                    withTransaction {
                        messageDao?.insertMessage(updatedUserMessage)
                        updateMessageStatus(conversationId, updatedUserMessage, updatedUserMessage.type)
                    }
                }

                // Only the AI message is emitted; the user row's change is stored but not sent.
                scope.trySend(Result.success(ChatMessage.FACTORY.fromEntity(finalMsg)))
            }
        }

        try {
           // 收集 SSE 事件流
           eventsFlow.collect { data: String ->
               val sseData = runCatching { ChatMessage.FACTORY.parse(data) }.getOrNull() ?: return@collect
               // Unparseable strings and any chunk whose finish_reason is not "streaming" are
               // skipped before anything is launched, so their content is never appended.
               if (sseData.finish_reason != "streaming" ) return@collect
                 // 累积内容并更新
               scope.launch {
                   // Each admitted chunk is handled in its own coroutine under the mutex, and the
                   // string is parsed again inside it.
                   mutex.withLock {
                       delay(timeMillis = 25)
                       // A chunk coroutine that takes the lock after the final write does nothing.
                       if (hasSentFinalMessage) return@withLock
                       val sseData =
                           ChatMessage.FACTORY.parse(data)
                       val content: String = messageBuffer.append(sseData.content).toString()
                       // For the chunks admitted above, finish_reason is "streaming", so the row
                       // is stored as STREAMING.
                       val updatedAiMessage = initialAiMessage.copy(
                           content = content,
                           status = if (sseData.finish_reason == "stop") MessageStatus.SENT else MessageStatus.STREAMING
                       )
                       database?.withTransaction {
                           messageDao?.insertMessage(updatedAiMessage)
                           updateMessageStatus(conversationId, updatedAiMessage, updatedAiMessage.type)
                       }
                       // trySend emits without suspending while the lock is held.
                       scope.trySend(Result.success(ChatMessage.FACTORY.fromEntity(updatedAiMessage)))
                   }
               }
        }
        // 标记最终状态
        markAiMessageAsFinal()

        } catch (e: Throwable) {
            // 捕获异常
            scope.trySend(Result.failure(e))

        }
    }
}
