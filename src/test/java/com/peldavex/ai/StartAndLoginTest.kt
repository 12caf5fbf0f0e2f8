/*
 * Drives the start, login, invitation, logout, account removal, language and update flows through
 * Robolectric activities and checks the toasts, started intents, saved settings and the records of
 * the inherited server. A typical test builds a screen with Ui.start and taps its views. Because
 * requests run on real threads, it then polls with Ui.waitUntil or Ui.nextStarted. Robolectric
 * only records the intent of the next screen rather than launching it, so the test builds that
 * screen itself from the captured intent. SaveDataHelper and ConfigCache keep their values from
 * step to step within a test.
 */
package com.peldavex.ai

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.resource.R
import app.settings.ConfigCache
import app.settings.SaveDataHelper
import com.peldavex.ai.common.activity.BrowserActivity
import com.peldavex.ai.ui.activity.AboutActivity
import com.peldavex.ai.ui.activity.AccountCancelActivity
import com.peldavex.ai.ui.activity.AiDetailsActivity
import com.peldavex.ai.ui.activity.EnterInvitationCodeActivity
import com.peldavex.ai.ui.activity.HomeActivity
import com.peldavex.ai.ui.activity.InviteActivity
import com.peldavex.ai.ui.activity.LoginEmailActivity
import com.peldavex.ai.ui.activity.SettingActivity
import com.peldavex.ai.ui.activity.SplashActivity
import com.peldavex.ai.ui.activity.WalletDesActivity
import com.peldavex.ai.widget.StatusLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The start, login, invitation, logout, account and update jobs, from the program's screens. */
class StartAndLoginTest : AppTest() {
    /**
     * Setting a password before logging in makes the login lead to Home rather than to the
     * invitation step, and the Home screen is built from that exact intent.
     */
    private fun returningUser(email: String): HomeActivity {
        server.setPassword(email, "secret")
        val login = Ui.logIn(email)
        val next = Ui.nextStarted(login)
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        return Ui.start(HomeActivity::class.java, next)
    }

    @Test
    fun firstStartAsksConsentThenOpensLogin() {
        val splash = Ui.start(SplashActivity::class.java)
        // The consent dialog must name both the user agreement and the privacy policy.
        assertTrue(Ui.dialogTexts().any { it.contains("《用户协议》") && it.contains("《隐私政策》") })
        Ui.showingDialog()!!.findViewById<View>(R.id.tv_ui_confirm).performClick()

        assertTrue(SaveDataHelper.isPrivacyPolicyAgreed())
        // The splash hands over to Home; with no saved token, Home in turn sends the user on to
        // the login screen.
        val home = Ui.start(HomeActivity::class.java, Ui.nextStarted(splash))
        assertEquals(LoginEmailActivity::class.java.name, Ui.nextStarted(home).component!!.className)
    }

    @Test
    fun newAccountLogsInWithTheMailedCodeAndIsAskedForAnInvitationCode() {
        val login = Ui.logIn("new@example.com")

        assertEquals(EnterInvitationCodeActivity::class.java.name, Ui.nextStarted(login).component!!.className)
        // The saved user id must be the id the server holds for this email.
        assertEquals(server.userInfo("new@example.com").get("id").asString, SaveDataHelper.getUserId())
        assertFalse(SaveDataHelper.getToken().isEmpty())
    }

    @Test
    fun returningUserReachesTheHomeTabs() {
        val home = returningUser("back@example.com")

        // The navigation bar and the pager must agree on five tabs.
        assertEquals(5, home.findViewById<RecyclerView>(R.id.rvNavigation).adapter!!.itemCount)
        assertEquals(5, home.findViewById<ViewPager>(R.id.vpPager).adapter!!.count)
        // Configs arrive asynchronously after Home opens, so they are polled for rather than read
        // at once.
        Ui.waitUntil("the configs") { ConfigCache.getConfigMap().containsKey("about") }
    }

    @Test
    fun aFreshStartFetchesAllConfigsAndTheSplashShowsTheStartPage() {
        returningUser("poster@example.com")
        // Only the in-memory map is cleared; the saved login stays, so Home has to refetch every
        // config on its own.
        ConfigCache.getConfigMap().clear() // as in a new process
        Ui.start(HomeActivity::class.java)
        Ui.waitUntil("the start page config") { SaveDataHelper.getStartPage().isNotEmpty() }
        // One config key is checked besides the start page, which shows that the whole set was
        // fetched and not just the start page.
        assertTrue(ConfigCache.getConfigMap().containsKey("user_questions"))

        val image = Ui.start(SplashActivity::class.java).findViewById<ImageView>(R.id.iv_splash_start_page)
        Ui.waitUntil("the start page image") { image.drawable != null }
    }

