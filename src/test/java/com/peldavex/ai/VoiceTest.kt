package com.peldavex.ai

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.chat.message.ChatMessage
import app.chat.model.MessageStatus
import app.pager.AppPagerAdapter
import app.resource.R
import app.settings.SaveDataHelper
import app.storage.FileHelper
import audio.AudioPlayer
import com.peldavex.ai.chat.ChatActivity
import com.peldavex.ai.ui.activity.AddSoundActivity
import com.peldavex.ai.ui.activity.AiCreateActivity
import com.peldavex.ai.ui.activity.HomeActivity
import com.peldavex.ai.ui.dialogfragment.ChatMoreRightSlideDialogFragment
import com.peldavex.ai.ui.fragment.HomeFeaturedFragment
import com.peldavex.ai.ui.fragment.HomeFeaturedListFragment
import com.peldavex.ai.ui.fragment.HomeFragment
import com.peldavex.ai.util.audio.streaming.AudioManager
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowToast

/** The voice jobs: the voice picker, speech of chat replies and of the feed's opening remarks. */
class VoiceTest : AppTest() {
    private fun loggedIn(email: String) {
        Ui.logIn(email)
        Ui.waitUntil("the login") { SaveDataHelper.getToken().isNotEmpty() }
    }

    private lateinit var create: AiCreateActivity
    private lateinit var pickerIntent: Intent

    /** Opens the voice picker from the character form. */
    private fun openPicker(email: String): AddSoundActivity {
        loggedIn(email)
        create = Ui.start(AiCreateActivity::class.java)
        create.findViewById<View>(R.id.sllBtnAddSound).performClick()
        pickerIntent = shadowOf(create).nextStartedActivityForResult.intent
        assertEquals(AddSoundActivity::class.java.name, pickerIntent.component!!.className)
        return Ui.start(AddSoundActivity::class.java, pickerIntent)
    }

