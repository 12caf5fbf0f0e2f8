/*
 * Exercises the mine tab and the screens it opens: personal data, settings, fans and follows,
 * daily sign-in, feedback and the invite text. Each test changes the program's views and checks
 * the result on the server through `MineModule` and `server.userInfo`. `openMineTab` has to run
 * first: it logs in, opens the tab and fills `home` and `mine`, which `text`, `click` and `opened`
 * read. `emptyFeedbackIsRefused` is the one test that skips it, and it starts its screen directly.
 */
package com.peldavex.ai

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resource.R
import com.peldavex.ai.ui.activity.AccountManagementActivity
import com.peldavex.ai.ui.activity.DailySignActivity
import com.peldavex.ai.ui.activity.FeedbackActivity
import com.peldavex.ai.ui.activity.HomeActivity
import com.peldavex.ai.ui.activity.MyFansActivity
import com.peldavex.ai.ui.activity.MyFollowActivity
import com.peldavex.ai.ui.activity.PersonalDataActivity
import com.peldavex.ai.ui.activity.SettingActivity
import com.peldavex.ai.ui.fragment.MineFragment
import com.peldavex.widget.layout.SettingBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.MineModule
import java.io.File
import java.time.LocalDate

/** The mine tab, fans and follows, daily sign-in, feedback and the invite text, from the program's screens. */
class MineTest : AppTest() {
    /**
     * Set only by `openMineTab`. Before that, any helper reading these fields throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var home: HomeActivity
    private lateinit var mine: MineFragment

    /** Logs [email] in (an existing account) and opens the mine tab once it shows the server's user. */
    private fun openMineTab(email: String) {
        server.setPassword(email, "secret")
        // Starts `HomeActivity` from the intent that the login screen started.
        home = Ui.start(HomeActivity::class.java, Ui.nextStarted(Ui.logIn(email)))
        val nav = home.findViewById<RecyclerView>(R.id.rvNavigation)
        // Position 4 of the navigation bar is the mine tab.
        Ui.waitUntil("the navigation bar") { nav.findViewHolderForAdapterPosition(4) != null }
        nav.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        Ui.waitUntil("the mine tab") { home.supportFragmentManager.fragments.any { it is MineFragment && it.view != null } }
        // `single` fails if no mine fragment is attached, or more than one.
        mine = home.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
        val nickname = server.userInfo(email).get("nickname").asString
        // The tab must show the server's nickname before any test reads its fields.
        Ui.waitUntil("the user's name") { text(R.id.tvName) == nickname }
    }

    private fun text(id: Int) = mine.requireView().findViewById<TextView>(id).text.toString()

    private fun click(id: Int) = mine.requireView().findViewById<View>(id).performClick()

    /**
     * Checks that the next activity started from home has the expected class, then launches it
     * from that same intent.
     */
    private fun <A : Activity> opened(type: Class<A>): A {
        val next = Ui.nextStarted(home)
        assertEquals(type.name, next.component!!.className)
        return Ui.start(type, next)
    }