    @Test
    fun aQuickAnswerIsNotCoveredByTheLateLoadingPanel() {
        returningUser("quick@example.com")
        val details = Ui.start(AiDetailsActivity::class.java, Intent().putExtra("id", "1"))
        Ui.waitUntil("the character") { details.findViewById<TextView>(R.id.tvName).text == "小雪" }
        // Advances the virtual clock one second past the answer, so that a loading panel scheduled
        // with a delay would already be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(details.findViewById<StatusLayout>(R.id.hlHint).isShow())
    }

    @Test
    fun hiddenSwitchRowsTakeTheirSwitchesAlong() {
        val settings = Ui.start(SettingActivity::class.java)
        for (id in listOf(R.id.sb_setting_switch, R.id.sb_setting_switch_audio))
            // isShown is false if the view or any of its ancestors is hidden, so hiding the row is
            // enough for this to pass.
            assertFalse(settings.findViewById<View>(id).isShown)
    }

    @Test
    fun secondBackWithinTwoSecondsLeavesHome() {
        val home = returningUser("quitter@example.com")
        // The first back press only shows the exit hint and leaves the screen open.
        home.onBackPressed()
        assertEquals(home.getString(R.string.home_exit_hint), ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)

        home.onBackPressed()
        // No clock time passes between the two presses, so the second one falls inside the window;
        // finishing may be posted, hence the wait.
        Ui.waitUntil("home to finish") { home.isFinishing }
    }

    @Test
    fun agreementLinkOpensThePageInTheBrowser() {
        val login = Ui.start(LoginEmailActivity::class.java)
        login.findViewById<View>(R.id.tvUserAgreement).performClick()

        val browser = Ui.nextStarted(login)
        assertEquals(BrowserActivity::class.java.name, browser.component!!.className)
        val url = browser.getStringExtra("url")!!
        // The link is the server host followed by the page name, and the page is then fetched over
        // real HTTP to check its content.
        assertEquals(server.host() + "user_protocol.html", url)
        assertTrue(java.net.URL(url).readText().contains("用户协议"))
    }

    @Test
    fun wrongOrMissingInputIsRefused() {
        val email = "typo@example.com"
        // A non-null code makes Ui.logIn skip requesting a mailed code; an empty code is refused
        // before any request is made.
        val login = Ui.logIn(email, code = "")
        assertEquals(login.getString(R.string.toast_code_error), ShadowToast.getTextOfLatestToast())

        login.findViewById<EditText>(R.id.etCode).setText("123456")
        // With a valid-looking code but the agreement box unchecked, the agreement toast is
        // expected instead.
        login.findViewById<CheckBox>(R.id.cbCheckbox).isChecked = false
        login.findViewById<View>(R.id.btnCommit).performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().contains("同意《用户协议》"))
        login.findViewById<CheckBox>(R.id.cbCheckbox).isChecked = true

