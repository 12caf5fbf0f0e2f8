package com.peldavex.ai

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.chat.adapter.ChatAdapter
import app.chat.message.ChatMessage
import app.resource.R
import com.peldavex.ai.chat.ChatActivity
import com.peldavex.ai.ui.activity.AddSoundActivity
import com.peldavex.ai.ui.activity.HomeActivity
import com.peldavex.ai.ui.activity.LoginEmailActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Drives screens as a user would, waiting for the answers of the backend stand-in. */
object Ui {
    /** Runs the main looper (and its clock) until [done] holds; the requests run on real threads. */
    fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /**
     * Waits for the requests still running, so that none answers after the test has ended: an
     * answer posted then would run in the next test's start, on this test's screens.
     */
    fun settle() = waitUntil("the requests to end") {
        Thread.getAllStackTraces().keys.none { (it.name.startsWith("EasyHttp-") || it.name.startsWith("glide-")) && it.state == Thread.State.RUNNABLE }
    }

    fun <A : Activity> start(type: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(type, intent ?: Intent()).setup().get()

    /** The next activity [from] started, once it has started one. */
    fun nextStarted(from: Activity): Intent {
        var next: Intent? = null
        waitUntil("an activity started by ${from.javaClass.simpleName}") {
            next = shadowOf(from).nextStartedActivity; next != null
        }
        return next!!
    }

    fun showingDialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Taps [button] (the confirm one unless given) of the dialog on screen, once it shows. */
    fun tapInDialog(button: Int = R.id.tv_ui_confirm) {
        waitUntil("the dialog's button") { showingDialog()?.findViewById<View>(button) != null }
        showingDialog()!!.findViewById<View>(button).performClick()
    }

    /** The texts of the dialog on screen. */
    fun dialogTexts() = Screens.texts(showingDialog()!!.window!!.decorView)

    /** A returning user (a password is set, so no invitation step) logged in, on the home screen. */
    fun home(email: String): HomeActivity {
        Backend.server.setPassword(email, "secret")
        return start(HomeActivity::class.java, nextStarted(logIn(email)))
    }

    /** The voice picker's shown tab. */
    fun voiceTab(picker: AddSoundActivity): View = picker.supportFragmentManager.fragments.first { it.isVisible }.view!!

    /** The list page shown in the voice picker's current tab, once its voices are loaded. */
    fun voices(picker: AddSoundActivity): RecyclerView {
        var rv: RecyclerView? = null
        waitUntil("the voices") {
            val pager = voiceTab(picker).findViewById<ViewPager>(R.id.vp_pager)
            rv = pager?.adapter?.let { (it as FragmentPagerAdapter).getItem(pager.currentItem).view }
                ?.findViewById(R.id.rvList)
            rv?.let { it.measure(0, 0); it.layout(0, 0, 720, 4000) }
            (rv?.adapter?.itemCount ?: 0) > 0 && rv?.findViewHolderForAdapterPosition(0) != null
        }
        return rv!!
    }

    /** The messages the chat screen lists (none while it is still being built). */
    fun chatMessages(chat: ChatActivity): List<ChatMessage> =
        (chat.findViewById<RecyclerView?>(R.id.rvChatMessages)?.adapter as ChatAdapter?)?.currentList ?: emptyList()

    /**
     * Logs in on the login screen with the code the stand-in mails for [email]; returns the
     * screen after the login was submitted.
     */
    fun logIn(email: String, code: String? = null): LoginEmailActivity {
        val server = Backend.start()
        val login = start(LoginEmailActivity::class.java)
        login.findViewById<EditText>(R.id.etEmail).setText(email)
        if (code == null) {
            login.findViewById<View>(R.id.cvResetCountdown).performClick()
            waitUntil("the mailed code") { server.lastEmailCode(email) != null }
        }
        login.findViewById<EditText>(R.id.etCode).setText(code ?: server.lastEmailCode(email))
        login.findViewById<CheckBox>(R.id.cbCheckbox).isChecked = true
        login.findViewById<View>(R.id.btnCommit).performClick()
        return login
    }
}
