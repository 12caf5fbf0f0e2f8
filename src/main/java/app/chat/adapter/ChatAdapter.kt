/*
 * Shows a list of ChatMessage items in a RecyclerView and diffs each new list against the old one,
 * first by message type and id, then by fields chosen per type, so only rows that changed are
 * rebound. A streaming audio-and-text message whose content changed produces its new content as a
 * change payload. The payload bind hands that text to the holder's onStreamText instead of doing a
 * full rebind. View types are MessageType ordinals, and each holder's event handler forwards to
 * the adapter's current listener. updateItem edits a copy of currentList and resubmits it, which
 * runs the diff again.
 */
package app.chat.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.chat.event.ChatEvent
import app.chat.message.ChatMessage
import app.chat.model.MessageStatus
import app.chat.model.MessageType
import app.settings.UpdateNotifier
import chat.holder.AudioTextViewHolder
import chat.holder.BaseMessageViewHolder
import chat.holder.NoticeViewHolder
import chat.holder.TextViewHolder

/**
 * The adapter keeps no list of its own; items live in ListAdapter's currentList and change only
 * through submitList.
 */
class ChatAdapter : ListAdapter<ChatMessage, BaseMessageViewHolder>(ItemDiffCallback) {

    companion object {
        object ItemDiffCallback : DiffUtil.ItemCallback<ChatMessage>() {
            override fun areItemsTheSame(oldItem: ChatMessage, newItem: ChatMessage): Boolean {
                // Ids are compared only when the types match, so a text and a notice with the same
                // id count as different items and the row is removed and inserted. The when has no
                // else, so any new ChatMessage subclass needs a branch here. A failed safe cast
                // gives null, which makes the comparison false.
                return if (oldItem.type == newItem.type) {
                    when (oldItem) {
                        is ChatMessage.TextMessage -> oldItem.id == (newItem as? ChatMessage.TextMessage)?.id
                        is ChatMessage.ImageMessage -> oldItem.id == (newItem as? ChatMessage.ImageMessage)?.id
                        is ChatMessage.ImageAndTextMessage -> oldItem.id == (newItem as? ChatMessage.ImageAndTextMessage)?.id
                        is ChatMessage.AudioMessage -> oldItem.id == (newItem as? ChatMessage.AudioMessage)?.id
                        is ChatMessage.NoticeMessage -> oldItem.id == (newItem as? ChatMessage.NoticeMessage)?.id
                        is ChatMessage.IntroductionMessage -> oldItem.id == (newItem as? ChatMessage.IntroductionMessage)?.id
                        is ChatMessage.AudioAndTextMessage -> oldItem.id == (newItem as? ChatMessage.AudioAndTextMessage)?.id
                        is ChatMessage.TipsMessage -> return oldItem.id == (newItem as? ChatMessage.TipsMessage)?.id
                    }
                } else {
                    false
                }
            }

            /**
             * Returning true means the row is left unbound. For unequal text, image,
             * image-and-text and audio-and-text messages, only the fields listed in each branch
             * decide, so a change to any other field is not redrawn.
             */
            override fun areContentsTheSame(oldItem: ChatMessage, newItem: ChatMessage): Boolean {
                // Different runtime classes are always treated as changed, so the safe casts in
                // the branches below see an instance of the same class.
                return if (oldItem::class.java != newItem::class.java) {
                    false
                } else if (oldItem == newItem) {
                    true
                } else
                    when (oldItem) {
                    is ChatMessage.TextMessage -> {
                        //text
                        oldItem.msgId == (newItem as? ChatMessage.TextMessage)?.msgId &&
                                oldItem.content == (newItem as? ChatMessage.TextMessage)?.content &&
                                oldItem.status == (newItem as? ChatMessage.TextMessage)?.status &&
                                oldItem.isMultiSelectMode == (newItem as? ChatMessage.TextMessage)?.isMultiSelectMode
                    }
                    is ChatMessage.ImageMessage -> {
                        //image
                        oldItem.isMultiSelectMode == (newItem as? ChatMessage.ImageMessage)?.isMultiSelectMode &&
                                oldItem.status == (newItem as? ChatMessage.ImageMessage)?.status
                    }
                    is ChatMessage.ImageAndTextMessage -> {
                        //image and text
                        oldItem.isMultiSelectMode == (newItem as? ChatMessage.ImageAndTextMessage)?.isMultiSelectMode &&
                                oldItem.status == (newItem as? ChatMessage.ImageAndTextMessage)?.status
                    }
                    is ChatMessage.AudioAndTextMessage -> {
                        //audio and text
                        oldItem.isMultiSelectMode == (newItem as? ChatMessage.AudioAndTextMessage)?.isMultiSelectMode &&
                                oldItem.status == (newItem as? ChatMessage.AudioAndTextMessage)?.status &&
                                oldItem.isPlaying == (newItem as? ChatMessage.AudioAndTextMessage)?.isPlaying &&
                                oldItem.isLoadingSound == (newItem as? ChatMessage.AudioAndTextMessage)?.isLoadingSound &&
                                oldItem.duration == (newItem as? ChatMessage.AudioAndTextMessage)?.duration &&
                                oldItem.isLatestAiReply == (newItem as? ChatMessage.AudioAndTextMessage)?.isLatestAiReply &&
                                oldItem.content == (newItem as? ChatMessage.AudioAndTextMessage)?.content
                    }
                    else -> {
                        // Notice, introduction and tips messages that are not equal always count
                        // as changed and get a full rebind.
                        false
                    }
                }
            }

            /**
             * DiffUtil calls this only for items that are the same but whose contents differ. A
             * non-null result goes to the three-argument onBindViewHolder as a payload; null gives
             * a full rebind.
             */
            override fun getChangePayload(oldItem: ChatMessage, newItem: ChatMessage): Any? {
                return when (oldItem) {
                    is ChatMessage.AudioAndTextMessage -> {
                        //audio and text
                        val c: ChatMessage.AudioAndTextMessage = newItem as ChatMessage.AudioAndTextMessage
                        // The payload is the whole new content, not the added part. For example,
                        // "Hel" followed by "Hello" yields "Hello". Non-streaming states return
                        // null, so a status change redraws the whole row.
                        return if (c.status == MessageStatus.STREAMING) {
                            //处理流式传输
                            if ((oldItem as ChatMessage.AudioAndTextMessage).content != c.content) {//内容有变化
                                c.content
                            } else {
                                null  //真正的没有变化
                            }
                        } else {
                            null
                        }
                    }
                    else -> {
                        null
                    }
                }
            }
        }
    }