    /**
     * `findViewHolderForAdapterPosition` stays null until the row is bound, so the lookup waits.
     */
    private fun row(list: RecyclerView, position: Int): View {
        Ui.waitUntil("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun mineTabShowsTheServersUserAndRefreshes() {
        val me = "mine@example.com"
        openMineTab(me)
        assertEquals(server.userInfo(me).get("code").asString, text(R.id.tvCode))
        // A new account has no fans, so the count reads "0".
        assertEquals("0", text(R.id.tvNumFans))

        // The tab's own user-info requests answer first, so no earlier answer lands after the pull's.
        Ui.settle()
        shadowOf(Looper.getMainLooper()).idle()
        // The follow is added after the tab's first load, so only the pull to refresh can raise
        // the count to "1".
        MineModule.follow(server, "admirer@example.com", me, true)
        val pull = mine.requireView().findViewById<SmartRefreshLayout>(R.id.slRefresh)
        // `autoRefresh` returns whether a refresh started. It is retried, together with the height
        // check, until the layout has been measured and the pull begins.
        Ui.waitUntil("the pull to start") { pull.height > 0 && pull.autoRefresh() }
        Ui.waitUntil("the refreshed fans count") { text(R.id.tvNumFans) == "1" }
    }

    @Test
    fun nameOpensThePersonalData() {
        val me = "profile@example.com"
        openMineTab(me)
        click(R.id.tvName)
        val data = opened(PersonalDataActivity::class.java)

        assertEquals(server.userInfo(me).get("nickname").asString, data.findViewById<TextView>(R.id.tv_name).text.toString())
    }

    @Test
    fun settingsShowTheAccountsEmail() {
        val me = "account@example.com"
        openMineTab(me)
        click(R.id.ivBtnSetting)
        val settings = opened(SettingActivity::class.java)
        settings.findViewById<View>(R.id.sb_setting_account_management).performClick()
        val account = Ui.start(AccountManagementActivity::class.java, Ui.nextStarted(settings))

        // The account management screen shows the login email in its `sb_phone` row.
        assertEquals(me, account.findViewById<SettingBar>(R.id.sb_phone).rightText.toString())
    }

    @Test
    fun fanFollowedBackShowsAsFollowedOnTheServer() {
        val me = "star@example.com"
        val fan = "fan@example.com"
        // fan already follows me before the login, so the fans list opens with fan in row 0.
        MineModule.follow(server, fan, me, true)
        openMineTab(me)
        click(R.id.llBtnFans)
        val fans = opened(MyFansActivity::class.java)

        val list = fans.findViewById<RecyclerView>(R.id.rvList)
        row(list, 0).findViewById<View>(R.id.stvBtnFollow).performClick()
        Ui.waitUntil("the follow back") { MineModule.follows(server, me, fan) }
        Ui.waitUntil("the row marked followed") {
            // The row's button text turns into the app's "subscribed" string.
            row(list, 0).findViewById<TextView>(R.id.stvBtnFollow).text == fans.getString(R.string.author_subscribed)
        }
    }

    @Test
    fun followedUserIsUnfollowedAfterTheConfirm() {
        val me = "follower@example.com"
        val idol = "idol@example.com"
        MineModule.follow(server, me, idol, true)
        openMineTab(me)
        assertEquals("1", text(R.id.tvNumFollow))
        click(R.id.llBtnFollow)
        val follows = opened(MyFollowActivity::class.java)

        val list = follows.findViewById<RecyclerView>(R.id.rvList)
        row(list, 0).findViewById<View>(R.id.stvBtnFollow).performClick()
        // The click only asks for a confirmation, so the follow still stands on the server until
        // the confirm button is pressed.
        assertTrue(MineModule.follows(server, me, idol))
        Ui.showingDialog()!!.findViewById<View>(R.id.tv_ui_confirm).performClick()
        Ui.waitUntil("the unfollow") { !MineModule.follows(server, me, idol) }
        Ui.waitUntil("the row removed") { list.adapter!!.itemCount == 0 }
    }

    @Test
    fun signingInTodayMarksTheDayAndDisablesTheButton() {
        val me = "daily@example.com"
        openMineTab(me)
        click(R.id.ivBtnSignIn)
        val sign = opened(DailySignActivity::class.java)
        val button = sign.findViewById<TextView>(R.id.tvBtnConfirm)

        button.performClick()
        Ui.waitUntil("the signed button") { !button.isEnabled }
        assertEquals(sign.getString(R.string.sign_daily_signed), button.text.toString())
        // One sign-in records today's date as the only sign day. It also leaves the account's
        // `credit2` at "10".
        assertEquals(listOf(LocalDate.now().toString()), MineModule.signDays(server, me))
        assertEquals("10", server.userInfo(me).get("credit2").asString)

        // A fresh sign-in screen also shows the button disabled once it has loaded today's state.
        val again = Ui.start(DailySignActivity::class.java)
        Ui.waitUntil("the button disabled on reopening") { !again.findViewById<TextView>(R.id.tvBtnConfirm).isEnabled }
    }

    @Test
    fun feedbackWithAnImageReachesTheServer() {
        val me = "critic@example.com"
        openMineTab(me)
        click(R.id.ivBtnCs)
        val feedback = opened(FeedbackActivity::class.java)
        feedback.findViewById<EditText>(R.id.edtContent).setText("聊天回复太慢")
        feedback.findViewById<EditText>(R.id.edtContact).setText("critic@example.com")

        val grid = feedback.findViewById<RecyclerView>(R.id.rvGridView)
        row(grid, 0).findViewById<View>(R.id.sfl_btn_add).performClick()
        // The add tile starts a picker. The test answers it by returning a one-file "paths" list
        // that points to a file it wrote itself.
        val pick = Ui.nextStarted(feedback)
        val image = File(feedback.cacheDir, "shot.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("paths", arrayListOf(image.path)))
        feedback.findViewById<View>(R.id.tvBtnSubmit).performClick()

        // A successful submit finishes the screen.
        Ui.waitUntil("the feedback to be sent") { feedback.isFinishing }
        val sent = MineModule.feedbacks(server, me).single()
        assertEquals("聊天回复太慢", sent.get("content").asString)
        val url = sent.getAsJsonArray("images").single().asString
        // The stored image URL must serve back exactly the four bytes that were picked.
        assertTrue(java.net.URL(url).readBytes().contentEquals(image.readBytes()))
    }

    @Test
    fun emptyFeedbackIsRefused() {
        // No login happens here: the content check refuses the feedback before anything is sent.
        val feedback = Ui.start(FeedbackActivity::class.java)
        feedback.findViewById<EditText>(R.id.edtContent).setText("   ")
        feedback.findViewById<View>(R.id.tvBtnSubmit).performClick()

        assertEquals(feedback.getString(R.string.toast_question_error), ShadowToast.getTextOfLatestToast())
        // The refusal shows a toast and keeps the screen open.
        assertFalse(feedback.isFinishing)
    }

    @Test
    fun inviteTextIsCopiedOnConfirm() {
        val me = "inviting@example.com"
        openMineTab(me)
        click(R.id.tvBtnCopywriting)
        // Confirming the dialog copies the invite text. Its first clip item must contain the
        // user's code.
        Ui.tapInDialog()

        val clip = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java).primaryClip!!
        assertTrue(clip.getItemAt(0).text.contains(server.userInfo(me).get("code").asString))
    }
}
