package com.peldavex.ai

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ChatInspirationAdapter
import app.chat.message.ChatMessage
import app.chat.model.MessageStatus
import app.resource.R
import app.settings.ConfigCache
import com.peldavex.ai.chat.ChatActivity
import com.peldavex.ai.chat.ChatFragment
import com.peldavex.ai.common.activity.ImageSelectPagerActivity
import com.peldavex.ai.ui.activity.ImageCropActivity
import com.peldavex.ai.ui.activity.ChatModelSelActivity
import com.peldavex.ai.ui.activity.ReportActivity
import com.peldavex.ai.ui.activity.UserIdentitySettingsActivity
import com.peldavex.ai.ui.dialogfragment.ChatMoreRightSlideDialogFragment
import com.peldavex.widget.view.SwitchButton
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yalantis.ucrop.UCropFragment
import com.peldavex.ai.db.DbHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.time.Duration

/** The chat jobs: history, the streamed reply, retry, the message actions, models, limits and the more panel. */
class ChatTest : AppTest() {
    /** The chat screens opened by a test; destroyed after it, so that none keeps observing the shared state. */
    private val opened = mutableListOf<ActivityController<ChatActivity>>()

    /**
     * JUnit runs this before the inherited settle(). runCatching lets a screen that is already
     * gone, or that fails to stop, not prevent the others from being torn down.
     */
    @After
    fun closeChats() {
        opened.forEach { runCatching { it.pause().stop().destroy() } }
    }

    /**
     * setup() takes the activity to resumed and visible before the test touches it.
     */
    private fun startChat(intent: Intent): ChatActivity =
        Robolectric.buildActivity(ChatActivity::class.java, intent).setup().also { opened += it }.get()

    /** Logs in and opens the chat with character [aiId] the way the message list does (id, fetch the info). */
    private fun openChat(email: String, aiId: String = "1"): ChatActivity {
        val login = Ui.logIn(email)
        // Discards the screen the login started, so that the next started intent read from login
        // is the chat's.
        Ui.nextStarted(login)
        // Started from the login screen, so the chat intent lands in login's started-activity
        // queue and is read back on the next line.
        ChatActivity.start(login, aiId, "1")
        val chat = startChat(Ui.nextStarted(login))
        // Any message at all means the history has arrived.
        Ui.waitUntil("the chat's history") { Ui.chatMessages(chat).isNotEmpty() }
        return chat
    }

    private fun send(chat: ChatActivity, text: String) {
        // Advancing the main looper's clock by a second also runs whatever was posted for that
        // second before the input is filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // a user takes a moment between taps
        chat.findViewById<EditText>(R.id.edtInput).setText(text)
        chat.findViewById<View>(R.id.ivBtnSend).performClick()
    }