        login.findViewById<View>(R.id.cvResetCountdown).performClick()
        Ui.waitUntil("the mailed code") { server.lastEmailCode(email) != null }
        // Picks a code that surely differs from the mailed one: a mailed "000000" gives "111111",
        // and anything else gives "000000".
        val wrong = if (server.lastEmailCode(email) == "000000") "111111" else "000000"
        login.findViewById<EditText>(R.id.etCode).setText(wrong)
        login.findViewById<View>(R.id.btnCommit).performClick()
        Ui.waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // A refused code must leave no token saved.
        assertTrue(SaveDataHelper.getToken().isEmpty())
    }

    @Test
    fun invitationCodeOfAnotherUserIsAccepted() {
        server.setPassword("inviter@example.com", "secret")
        // The inviter's own code is read from the server, so it is a real code belonging to
        // another account.
        val inviteCode = server.userInfo("inviter@example.com").get("code").asString
        val invitation = Ui.start(EnterInvitationCodeActivity::class.java, Ui.nextStarted(Ui.logIn("invited@example.com")))

        invitation.findViewById<EditText>(R.id.etCode).setText(inviteCode)
        invitation.findViewById<View>(R.id.tvBtnConfirm).performClick()

        assertEquals(HomeActivity::class.java.name, Ui.nextStarted(invitation).component!!.className)
        // The server must record the code against the invited account.
        assertEquals(inviteCode, server.userInfo("invited@example.com").get("invitation_code").asString)
        // the reward is in the wallet's records; the inviter's invite page counts one invited user
        val records = Ui.start(WalletDesActivity::class.java)
        Ui.waitUntil("the reward's record") { Screens.screenTexts(records).contains("邀请奖励") }
        // Logs in as the inviter, whose invite page should then count exactly one invited user.
        Ui.home("inviter@example.com")
        assertEquals("1", Ui.start(InviteActivity::class.java).findViewById<TextView>(R.id.tvInviteTotal).text.toString())
    }

    @Test
    fun unknownInvitationCodeIsRefusedWithTheServersMessage() {
        val invitation = Ui.start(EnterInvitationCodeActivity::class.java, Ui.nextStarted(Ui.logIn("uninvited@example.com")))
        invitation.findViewById<EditText>(R.id.etCode).setText("NOSUCHCODE")
        invitation.findViewById<View>(R.id.tvBtnConfirm).performClick()

        // The refusal toast shows the server's message word for word, and the screen stays open so
        // the user can retry.
        Ui.waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "邀请码不存在" }
        assertFalse(invitation.isFinishing)
    }

    @Test
    fun logoutReturnsToLogin() {
        returningUser("leaving@example.com")
        val settings = Ui.start(SettingActivity::class.java)
        settings.findViewById<View>(R.id.sb_setting_setting_exit).performClick()
        // Logout only happens after the confirmation dialog is accepted.
        Ui.showingDialog()!!.findViewById<View>(R.id.tv_ui_confirm).performClick()

        assertEquals(LoginEmailActivity::class.java.name, Ui.nextStarted(settings).component!!.className)
        assertTrue(SaveDataHelper.getToken().isEmpty())
    }

    @Test
    fun removedAccountIsGoneOnTheServer() {
        returningUser("gone@example.com")
        val cancel = Ui.start(AccountCancelActivity::class.java)
        cancel.findViewById<View>(R.id.tv_btn_cancel_account).performClick()
        Ui.showingDialog()!!.findViewById<View>(R.id.tv_ui_confirm).performClick()

        assertEquals(LoginEmailActivity::class.java.name, Ui.nextStarted(cancel).component!!.className)
        // Beyond returning to login, the server itself must no longer know the account.
        assertFalse(server.hasAccount("gone@example.com"))
    }

    @Test
    fun languageChangeRestartsHomeInTheNextLanguage() {
        returningUser("polyglot@example.com")
        // Each iteration starts from the language the previous tap chose, so the order of this
        // list must follow the order in which the setting cycles.
        for (featured in listOf("精選", "Featured")) { // zh_TW, then English
            val settings = Ui.start(SettingActivity::class.java)
            settings.findViewById<View>(R.id.sb_setting_language).performClick()
            val next = Ui.nextStarted(settings)
            assertEquals(HomeActivity::class.java.name, next.component!!.className)
            val home = Ui.start(HomeActivity::class.java, next)
            Ui.waitUntil("the $featured tab") { featured in Screens.screenTexts(home) }
        }
    }

    @Test
    fun newerVersionShowsTheUpdateDialog() {
        // Advertises a newer, non-forced version so that the update dialog is offered.
        server.setLatestVersion(114, "1.1.4", "修复了一些问题", false, null)
        try {
            Ui.start(HomeActivity::class.java)
            Ui.waitUntil("the update dialog") { Ui.showingDialog() != null }
            assertTrue(Ui.dialogTexts().any { it.contains("1.1.4") })

            // Dismissing this dialog is required; otherwise it would still count as showing and
            // would satisfy the wait for the About screen's dialog at once.
            Ui.showingDialog()!!.dismiss()
            val about = Ui.start(AboutActivity::class.java)
            about.findViewById<View>(R.id.sb_check_update).performClick()
            Ui.waitUntil("the update dialog from About") { Ui.showingDialog() != null }
            assertTrue(Ui.dialogTexts().any { it.contains("修复了一些问题") })
        } finally {
            // Puts the advertised version back even when an assertion fails, so the newer version
            // does not outlive this test.
            server.setLatestVersion(113, "1.1.3", "", false, null)
        }
    }
}