    /** Hands the picker's result back to the form, as the system does when the picker finishes. */
    private fun returnResult(picker: AddSoundActivity) {
        assertTrue(picker.isFinishing)
        shadowOf(create).receiveResult(pickerIntent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    private fun row(rv: RecyclerView, i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView

    private fun name(rv: RecyclerView, i: Int) = row(rv, i).findViewById<TextView>(R.id.tv_name).text.toString()

    /** Drags the weight bar of the mix row [i] to [percent]. */
    private fun setWeight(picker: AddSoundActivity, i: Int, percent: Int) {
        val list = Ui.voiceTab(picker).findViewById<RecyclerView>(R.id.rvSoundRemixingList)
        list.measure(0, 0); list.layout(0, 0, 720, 2000)
        val bar = list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<SeekBar>(R.id.sbProgress)
        bar.progress = percent - 1
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, percent - 1, true)
    }

    @Test
    fun pickerBrowsesPreviewsAuditionsAndReturnsTheChosenMix() {
        val picker = openPicker("voice-picker@example.com")
        // browse: all voices, then the male ones on their own page
        val pager = Ui.voiceTab(picker).findViewById<ViewPager>(R.id.vp_pager)
        Ui.waitUntil("the pages") { pager.adapter?.count == 3 }
        pager.currentItem = 1
        val male = Ui.voices(picker)
        val maleNames = server.seed().getAsJsonArray("timbres").map { it.asJsonObject }
            .filter { it.get("gender").asString == "男声" }.map { it.get("name").asString }
        assertEquals(maleNames, (0 until male.adapter!!.itemCount).map { name(male, it) })
        pager.currentItem = 0
        val all = Ui.voices(picker)
        // preview: the voice's sample is downloaded and handed to the player
        row(all, 0).findViewById<View>(R.id.v_btn_play).performClick()
        Ui.waitUntil("the sample playing") { AudioPlayer.getInstance().currentPath != null }
        assertTrue(File(AudioPlayer.getInstance().currentPath).readBytes().copyOf(4).contentEquals("RIFF".toByteArray()))
        // pick two voices and audition the mix: the server's mix is downloaded and played
        val first = name(all, 0)
        val second = name(all, 3)
        row(all, 0).findViewById<View>(R.id.ivSelected).performClick()
        row(all, 3).findViewById<View>(R.id.ivSelected).performClick()
        Ui.waitUntil("the mix panel") { Ui.voiceTab(picker).findViewById<View>(R.id.rvSoundRemixingList).isShown }
        setWeight(picker, 0, 30)
        setWeight(picker, 1, 70)
        val played = AudioPlayer.getInstance().currentPath
        Ui.voiceTab(picker).findViewById<View>(R.id.llBtnSoundRemixingAudition).performClick()
        Ui.waitUntil("the mix playing") { AudioPlayer.getInstance().currentPath != played }
        val mix = File(AudioPlayer.getInstance().currentPath)
        assertTrue(mix.length() > 44 && mix.readBytes().copyOf(4).contentEquals("RIFF".toByteArray()))

        Ui.voiceTab(picker).findViewById<View>(R.id.tv_btn_confirm).performClick()
        returnResult(picker)
        val label = create.findViewById<TextView>(R.id.tvAddSound).text.toString()
        assertTrue(label, label.contains(first) && label.contains(second))
    }

    @Test
    fun singleVoiceModeRefusesAMixWhoseWeightsDoNotMakeAHundred() {
        val picker = openPicker("voice-weights@example.com")
        picker.findViewById<View>(R.id.llBtnTab).performClick()
        val all = Ui.voices(picker)
        row(all, 0).findViewById<View>(R.id.ivSelected).performClick()
        row(all, 1).findViewById<View>(R.id.ivSelected).performClick()
        Ui.waitUntil("the mix panel") { Ui.voiceTab(picker).findViewById<View>(R.id.rvSoundRemixingList).isShown }
        setWeight(picker, 0, 40)
        setWeight(picker, 1, 50)
        Ui.voiceTab(picker).findViewById<View>(R.id.tv_btn_confirm).performClick()
        assertEquals(picker.getString(R.string.create_add_sound_toast), ShadowToast.getTextOfLatestToast())
        assertFalse(picker.isFinishing)

        setWeight(picker, 1, 60)
        Ui.voiceTab(picker).findViewById<View>(R.id.tv_btn_confirm).performClick()
        returnResult(picker)
        assertTrue(create.findViewById<TextView>(R.id.tvAddSound).text.isNotEmpty())
    }

    // ---- speech of chat replies ----

    /** Chat screens are closed after each test: a live one would answer the next test's chat events. */
    private val opened = mutableListOf<ActivityController<ChatActivity>>()

    @After
    fun closeChats() {
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        Ui.settle()
        ShadowAudioTrack.removeAudioDataListener(track)
    }

    /** Opens the chat with character 1, runs [before] on it and says [text]. */
    private fun openChat(email: String, text: String = "今天下雪了吗", before: (ChatActivity) -> Unit = {}): ChatActivity {
        val login = Ui.logIn(email)
        Ui.nextStarted(login)
        ChatActivity.start(login, "1", "1")
        val chat = Robolectric.buildActivity(ChatActivity::class.java, Ui.nextStarted(login)).setup().also { opened += it }.get()
        Ui.waitUntil("the chat's history") { Ui.chatMessages(chat).isNotEmpty() }
        before(chat)
        say(chat, text)
        return chat
    }

    private fun say(chat: ChatActivity, text: String) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // a user takes a moment between taps
        chat.findViewById<EditText>(R.id.edtInput).setText(text)
        chat.findViewById<View>(R.id.ivBtnSend).performClick()
        Ui.waitUntil("the reply") { reply(chat)?.let { it.status == MessageStatus.SENT && it.content.contains(text) } == true }
    }

    private fun reply(chat: ChatActivity) = Ui.chatMessages(chat).lastOrNull() as? ChatMessage.AudioAndTextMessage

    private fun message(chat: ChatActivity, id: String) = Ui.chatMessages(chat).first { it.id == id } as ChatMessage.AudioAndTextMessage

    private fun replyRow(chat: ChatActivity, id: String = reply(chat)!!.id): View {
        val list = chat.findViewById<RecyclerView>(R.id.rvChatMessages)
        val at = { Ui.chatMessages(chat).indexOfFirst { it.id == id } }
        list.scrollToPosition(at())
        var row: View? = null
        Ui.waitUntil("the reply's row") { row = list.findViewHolderForAdapterPosition(at())?.itemView; row != null }
        return row!!
    }

    /** The bytes of PCM the stand-in speaks for [text] in a single voice (one 0.06 s tone a character at 44100 Hz). */
    private fun pcmBytes(text: String) = text.codePointCount(0, text.length) * 2646 * 2

    private var sawPlaying = false

    /** The bytes of PCM written to the audio track since the test began or the last play. */
    private val written = AtomicInteger()
    // a device's track takes the PCM at its playing rate (88200 bytes a second); the shadow takes it at once
    private val track = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, _ -> written.addAndGet(data.size)
        try { Thread.sleep(data.size / 88L) } catch (e: InterruptedException) { Thread.currentThread().interrupt() }
    }