    private fun lastReply(chat: ChatActivity) = Ui.chatMessages(chat).lastOrNull() as? ChatMessage.AudioAndTextMessage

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
        // Looked up by id because positions shift as messages arrive. The holder exists only after
        // the scroll has been laid out, hence the wait.
        val position = Ui.chatMessages(chat).indexOfFirst { it.id == message.id }
        list.scrollToPosition(position)
        var holder: RecyclerView.ViewHolder? = null
        Ui.waitUntil("the row of ${message.content}") { holder = list.findViewHolderForAdapterPosition(position); holder != null }
        return holder!!
    }

    /**
     * Null once the row has been deleted, which the delete and withdraw test asserts.
     */
    private fun storedText(id: String) = runBlocking { DbHelper.getDatabase()!!.chatMessageDao().getMessageById("1", id)?.content }

    private fun fragment(chat: ChatActivity) = chat.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as ChatFragment

    /** Long-presses the message and taps the menu entry labelled [label]. */
    private fun longPressMenu(chat: ChatActivity, message: ChatMessage, label: Int) {
        row(chat, message).itemView.findViewById<View>(R.id.flMsgContent).performLongClick()
        // The popup's content is ChatMessagePopupWindow's menu layout. Entries are matched by
        // label rather than index because the index of an action differs between the AI's menu and
        // the user's menu.
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView as android.view.ViewGroup
        val entry = (0 until menu.childCount).map { menu.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvName).text == chat.getString(label) }
        entry.performClick()
    }

    /**
     * The safe cast yields null until the sheet fragment is added, which openSheet waits for.
     */
    private fun sheet(chat: ChatActivity) =
        fragment(chat).childFragmentManager.findFragmentByTag("ChatMoreRightSlideDialogFragment") as? ChatMoreRightSlideDialogFragment

    /** Opens the more sheet; returns its view. */
    private fun openSheet(chat: ChatActivity): View {
        chat.findViewById<View>(R.id.ivBtnChatMore).performClick()
        Ui.waitUntil("the more sheet") { sheet(chat)?.view != null }
        return sheet(chat)!!.requireView()
    }

    /** Opens the more sheet and taps the row [id]. */
    private fun moreRow(chat: ChatActivity, id: Int) = openSheet(chat).findViewById<View>(id).performClick()

    @Test
    fun sentMessageGetsTheStreamedReplyStoredInRoomAndOnTheServer() {
        val chat = openChat("chat-send@example.com")
        assertTrue(Screens.screenTexts(chat).contains("你好呀，今天过得怎么样？"))

        val reply = sendAndWait(chat, "今天下雪了吗")

        assertTrue(reply.content.contains("小雪"))
        // The user's message sits just before the reply.
        val user = Ui.chatMessages(chat)[Ui.chatMessages(chat).size - 2]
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
        // Only the next stream fails, so the retry below goes through.
        server.failNextChatStream("chat-retry@example.com")
        send(chat, "你在吗")
        Ui.waitUntil("the failed message") {
            Ui.chatMessages(chat).any { it.content == "你在吗" && it.status == MessageStatus.FAILED }
        }
        // A failed send leaves no trace of the text on the server.
        assertFalse(server.chatTexts("chat-retry@example.com", "1").contains("user:你在吗"))

        val failed = Ui.chatMessages(chat).first { it.content == "你在吗" }
        // Tapping the failed message's status icon resends it.
        row(chat, failed).itemView.findViewById<View>(R.id.ivBtnMessageStatus).performClick()

        Ui.waitUntil("the reply after the retry") {
            lastReply(chat)?.let { it.status == MessageStatus.SENT && it.content.contains("你在吗") } == true
        }
        assertEquals(MessageStatus.SENT, Ui.chatMessages(chat).first { it.content == "你在吗" }.status)
        assertTrue(server.chatTexts("chat-retry@example.com", "1").contains("user:你在吗"))
    }

    @Test
    fun blankMessageIsNotSent() {
        val chat = openChat("chat-blank@example.com")
        val before = Ui.chatMessages(chat).size

        send(chat, "   ")
        // A blank send changes nothing that could be observed, so the test simply polls a clock
        // for two seconds to let the tap be handled.
        val end = System.currentTimeMillis() + 2000
        Ui.waitUntil("the tap to be handled") { System.currentTimeMillis() > end }

        assertEquals(before, Ui.chatMessages(chat).size)
        // 3 is the size of a fresh conversation on the server, the same count the restart test
        // expects after clearing.
        assertEquals(3, server.chatTexts("chat-blank@example.com", "1").size)
    }

    @Test
    fun balanceCodeOpensTheWalletPrompt() {
        val chat = openChat("chat-limit@example.com")
        // The same call with a last argument of 1, in lastFreeChatOffersAnotherModel, leads to the
        // used-up prompt instead of this top-up prompt.
        server.useChatModel("chat-limit@example.com", "1", "2", 0)

        send(chat, "再聊一句")

        Ui.waitUntil("the prompt to top up") { Ui.showingDialog() != null }
        assertTrue(Screens.texts(Ui.showingDialog()!!.window!!.decorView).contains(chat.getString(R.string.chat_gold_little)))
        // The send is stopped before it reaches the server.
        assertFalse(server.chatTexts("chat-limit@example.com", "1").contains("user:再聊一句"))
    }

    @Test
    fun lastFreeChatOffersAnotherModel() {
        val chat = openChat("chat-free@example.com")
        server.useChatModel("chat-free@example.com", "1", "2", 1)

        send(chat, "最后一次免费")

        Ui.waitUntil("the used-up prompt") { Ui.showingDialog() != null }
        assertTrue(Screens.texts(Ui.showingDialog()!!.window!!.decorView).contains(chat.getString(R.string.chat_free_num_zero)))
        Ui.showingDialog()!!.findViewById<View>(R.id.tv_ui_confirm).performClick()
        // Confirming the prompt opens model selection.
        assertEquals(ChatModelSelActivity::class.java.name, Ui.nextStarted(chat).component!!.className)
    }

    @Test
    fun historyPagesInOlderMessages() {
        val email = "chat-history@example.com"
        val login = Ui.logIn(email)
        Ui.nextStarted(login)
        // The lines are put on the server before the chat opens, so they arrive with the first
        // history page.
        for (i in 1..12) server.chatSay(email, "1", "第${i}句")
        ChatActivity.start(login, "1", "1")
        val chat = startChat(Ui.nextStarted(login))
        // The newest page holds 20 items and no introduction.
        Ui.waitUntil("the newest page") { Ui.chatMessages(chat).size == 20 }
        assertFalse(Ui.chatMessages(chat).any { it is ChatMessage.IntroductionMessage })

        // autoLoadMore returns false until a load can start, so it is retried inside the wait.
        Ui.waitUntil("the older page's load to start") { chat.findViewById<SmartRefreshLayout>(R.id.rlRefresh).autoLoadMore() }

        // After the older page arrives there are 27 items, with the introduction first and the
        // oldest added line at index 3.
        Ui.waitUntil("the older messages") { Ui.chatMessages(chat).size == 27 }
        assertTrue(Ui.chatMessages(chat).first() is ChatMessage.IntroductionMessage)
        assertEquals("第1句", Ui.chatMessages(chat)[3].content)
    }

    @Test
    fun regenerateAndRewriteChangeTheReply() {
        val email = "chat-rewrite@example.com"
        val chat = openChat(email)
        val first = sendAndWait(chat, "给我讲个故事")

        // Regenerate gives the same message a new text, which the server's last entry and the Room
        // row under its id both carry.
        longPressMenu(chat, first, R.string.chat_msg_regenerate)
        Ui.waitUntil("the new reply") { lastReply(chat)!!.content != first.content }
        val again = lastReply(chat)!!
        assertEquals("assistant:" + again.content, server.chatTexts(email, "1").last())
        assertEquals(again.content, storedText(again.id))

        // Rewrite replaces the reply with typed text, stored under the same id as before.
        longPressMenu(chat, again, R.string.chat_msg_rewrite)
        Ui.waitUntil("the rewrite dialog") { Ui.showingDialog() != null }
        Ui.showingDialog()!!.findViewById<EditText>(R.id.edtInput).setText("从前有座山。")
        Ui.showingDialog()!!.findViewById<View>(R.id.ivBtnSend).performClick()

        Ui.waitUntil("the rewritten reply") { lastReply(chat)!!.content == "从前有座山。" }
        assertEquals("assistant:从前有座山。", server.chatTexts(email, "1").last())
        assertEquals("从前有座山。", storedText(again.id))
    }

    @Test
    fun deleteRemovesTheMessageHereAndRetractWithdrawsItOnTheServer() {
        val email = "chat-retract@example.com"
        val chat = openChat(email)
        sendAndWait(chat, "第一句")
        val reply = sendAndWait(chat, "第二句")

        // Deleting removes the reply from the list and from Room.
        longPressMenu(chat, reply, R.string.dialog_delete)
        Ui.tapInDialog()
        Ui.waitUntil("the deleted reply gone") { Ui.chatMessages(chat).none { it.id == reply.id } }
        assertEquals(null, storedText(reply.id))

        val second = Ui.chatMessages(chat).first { it.content == "第二句" }
        // Withdraw applies to the user's message and removes it from Room and from the server.
        longPressMenu(chat, second, R.string.chat_msg_withdraw)
        Ui.tapInDialog()
        Ui.waitUntil("the withdrawn message gone") { Ui.chatMessages(chat).none { it.content == "第二句" } }
        assertEquals(null, storedText(second.id))
        // After the withdraw, the server's last entry belongs to the first exchange.
        assertTrue(server.chatTexts(email, "1").last().contains("第一句"))
        assertFalse(server.chatTexts(email, "1").contains("user:第二句"))
    }

    @Test
    fun backtrackCutsTheLaterMessagesAndMemoryKeepsAReply() {
        val email = "chat-backtrack@example.com"
        val chat = openChat(email)
        val kept = sendAndWait(chat, "记住我喜欢猫")
        sendAndWait(chat, "还有别的吗")

        longPressMenu(chat, kept, R.string.chat_msg_memory)
        // The memory call completes before the backtrack starts.
        Ui.waitUntil("the memory on the server") { server.memoryCount(email, "1") == 1 }

        longPressMenu(chat, kept, R.string.chat_msg_backtrack)
        Ui.tapInDialog()
        // The kept reply is the last message again, both in the list and on the server.
        Ui.waitUntil("the later messages gone") { lastReply(chat)?.id == kept.id }
        assertEquals("assistant:" + kept.content, server.chatTexts(email, "1").last())
    }

    @Test
    fun restartFromTheMoreSheetClearsTheChat() {
        val email = "chat-restart@example.com"
        val chat = openChat(email)
        sendAndWait(chat, "我们聊了很多")

        moreRow(chat, R.id.llBtnRestart)
        Ui.tapInDialog()

        // Restart brings the list, the server and Room back to the three entries a fresh chat has.
        Ui.waitUntil("the chat from its start") { Ui.chatMessages(chat).size == 3 && Ui.chatMessages(chat).none { it.content == "我们聊了很多" } }
        assertEquals(3, server.chatTexts(email, "1").size)
        assertEquals(3, runBlocking { DbHelper.getDatabase()!!.chatMessageDao().countMessagesByConversation("1") })
    }

    @Test
    fun chosenModelReachesTheServer() {
        val email = "chat-model@example.com"
        val chat = openChat(email)
        chat.findViewById<View>(R.id.tvModelText).performClick()
        val request = Ui.nextStarted(chat)
        val select = Ui.start(ChatModelSelActivity::class.java, request)
        val list = select.findViewById<RecyclerView>(R.id.rvList)
        Ui.waitUntil("the models") { list.adapter!!.itemCount >= 3 }
        // Searches only the rows currently attached, matching any text inside the row.
        val row = { name: String -> (0 until list.childCount).map { list.getChildAt(it) }.first { Screens.texts(it).any { t -> t.contains(name) } } }
        row("灵犀").findViewById<View>(R.id.srlParent).performClick()
        select.findViewById<View>(R.id.tvBtnConfirm).performClick()
        // The first choice is refused with a toast and nothing is stored.
        Ui.waitUntil("the members-only refusal") { ShadowToast.getTextOfLatestToast() == "该模型为会员专属" }
        row("深思").findViewById<View>(R.id.srlParent).performClick()
        select.findViewById<View>(R.id.tvBtnConfirm).performClick()
        // The second choice asks for confirmation; the model id reaches the server once it is
        // confirmed.
        Ui.tapInDialog()

        assertEquals("2", server.chatModelOf(email, "1"))
        Ui.waitUntil("the result") { select.isFinishing }
        val result = shadowOf(select).resultIntent
        // The selection screen was built on its own, so its result has to be handed to the chat by
        // hand.
        shadowOf(chat).receiveResult(request, Activity.RESULT_OK, result)
        Ui.waitUntil("the model label") { chat.findViewById<TextView>(R.id.tvModelText).text == "深思" }
    }

    @Test
    fun identityFromTheTipIsUsedByTheReplies() {
        val email = "chat-identity@example.com"
        val chat = openChat(email)
        val tip = Ui.chatMessages(chat).first { it is ChatMessage.TipsMessage }
        // until the character's info has loaded, the tip only asks to wait
        Ui.waitUntil("the identity screen") {
            // The tap sits inside the condition so that it repeats until a start request appears.
            row(chat, tip).itemView.findViewById<View>(R.id.flMsgContent).performClick()
            shadowOf(chat).peekNextStartedActivity() != null
        }
        val settings = Ui.start(UserIdentitySettingsActivity::class.java, Ui.nextStarted(chat))
        settings.findViewById<View>(R.id.tv_btn_confirm).performClick()
        // Confirming with no nickname is refused.
        Ui.waitUntil("the refusal of no nickname") { ShadowToast.getTextOfLatestToast() == "请输入昵称" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the fast-click filter
        settings.findViewById<EditText>(R.id.edt_name).setText("阿青")
        settings.findViewById<EditText>(R.id.edt_setting).setText("小雪的同学")
        settings.findViewById<View>(R.id.tv_btn_confirm).performClick()

        Ui.waitUntil("the identity on the server") { server.chatIdentity(email, "1") != null }
        assertEquals("阿青", server.chatIdentity(email, "1").get("nickname").asString)
        // The next reply uses the saved nickname.
        assertTrue(sendAndWait(chat, "早上好").content.contains("阿青"))
    }

    @Test
    fun reportFromTheMoreSheetReachesTheServer() {
        val email = "chat-report@example.com"
        val chat = openChat(email)
        moreRow(chat, R.id.llBtnReport)
        val report = Ui.start(ReportActivity::class.java, Ui.nextStarted(chat))
        Ui.waitUntil("the reasons") { report.findViewById<RecyclerView>(R.id.rv_reason_list).adapter!!.itemCount > 0 }
        report.findViewById<EditText>(R.id.edt_content).setText("回复内容不当")
        report.findViewById<View>(R.id.tv_btn_submit).performClick()

        Ui.waitUntil("the report on the server") { server.reports().any { it.get("content").asString == "回复内容不当" } }
        val sent = server.reports().first { it.get("content").asString == "回复内容不当" }
        // The report carries the character's id and the report type, both as text.
        assertEquals("1", sent.get("ai_id").asString)
        assertEquals("1", sent.get("report_type").asString)
        Ui.waitUntil("the report screen closed") { report.isFinishing }
    }

    @Test
    fun suggestedReplyIsSentWhenTapped() {
        val email = "chat-forecast@example.com"
        val chat = openChat(email)
        chat.findViewById<View>(R.id.ivBtnInspiration).performClick()
        val list = chat.findViewById<RecyclerView>(R.id.rvInspirationList)
        // Three suggestions; the adapter is swapped in only after they load.
        Ui.waitUntil("the suggestions") { list.adapter is ChatInspirationAdapter && list.childCount == 3 }
        val suggestion = (list.adapter as ChatInspirationAdapter).getItem(0) as String
        assertTrue(suggestion.contains("今天过得怎么样"))

        list.getChildAt(0).performClick()

        Ui.waitUntil("the reply to the suggestion") {
            // Only the first six characters are matched, which is enough to find the reply that
            // quotes the suggestion.
            lastReply(chat)?.let { it.status == MessageStatus.SENT && it.content.contains(suggestion.take(6)) } == true
        }
        assertTrue(server.chatTexts(email, "1").contains("user:$suggestion"))
    }

    @Test
    fun backgroundChosenInTheMoreSheetIsStoredForTheChat() {
        val chat = openChat("chat-bg@example.com")
        moreRow(chat, R.id.sbChatBgSetting)
        Ui.waitUntil("the background dialog") {
            Ui.showingDialog()?.findViewById<RecyclerView>(R.id.rvList)?.adapter?.itemCount == 2
        }

        // Confirms the dialog without changing its selection.
        Ui.showingDialog()!!.findViewById<View>(R.id.tvBtnConfirm).performClick()

        Ui.waitUntil("the saved setting") { ShadowToast.getTextOfLatestToast() == chat.getString(R.string.toast_setting_success) }
        // A background row for conversation 1 is saved with the localBg value checked here.
        assertEquals("", runBlocking { DbHelper.getBackgroundDao()!!.findByConversationId("1")!!.localBg })
    }

    @Test
    fun pickedAndCroppedImageBecomesTheChatBackground() {
        val chat = openChat("chat-bg-local@example.com")
        // Granted up front, so the empty slot opens the gallery without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES)
        moreRow(chat, R.id.sbChatBgSetting)
        Ui.waitUntil("the background dialog") { Ui.showingDialog()?.findViewById<View>(R.id.rvList) != null }
        val dialog = Ui.showingDialog()!! // the crop screen's waiting dialog comes later
        val list = { dialog.findViewById<RecyclerView>(R.id.rvList) }
        // Waits for the slot's holder, since the dialog's list lays out asynchronously.
        val slot = { n: Int -> var h: RecyclerView.ViewHolder? = null; Ui.waitUntil("slot $n") { h = list().findViewHolderForAdapterPosition(n); h != null }; h!!.itemView }
        slot(1).performClick() // the empty slot opens the gallery
        val pick = shadowOf(chat).nextStartedActivityForResult
        assertEquals(ImageSelectPagerActivity::class.java.name, pick.intent.component!!.className)
        val picture = File(chat.cacheDir, "bg.png").apply { writeBytes(URL(server.host() + "static/bg.png").readBytes()) }
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("paths", arrayListOf(picture.path)))
        val request = shadowOf(chat).nextStartedActivityForResult
        // The crop screen is built on its own; its result code and intent are forwarded to the
        // chat below.
        val crop = Ui.start(ImageCropActivity::class.java, request.intent)
        Ui.waitUntil("the crop screen") { crop.supportFragmentManager.findFragmentByTag(UCropFragment.TAG)?.isAdded == true }
        crop.findViewById<View>(R.id.tvBtnConfirm).performClick()
        Ui.waitUntil("the cropped picture") { crop.isFinishing }
        shadowOf(chat).receiveResult(request.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        // The cropped picture appears in slot 1; tapping the slot selects it before confirming.
        Ui.waitUntil("the cropped picture in its slot") { slot(1).findViewById<View>(R.id.ivImage).visibility == View.VISIBLE }
        slot(1).performClick()
        dialog.findViewById<View>(R.id.tvBtnConfirm).performClick()

        Ui.waitUntil("the saved setting") { ShadowToast.getTextOfLatestToast() == chat.getString(R.string.toast_setting_success) }
        val stored = runBlocking { DbHelper.getBackgroundDao()!!.findByConversationId("1")!!.localBg }
        // The stored path must point at a file that exists.
        assertTrue(stored, File(stored).exists())
        val colour = BitmapFactory.decodeFile(picture.path).getPixel(0, 0)
        val background = chat.findViewById<ImageView>(R.id.ivChatBg)
        Ui.waitUntil("the picture behind the chat") {
            // The view is drawn into an offscreen bitmap, and its centre pixel is compared with
            // the source picture's pixel at (0, 0).
            val shown = Bitmap.createBitmap(background.width, background.height, Bitmap.Config.ARGB_8888)
            background.draw(Canvas(shown))
            shown.getPixel(background.width / 2, background.height / 2) == colour
        }
    }

    @Test
    fun memoryIsBoughtFromTheMoreSheetInStepsUpToTheLimit() {
        val email = "chat-memory-num@example.com"
        val home = Ui.home(email)
        server.changeCredit(email, "credit2", 130, "测试爱心")
        // The balance is cached from the mine tab, so the sheet sees 130.
        home.onNavigationItemSelected(4) // the mine tab caches the coin balance
        Ui.waitUntil("the cached balance") { ConfigCache.getGoldBalance() == 130 }
        val chat = openChat(email)
        moreRow(chat, R.id.tvBtnMemoryNumAdd)
        Ui.waitUntil("the category") { Ui.showingDialog()?.let { Ui.dialogTexts().contains("每 10 条记忆 5 金币") } == true }
        assertTrue(Ui.dialogTexts().contains("当前记忆 0/25"))
        val add = Ui.showingDialog()!!.findViewById<View>(R.id.sflBtnChatMemoryNumAdd)
        repeat(3) { add.performClick() } // 10, 20, then 30 is over the limit
        // Two steps of 10 memories at 5 coins per 10 come to 10 coins.
        assertTrue(Ui.dialogTexts().contains("合计 10 金币"))
        Ui.showingDialog()!!.findViewById<View>(R.id.tvBtnBuy).performClick()
        Ui.waitUntil("the purchase") { ShadowToast.getTextOfLatestToast() == "购买成功" }
        // The server takes the 10 coins: 130 - 10 = 120.
        assertEquals("120", server.userInfo(email).get("credit2").asString)

        // the chat keeps the limit raised by what was bought
        sheet(chat)!!.dismissNow()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the fast-click filter
        moreRow(chat, R.id.tvBtnMemoryNumAdd)
        // The limit rises from 25 by the 20 bought, to 45.
        Ui.waitUntil("the new limit") { Ui.showingDialog()?.let { Ui.dialogTexts().contains("当前记忆 0/45") } == true }

        // permanent memory bought on its switch is on, and stays on in the next sheet
        Ui.showingDialog()!!.dismiss()
        sheet(chat)!!.requireView().findViewById<View>(R.id.switchPermanentMemory).performClick()
        Ui.tapInDialog()
        Ui.waitUntil("the memory row") { sheet(chat)!!.requireView().findViewById<TextView>(R.id.tvMemoryNum).text == "0/45" }
        // Turning permanent memory on takes 80 of the remaining 120 coins.
        assertEquals("40", server.userInfo(email).get("credit2").asString)
        sheet(chat)!!.dismissNow()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val again = openSheet(chat)
        // A freshly opened sheet shows the raised limit and the switch still on.
        assertEquals("0/45", again.findViewById<TextView>(R.id.tvMemoryNum).text.toString())
        assertTrue(again.findViewById<SwitchButton>(R.id.switchPermanentMemory).isChecked)
    }

    @Test
    fun fullMemoryOpensTheSlotPurchase() {
        val email = "chat-memory@example.com"
        val chat = openChat(email)
        val reply = sendAndWait(chat, "记住今天是晴天")
        for (n in 1..5) {
            longPressMenu(chat, reply, R.string.chat_msg_memory)
            // Each memory is awaited on the server before the next one is added, giving counts of
            // 1 through 5.
            Ui.waitUntil("memory $n") { server.memoryCount(email, "1") == n }
        }

        longPressMenu(chat, reply, R.string.chat_msg_memory)

        Ui.waitUntil("the slot purchase") {
            Ui.showingDialog()?.let { Screens.texts(it.window!!.decorView).contains(chat.getString(R.string.dialog_diamonds_confirm)) } == true
        }
        // The sixth request opens the slot purchase instead, and the server's count stays at 5.
        assertEquals(5, server.memoryCount(email, "1"))
    }
}
