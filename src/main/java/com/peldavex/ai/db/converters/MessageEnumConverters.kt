package com.peldavex.ai.db.converters

import androidx.room.TypeConverter
import app.chat.model.MessageStatus
import app.chat.model.MessageType

/**
 * Stores MessageType and MessageStatus by name. An unknown name reads back as TEXT / PENDING.
 */
class MessageEnumConverters {
    @TypeConverter
    fun fromMessageType(type: MessageType): String = type.name

    @TypeConverter
    fun toMessageType(name: String): MessageType =
        MessageType.values().firstOrNull { it.name == name } ?: MessageType.TEXT

    @TypeConverter
    fun fromMessageStatus(status: MessageStatus): String = status.name

    @TypeConverter
    fun toMessageStatus(name: String): MessageStatus =
        MessageStatus.values().firstOrNull { it.name == name } ?: MessageStatus.PENDING
}