    @Before
    fun listenToTheTrack() = ShadowAudioTrack.addAudioDataListener(track)

    /** Taps the reply's voice button and waits until [bytes] of its voice have played; returns the bytes written to the track. */
    private fun playReply(chat: ChatActivity, bytes: Int): Int {
        written.set(0)
        replyRow(chat).findViewById<View>(R.id.sllBtnAudio).performClick()
        waitPlayed(chat, reply(chat)!!.id, bytes)
        return written.get()
    }

    /** Waits until [bytes] have been written and the message [id] is idle again. */
    private fun waitPlayed(chat: ChatActivity, id: String, bytes: Int) {
        sawPlaying = false
        Ui.waitUntil("the voice played") {
            sawPlaying = sawPlaying || message(chat, id).isPlaying
            written.get() >= bytes && message(chat, id).let { !it.isPlaying && !it.isLoadingSound }
        }
    }

    /** The voices cached as WAV (in the cache of the one AudioManager of the process). */
    private fun cachedWavs() = File(AudioManager.instance.getFileName("")).parentFile!!.listFiles { f -> f.name.endsWith(".wav") }!!.toList()

    @Test
    fun replyVoiceStreamsToTheSpeakerAndItsCacheAndPlaysAgainFromTheCache() {
        val chat = openChat("voice-chat@example.com")
        val text = reply(chat)!!.readText

        val written = playReply(chat, pcmBytes(text))

        assertEquals(pcmBytes(text), written)
        assertTrue(sawPlaying)
        val wav = cachedWavs().single { it.length() == 44L + written }
        assertEquals(44L + written, wav.length())
        assertTrue(File(wav.path.removeSuffix(".wav")).length() == written.toLong())
        // the second play reads the cached file: nothing more is streamed
        replyRow(chat).findViewById<View>(R.id.sllBtnAudio).performClick()
        Ui.waitUntil("the cached voice") { AudioPlayer.getInstance().currentPath == wav.path }
        assertEquals(1, cachedWavs().count { it.length() == 44L + written })
    }

