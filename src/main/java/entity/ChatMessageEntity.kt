package entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.chat.model.MessageStatus
import app.chat.model.MessageType
import com.peldavex.ai.db.converters.MessageManager
import java.util.UUID

/**
 * One stored chat message (table chat_messages). id is the local row key; msgId is the server's
 * message id ("" until the server has answered). type, status and manager are stored through the
 * converters registered on AppDatabase.
 */
@Entity(tableName = "chat_messages")
data class ChatMessageEntity(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val conversationId: String,
    val type: MessageType,
    val content: String = "",
    val nickName: String = "",
    val timestamp: Long = System.currentTimeMillis(),
    val manager: MessageManager? = null,
    val status: MessageStatus = MessageStatus.PENDING,
    val timeLine: Int = 0,
    val msgId: String = "",
    val recordConversationId: String = "",
    val createUserId: String = "",
    val msgType: String = "",
    val source: String = "",
    val role: String = "",
    val hasMore: Boolean = true,
    val index: Int = 0,
)
