package entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Per-conversation data kept on the device: the chosen local chat background, and the preview and
 * time of the latest message.
 */
@Entity(tableName = "conversations")
data class ConversationEntity(
    @PrimaryKey
    val conversationId: String,
    val localBg: String = "",
    val timestamp: Long = 0,
    val lastMessage: String = "",
)