    /** Opens the chat of [email], who bought the auto voice, turns auto-play on in the more sheet and says a line. */
    private fun openChatWithAutoPlay(email: String): ChatActivity {
        server.setPassword(email, "secret")
        synchronized(server) { server.store().userByEmail(email).autoVoiceStatus = "1" } // the auto voice was bought
        return openChat(email, "明天还会下雪吗") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the user reads the chat first
            it.findViewById<View>(R.id.ivBtnChatMore).performClick()
            var sheet: ChatMoreRightSlideDialogFragment? = null
            Ui.waitUntil("the more sheet") {
                sheet = it.supportFragmentManager.fragments.flatMap { f -> f.childFragmentManager.fragments }
                    .filterIsInstance<ChatMoreRightSlideDialogFragment>().firstOrNull()
                sheet?.view != null
            }
            sheet!!.requireView().findViewById<View>(R.id.switchAutoPlayAudio).performClick()
            sheet!!.dismiss()
        }
    }

    @Test
    fun withAutoPlayOnANewReplyIsSpokenWithoutATap() {
        val chat = openChatWithAutoPlay("voice-auto@example.com")
        val text = reply(chat)!!.readText

        waitPlayed(chat, reply(chat)!!.id, pcmBytes(text))
        Thread.sleep(500) // nothing more is spoken after it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertTrue(sawPlaying)
        assertEquals(pcmBytes(text), written.get())
    }

    @Test
    fun withTheFirstPlayerAnAutoPlayedReplyShowsItPlaysAndThenIdles() {
        SaveDataHelper.HostPrefs.audioPlayModel = "1" // the setting's switch for player version one
        try {
            val chat = openChatWithAutoPlay("voice-auto-one@example.com")
            val text = reply(chat)!!.readText

            waitPlayed(chat, reply(chat)!!.id, pcmBytes(text))

            assertTrue(sawPlaying)
        } finally {
            SaveDataHelper.HostPrefs.audioPlayModel = ""
        }
    }

    @Test
    fun tappingAnotherReplysVoiceStopsThePlayingOneAndPlaysIt() {
        val chat = openChat("voice-switch@example.com", "你喜欢冬天吗")
        val first = reply(chat)!!.id
        say(chat, "我们明天一起去看雪吧")
        val second = reply(chat)!!
        replyRow(chat, first).findViewById<View>(R.id.sllBtnAudio).performClick()
        Ui.waitUntil("the first voice playing") { message(chat, first).isPlaying && written.get() > 0 }

        replyRow(chat).findViewById<View>(R.id.sllBtnAudio).performClick()
        Ui.waitUntil("the first voice stopped") { message(chat, first).let { !it.isPlaying && !it.isLoadingSound } }
        written.set(0)
        waitPlayed(chat, second.id, pcmBytes(second.readText))

        assertTrue(sawPlaying)
        assertFalse(message(chat, first).isPlaying)
        // only the second reply is heard: the rest of the first one was dropped, and with it its raw cache
        assertEquals(pcmBytes(second.readText), written.get())
        assertTrue(File(AudioManager.instance.getFileName("")).parentFile!!.listFiles { f -> f.name.endsWith(".temp") }!!.isEmpty())
        assertEquals(1, cachedWavs().count { it.length() == 44L + pcmBytes(second.readText) })
        assertEquals(0, cachedWavs().count { it.length() == 44L + pcmBytes(message(chat, first).readText) })
    }

    private fun <T : View> find(root: View, type: Class<T>, ok: (T) -> Boolean = { true }): T =
        generateSequence(listOf(root)) { level -> level.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.ifEmpty { null } }
            .flatten().filterIsInstance(type).first(ok)

    @Test
    fun editedReadAloudTextIsWhatIsSpoken() {
        val chat = openChat("voice-edit@example.com")
        replyRow(chat).findViewById<View>(R.id.sllBtnAudio).performLongClick()
        val bubble = shadowOf(chat.application).latestPopupWindow!!.contentView
        val edit = find(bubble, EditText::class.java)
        edit.setText("下雪啦，我们一起去堆雪人吧")
        find(bubble, TextView::class.java) { it.text == chat.getString(R.string.common_confirm) }.performClick()
        assertEquals("下雪啦，我们一起去堆雪人吧", reply(chat)!!.readText)

        assertEquals(pcmBytes("下雪啦，我们一起去堆雪人吧"), playReply(chat, pcmBytes("下雪啦，我们一起去堆雪人吧")))
    }

    // ---- speech of the feed's opening remarks ----

    /** The feed's card of this character, once it shows. */
    private fun feedCard(home: HomeActivity, name: String): HomeFeaturedListFragment {
        var pager: ViewPager? = null
        Ui.waitUntil("the home tabs") {
            pager = home.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()
                ?.view?.findViewById<ViewPager>(R.id.vpPager)?.takeIf { it.adapter != null }
            pager != null
        }
        val feed = (pager!!.adapter as AppPagerAdapter<*>).getItem(0) as HomeFeaturedFragment
        var card: HomeFeaturedListFragment? = null
        Ui.waitUntil("the card of $name") {
            card = feed.childFragmentManager.fragments.filterIsInstance<HomeFeaturedListFragment>()
                .firstOrNull { it.view?.findViewById<TextView>(R.id.tvName)?.text == name }
            card != null
        }
        return card!!
    }

    @Test
    fun feedCardPlaysItsOpeningRemarkFromTheDownloadedFile() {
        val home = Ui.start(HomeActivity::class.java, Ui.nextStarted(Ui.logIn("voice-feed@example.com")))
        val card = feedCard(home, "小雪")
        val remark = server.store().ai("1").get("open_remark_read_content").asString

        card.requireView().findViewById<View>(R.id.llBtnAudio).performClick()

        Ui.waitUntil("the opening remark playing") { AudioPlayer.getInstance().currentPath?.startsWith(FileHelper.getAudioDir(home)) == true }
        val file = File(AudioPlayer.getInstance().currentPath)
        assertTrue(file.readBytes().copyOf(4).contentEquals("RIFF".toByteArray()))
        assertEquals(44L + pcmBytes(remark), file.length())
    }
}