    /**
     * Shared with callers through getItemUpdates.
     */
    private val itemUpdates = UpdateNotifier<ChatMessage>()
    /**
     * Read when each event fires, so a listener set later also reaches holders that already exist;
     * while it is null, events are dropped.
     */
    private var eventListener: ((ChatEvent) -> Unit)? = null

    /**
     * 监听列表item数据的变化
     */
    fun getItemUpdates(): UpdateNotifier<ChatMessage> = itemUpdates

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Keeps up to five off-screen rows that can come back without a rebind; this runs each
        // time the adapter is attached.
        recyclerView.setItemViewCacheSize(5)
    }
    /**
     * 创建不同消息的ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseMessageViewHolder {
        // viewType is the ordinal from getItemViewType, and both sides use the same values()
        // order; a value outside the enum's range throws.
        val messageType = MessageType.values()[viewType]
        val view = when (messageType) {
            MessageType.TEXT -> TextViewHolder.create(parent)
            MessageType.NOTICE -> NoticeViewHolder.create(parent)
            MessageType.AUDIO_AND_TEXT -> AudioTextViewHolder.create(parent)  // 文本+语音
            else -> TextViewHolder.create(parent)
        }
        
        // The lambda goes through the eventListener field rather than capturing the current
        // listener.
        view.eventHandler = { event ->
            eventListener?.invoke(event)
        }
        return view
    }

    /**
     * 获取对应类型
     */
    override fun getItemViewType(position: Int): Int {
        // Turned back into a MessageType in onCreateViewHolder.
        return getItem(position).type.ordinal
    }

    /**
     * 绑定内容
     */
    override fun onBindViewHolder(holder: BaseMessageViewHolder, position: Int) {
        // Content is bound first, then time, status icon and selection state; bindTime and
        // bindSelectable also receive this adapter.
        val item = getItem(position)!!
        holder.bind(item, holder,position)
        holder.bindTime(item, position, this)
        holder.bindStatusIcon(item, position)
        holder.bindSelectable(item, position, currentList.size, this)
    }

    /**
     * 绑定内容
     */
    override fun onBindViewHolder(
        holder: BaseMessageViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isNotEmpty()) {
            // getChangePayload only produces the new content String, so the latest payload is taken
            // as streamed text. An empty list means a full rebind.
            val data = payloads[payloads.size - 1] as String
            // Several payloads can build up before a bind. Each one holds the full text, so only
            // the newest needs to be shown.
            holder.onStreamText(data)
        } else {
            // The default implementation calls the two-argument onBindViewHolder, which does the
            // full bind.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * 释放资源
     */
    override fun onViewRecycled(holder: BaseMessageViewHolder) {
        super.onViewRecycled(holder)
        // Lets the holder free what it holds before it is reused for another message.
        holder.release()
    }

    /**
     * 获取当前的事件监听器
     */
    fun getEventListener(): ((ChatEvent) -> Unit)? = eventListener

    /**
     * 设置事件监听器，用于处理聊天消息相关的事件
     * @param listener 事件监听器，接收一个 ChatEvent 类型的参数，返回 Unit
     *                  如果为 null，则清除当前的监听器
     */
    fun setEventListener(listener: ((ChatEvent) -> Unit)?) {
        eventListener = listener
    }
    
    
    /**
     * 更新指定消息项
     * @param messageId 要更新的消息ID
     * @param updateBlock 更新逻辑，接收原消息对象返回新消息对象
     */
    fun updateItem(messageId: String, updateBlock: (ChatMessage) -> ChatMessage) {
        // currentList is read-only, so a copy is edited. ListAdapter ignores a submitList call
        // with the same list instance.
        val mutableList: MutableList<ChatMessage> = currentList.toMutableList()
        // Only the first message with this id is replaced; with no match, nothing is submitted.
        val position = mutableList.indexOfFirst { it.id == messageId }
        
        if (position != -1) {
            val message: ChatMessage = mutableList.get(position)
            mutableList[position] = updateBlock(message)
            
            // The diff then compares the old and new message, so a streaming content change
            // reaches the holder as a payload.
            submitList(mutableList)
        }
    }

}
