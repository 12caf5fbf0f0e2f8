package com.peldavex.ai

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.chat.adapter.ChatAdapter
import app.chat.message.ChatMessage
import app.chat.model.MessageStatus
import app.resource.R
import com.peldavex.ai.chat.ChatActivity
import com.peldavex.ai.db.DbHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The chat jobs: history, the streamed reply, retry, the message actions, models, limits and the more panel. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ChatTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            Backend.start()
        }
    }

    private val server get() = Backend.server

    /** Logs in and opens the chat with character [aiId] the way the message list does (id, fetch the info). */
    private fun openChat(email: String, aiId: String = "1"): ChatActivity {
        val login = Ui.logIn(email)
        Ui.nextStarted(login)
        ChatActivity.start(login, aiId, "1")
        val chat = Ui.start(ChatActivity::class.java, Ui.nextStarted(login))
        Ui.waitUntil("the chat's history") { messages(chat).isNotEmpty() }
        return chat
    }

    private fun messages(chat: ChatActivity): List<ChatMessage> =
        (chat.findViewById<RecyclerView>(R.id.rvChatMessages).adapter as ChatAdapter).currentList

    private fun send(chat: ChatActivity, text: String) {
        chat.findViewById<EditText>(R.id.edtInput).setText(text)
        chat.findViewById<View>(R.id.ivBtnSend).performClick()
    }

    private fun lastReply(chat: ChatActivity) = messages(chat).lastOrNull() as? ChatMessage.AudioAndTextMessage

    private fun sendAndWait(chat: ChatActivity, text: String): ChatMessage.AudioAndTextMessage {
        send(chat, text)
        Ui.waitUntil("the reply to $text") {
            lastReply(chat)?.let { it.status == MessageStatus.SENT && it.content.contains(text) } == true
        }
        return lastReply(chat)!!
    }

    /** The row of the message (scrolled into view). */
    private fun row(chat: ChatActivity, message: ChatMessage): RecyclerView.ViewHolder {
        val list = chat.findViewById<RecyclerView>(R.id.rvChatMessages)
        val position = messages(chat).indexOfFirst { it.id == message.id }
        list.scrollToPosition(position)
        var holder: RecyclerView.ViewHolder? = null
        Ui.waitUntil("the row of ${message.content}") { holder = list.findViewHolderForAdapterPosition(position); holder != null }
        return holder!!
    }

    private fun stored(conversation: String) = runBlocking {
        DbHelper.getDatabase()!!.chatMessageDao().countMessagesByConversation(conversation)
    }

    @Test
    fun sentMessageGetsTheStreamedReplyStoredInRoomAndOnTheServer() {
        val chat = openChat("chat-send@example.com")
        assertTrue(Screens.screenTexts(chat).contains("你好呀，今天过得怎么样？"))

        val reply = sendAndWait(chat, "今天下雪了吗")

        assertTrue(reply.content.contains("小雪"))
        val user = messages(chat)[messages(chat).size - 2]
        assertEquals("今天下雪了吗", user.content)
        assertEquals(MessageStatus.SENT, user.status)
        val dao = DbHelper.getDatabase()!!.chatMessageDao()
        runBlocking {
            assertEquals(reply.content, dao.getMessageById("1", reply.id)!!.content)
            assertEquals(MessageStatus.SENT, dao.getMessageById("1", user.id)!!.status)
        }
        val onServer = server.chatTexts("chat-send@example.com", "1")
        assertEquals(listOf("user:今天下雪了吗", "assistant:" + reply.content), onServer.takeLast(2))
    }

    @Test
    fun failedStreamMarksTheMessageFailedAndRetrySendsIt() {
        val chat = openChat("chat-retry@example.com")
        server.failNextChatStream("chat-retry@example.com")
        send(chat, "你在吗")
        Ui.waitUntil("the failed message") {
            messages(chat).any { it.content == "你在吗" && it.status == MessageStatus.FAILED }
        }
        assertFalse(server.chatTexts("chat-retry@example.com", "1").contains("user:你在吗"))

        val failed = messages(chat).first { it.content == "你在吗" }
        row(chat, failed).itemView.findViewById<View>(R.id.ivBtnMessageStatus).performClick()

        Ui.waitUntil("the reply after the retry") {
            lastReply(chat)?.let { it.status == MessageStatus.SENT && it.content.contains("你在吗") } == true
        }
        assertEquals(MessageStatus.SENT, messages(chat).first { it.content == "你在吗" }.status)
        assertTrue(server.chatTexts("chat-retry@example.com", "1").contains("user:你在吗"))
    }

    @Test
    fun blankMessageIsNotSent() {
        val chat = openChat("chat-blank@example.com")
        val before = messages(chat).size

        send(chat, "   ")
        Ui.waitUntil("a moment") { true }

        assertEquals(before, messages(chat).size)
        assertEquals(3, server.chatTexts("chat-blank@example.com", "1").size)
    }

    @Test
    fun balanceCodeOpensTheWalletPrompt() {
        val chat = openChat("chat-limit@example.com")
        server.useChatModel("chat-limit@example.com", "1", "2", 0)

        send(chat, "再聊一句")

        Ui.waitUntil("the prompt to top up") { Ui.showingDialog() != null }
        assertTrue(Screens.texts(Ui.showingDialog()!!.window!!.decorView).contains(chat.getString(R.string.chat_gold_little)))
        assertFalse(server.chatTexts("chat-limit@example.com", "1").contains("user:再聊一句"))
    }
}
