/*
 * Converts a MessageManager to a JSON string column for Room and back. Writing uses the
 * GsonFactory singleton Gson. Reading goes through a lazily built Gson whose registered
 * deserializer reads the "type" field and passes the same JSON to the matching concrete class.
 * Null passes through unchanged in both directions, and a row whose "type" cannot be read as a
 * string comes back as null instead of throwing.
 */
package com.peldavex.ai.db.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.hjq.gson.factory.GsonFactory
import java.lang.reflect.Type

class MessageManagerConverter {
    /**
     * Built once, on the first read, and reused by every later toMessageManager call.
     */
    private val gson: Gson by lazy {
        GsonFactory.newGsonBuilder()
            .registerTypeAdapter(
                MessageManager::class.java,
                object : JsonDeserializer<MessageManager> {
                    override fun deserialize(
                        json: JsonElement,
                        typeOfT: Type,
                        context: JsonDeserializationContext
                    ): MessageManager? {
                        val jsonObject = json.asJsonObject
                        return try {
                            // The "type" field picks the subclass, and unknown values fall back to
                            // AudioAndTextManager. Text and voice share "text", so a stored duration
                            // tells a voice apart. Each branch deserializes the concrete class,
                            // which registerTypeAdapter does not match, so this adapter is not
                            // re-entered.
                            when (jsonObject["type"].asString) {
                                "audioAndText" -> context.deserialize(
                                    json,
                                    MessageManager.AudioAndTextManager::class.java
                                )

                                "image" -> context.deserialize(
                                    json,
                                    MessageManager.ImageManager::class.java
                                )

                                "imageAndText" -> context.deserialize(
                                    json,
                                    MessageManager.ImageAndTextManager::class.java
                                )

                                "text" -> context.deserialize(
                                    json,
                                    if (jsonObject.has("duration")) MessageManager.VoiceManager::class.java
                                    else MessageManager.TextManager::class.java
                                )

                                else -> context.deserialize(
                                    json,
                                    MessageManager.AudioAndTextManager::class.java
                                )
                            }
                        } catch (e: Exception) {
                            // Any exception in the branch yields null, including a missing or
                            // JSON-null "type" member, so the column reads back as null instead of
                            // failing the query.
                            null
                        }
                    }
                }
            ).create()
    }

    /**
     * Null in, null out; otherwise Gson serializes the message by its runtime class, so the
     * subclass fields are written.
     */
    @TypeConverter
    fun fromMessageManager(message: MessageManager?): String? {
        return message?.let { GsonFactory.getSingletonGson().toJson(it) }
    }

    @TypeConverter
    fun toMessageManager(json: String?): MessageManager? {
        // Asking for the base MessageManager type is what sends parsing through the deserializer
        // registered above.
        return json?.let { gson.fromJson(it, MessageManager::class.java) }
    }
}
