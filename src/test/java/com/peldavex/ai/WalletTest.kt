/*
 * Robolectric tests that drive the wallet screens against the `server` object inherited from
 * AppTest, and check balances both on screen and on the server. The helpers work in order. `home`
 * logs an account in and opens the home screen. `wallet` also opens a standalone wallet screen.
 * `pay` then goes through the pay sheet. The tests read the wallet fragment's views through
 * `walletView`, so the same checks work inside home's tab and inside WalletActivity. The companion
 * sets the Stripe key property before any test of the class and removes it after the last one.
 */
package com.peldavex.ai

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.resource.R
import app.settings.ConfigCache
import com.peldavex.ai.app.AppApplication
import com.peldavex.ai.ui.activity.HomeActivity
import com.peldavex.ai.ui.activity.MyBanknoteActivity
import com.peldavex.ai.ui.activity.MyBanknoteExchangeActivity
import com.peldavex.ai.ui.activity.WalletActivity
import com.peldavex.ai.ui.activity.WalletDesActivity
import com.peldavex.ai.ui.fragment.WalletFragment
import com.peldavex.ai.util.BuyMessageDialogUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Wallet, recharge orders and their pay types, feature purchases with coins, banknotes. */
class WalletTest : AppTest() {
    companion object {
        @JvmStatic
        @BeforeClass
        fun setStripeKey() {
            // Stripe is set up at start from this setting, as a configured build would be.
            System.setProperty(AppApplication.STRIPE_KEY_PROPERTY, "pk_test_wallet")
        }

        @JvmStatic
        @AfterClass
        fun clearStripeKey() {
            // Clearing the property lets later test classes in the same JVM start the app without
            // a Stripe key.
            System.clearProperty(AppApplication.STRIPE_KEY_PROPERTY)
        }
    }

    /** Logs [email] in (an existing account) and opens home. */
    private fun home(email: String): ActivityController<HomeActivity> {
        // The password is set first so the login done through Ui.logIn succeeds. The returned
        // intent must target HomeActivity, or the login took another path.
        server.setPassword(email, "secret")
        val next = Ui.nextStarted(Ui.logIn(email))
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        // HomeActivity is built from the intent the login started, so that intent's extras reach
        // it, and setup() runs it up to resumed.
        return Robolectric.buildActivity(HomeActivity::class.java, next).setup()
    }

    /**
     * Logs in, then opens WalletActivity on its own. It waits until the package list has at least
     * one row, because `selectPackage` and `pay` click rows by position and need the adapter
     * filled.
     */
    private fun wallet(email: String): ActivityController<WalletActivity> {
        home(email)
        val wallet = Robolectric.buildActivity(WalletActivity::class.java).setup()
        Ui.waitUntil("the packages") { (wallet.get().findViewById<RecyclerView>(R.id.rvList)?.adapter?.itemCount ?: 0) > 0 }
        return wallet
    }

    /**
     * Reads a view inside the wallet fragment, not the whole activity. `first` throws
     * NoSuchElementException when the activity holds no WalletFragment, and requireView throws
     * when that fragment has no view yet.
     */
    private fun text(a: Activity, id: Int) = walletView(a).findViewById<TextView>(id).text.toString()

    /** The wallet fragment's views (home holds other tabs' lists too). */
    private fun walletView(a: Activity): View =
        (a as FragmentActivity).supportFragmentManager.fragments.first { it is WalletFragment }.requireView()

    /**
     * Compares only the latest toast, so an earlier toast with the same text no longer counts once
     * another has been shown.
     */
    private fun toastIs(text: String) = ShadowToast.getTextOfLatestToast() == text

    /** Opens the pay sheet for the selected package and pays with the pay type at [position]. */
    private fun pay(wallet: Activity, position: Int) {
        // Advancing the main looper clock by two seconds keeps this click from being dropped as
        // too soon after an earlier click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the fast-click filter
        walletView(wallet).findViewById<View>(R.id.tvBtnRecharge).performClick()
        // A lambda, so each call looks up the dialog showing at that moment; the sheet may not be
        // shown yet when `pay` starts waiting.
        val list = { Ui.showingDialog()?.findViewById<RecyclerView>(R.id.rvList) }
        Ui.waitUntil("the pay types") { (list()?.adapter?.itemCount ?: 0) > 0 }
        // Rows are waited for separately: the adapter can report items before the RecyclerView has
        // laid out a holder at `position`.
        Ui.waitUntil("the pay type rows") { list()!!.findViewHolderForAdapterPosition(position) != null }
        list()!!.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // After the pay type row is picked, the showing dialog is still the pay sheet, so its Pay
        // button is clicked.
        Ui.showingDialog()!!.findViewById<View>(R.id.tvBtnPay).performClick()
    }

    /**
     * Does not wait for the adapter itself, so the list must already be filled, as `wallet`
     * ensures.
     */
    private fun selectPackage(wallet: Activity, position: Int) {
        val list = walletView(wallet).findViewById<RecyclerView>(R.id.rvList)
        Ui.waitUntil("the package rows") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun balancePurchaseChangesTheBalanceAndTheRecords() {
        val email = "payer@example.com"
        val home = home(email).get()
        // Tab index 3 is the wallet. The wait looks for the WalletFragment whose package list
        // holds all 3 packages.
        home.onNavigationItemSelected(3)
        Ui.waitUntil("the wallet tab") {
            home.supportFragmentManager.fragments.any { it is WalletFragment && it.view?.findViewById<RecyclerView>(R.id.rvList)?.adapter?.itemCount == 3 }
        }
        // A new account starts with a total of 0, so paying for package 0 with pay type 0 (the
        // balance) is refused.
        assertEquals("0", text(home, R.id.tvAllNum))
        pay(home, 0)
        Ui.waitUntil("the refusal") { toastIs("余额不足") }
        // 10 of "credit" are added on the server only. The refused pay sheet is still showing, so
        // its Pay button is clicked again without reopening it.
        server.changeCredit(email, "credit", 10, "测试余额")
        ShadowDialog.getShownDialogs().last { it.isShowing }.findViewById<View>(R.id.tvBtnPay).performClick() // the pay sheet stays
        // The wallet total becomes 60 once the balance payment has gone through.
        Ui.waitUntil("the paid balance") { text(home, R.id.tvAllNum) == "60" }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        assertEquals("60", text(home, R.id.tvPermNum))
        // Package 0 costs 6 credit for 60 coins: 10 - 6 leaves 4 of credit, and credit2 goes from
        // 0 to 60.
        assertEquals("4", server.userInfo(email).get("credit").asString)
        assertEquals("60", server.userInfo(email).get("credit2").asString)

        // The clock moves on a second before the next click, after the earlier clicks on the pay
        // sheet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        walletView(home).findViewById<View>(R.id.tvBtnToDes).performClick()
        // The records screen is started with the intent the wallet's button sent, so it gets the
        // same extras.
        val des = Ui.start(WalletDesActivity::class.java, Ui.nextStarted(home))
        // The record row for this payment shows the recharge of 60 and the signed amount +60.
        Ui.waitUntil("the records") { Screens.screenTexts(des).contains("充值：60爱心") }
        assertTrue(Screens.screenTexts(des).contains("+60"))
    }

    @Test
    fun afterALoginTheWalletShowsTheCreditRuleAndTheQuestionsOfTheConfigs() {
        val email = "rules@example.com"
        server.setPassword(email, "secret")
        // With the cache emptied, the configs must be fetched again after this login. The test
        // later waits for `temp_credit_rule` to appear before clicking.
        ConfigCache.getConfigMap().clear() // as in a new process
        val next = Ui.nextStarted(Ui.logIn(email))
        val home = Ui.start(HomeActivity::class.java, next)
        home.onNavigationItemSelected(3)
        Ui.waitUntil("the wallet tab") {
            home.supportFragmentManager.fragments.any { it is WalletFragment && it.view?.findViewById<RecyclerView>(R.id.rvList)?.adapter?.itemCount == 3 }
        }
        Ui.waitUntil("the configs") { ConfigCache.getConfigMap().containsKey("temp_credit_rule") }
        // Expected texts come from the server's seed data under the "系统配置" group, not from the
        // app.
        val configs = server.seed().getAsJsonObject("configs").getAsJsonObject("系统配置")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the fast-click filter
        // The temporary-credit rule row opens a dialog whose texts must include the seeded rule
        // text.
        walletView(home).findViewById<View>(R.id.llBtnTempCreditRule).performClick()
        assertTrue(Ui.dialogTexts().contains(configs.get("temp_credit_rule").asString))
        Ui.showingDialog()!!.dismiss()

        val wallet = home.supportFragmentManager.fragments.first { it is WalletFragment } as WalletFragment
        assertTrue(wallet.getTitleBar()!!.rightView.isShown)
        // The title bar's right view opens the FAQ, which is a dialog fragment in the wallet
        // fragment's child fragment manager under the tag "FAQDialogFragment".
        wallet.getTitleBar()!!.rightView.performClick()
        var faq: View? = null
        Ui.waitUntil("the questions") {
            faq = wallet.childFragmentManager.findFragmentByTag("FAQDialogFragment")?.view
            // The dialog fragment's view is measured and laid out by hand at 720x2000 on each try,
            // so that its RecyclerView creates rows. childCount counts only rows that have been
            // laid out.
            faq?.let { it.measure(0, 0); it.layout(0, 0, 720, 2000) }
            (faq?.findViewById<RecyclerView>(R.id.rvList)?.childCount ?: 0) > 0
        }
        val shown = Screens.texts(faq!!)
        // Every seeded user question must show both its name and its content. The assertion
        // message lists all shown texts to help when one is missing.
        for (q in configs.getAsJsonArray("user_questions").map { it.asJsonObject })
            assertTrue(shown.toString(), shown.contains(q.get("name").asString) && shown.contains(q.get("content").asString))
    }

    @Test
    fun externalOrderStaysUnpaidWhilePolling() {
        val email = "pager@example.com"
        val wallet = wallet(email)
        // Pay type 1 opens an external page: the next started intent is ACTION_VIEW on the
        // server's `pay/page` address.
        pay(wallet.get(), 1)
        val page = Ui.nextStarted(wallet.get())
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertTrue(page.dataString!!.startsWith(server.host() + "pay/page"))
        wallet.pause() // the user is on the pay page: the order is polled

        // Nothing pays the order, so polling ends with the "请稍候" toast. The order's second field
        // stays "0" and no coins are added.
        Ui.waitUntil("the poll to give up") { toastIs("请稍候") }
        assertEquals("0", server.lastOrder(email)[1])
        assertEquals("0", server.userInfo(email).get("credit2").asString)
    }

    @Test
    fun orderPaidElsewhereShowsTheSuccessDialogAndTheNewBalance() {
        val email = "paid@example.com"
        val wallet = wallet(email)
        // Package 1 is selected; paying for it grants 300 coins.
        selectPackage(wallet.get(), 1)
        pay(wallet.get(), 1)
        Ui.nextStarted(wallet.get())
        wallet.pause()
        // The order is created asynchronously, so its id (first field) must be non-empty before
        // the server can mark it paid.
        Ui.waitUntil("the order") { server.lastOrder(email)[0].isNotEmpty() }
        server.markOrderPaid(server.lastOrder(email)[0])

        // The polling sees the order paid and shows the success dialog naming the 300 coins
        // granted.
        Ui.waitUntil("the success dialog") { Ui.showingDialog()?.let { Ui.dialogTexts().contains("充值成功，获得300爱心") } == true }
        // Resuming the wallet refreshes it. The total is 330: 30 temporary plus 300 permanent.
        wallet.resume()
        Ui.waitUntil("the refreshed wallet") { text(wallet.get(), R.id.tvAllNum) == "330" }
        assertEquals("30", text(wallet.get(), R.id.tvTempNum))
        assertEquals("300", text(wallet.get(), R.id.tvPermNum))
    }

    @Test
    fun googlePlayAndStripeEndUnpaid() {
        val email = "store@example.com"
        val wallet = wallet(email)
        // Position 3 is Google Play. An order is created on the server, but billing fails with a
        // toast, and the order stays unpaid.
        pay(wallet.get(), 3) // Google Play: the billing client reaches no store here
        Ui.waitUntil("the billing error") { toastIs("支付请求失败") }
        assertEquals("0", server.lastOrder(email)[1])
        // The Play order id is kept so the next wait can tell when a new order exists for the
        // Stripe attempt.
        val playOrder = server.lastOrder(email)[0]

        Ui.showingDialog()?.dismiss()
        // The toast count is taken before paying, so the wait below needs a new toast, not the
        // billing error already shown.
        val toasts = ShadowToast.shownToastCount()
        pay(wallet.get(), 2) // Stripe with Alipay: Stripe can't be reached here
        Ui.waitUntil("the Stripe order") { server.lastOrder(email)[0] != playOrder }
        Ui.waitUntil("Stripe's error") { ShadowToast.shownToastCount() > toasts }
        // The error must be Stripe's own message, not the generic "未知错误" fallback. The message is
        // printed if it is.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast() != "未知错误")
        assertEquals("0", server.lastOrder(email)[1])
        assertEquals("0", server.userInfo(email).get("credit2").asString)
    }

    @Test
    fun coinsBelowThePriceOpenTheWallet() {
        val home = home("poor@example.com").get()
        // A new account has no coins, so confirming the 20-coin price leads to the not-enough-gold
        // dialog. Confirming that opens WalletActivity.
        BuyMessageDialogUtils.showBuyMessageDialog(home, home, null, "10", "1")
        Ui.waitUntil("the price") { Ui.showingDialog()?.let { Ui.dialogTexts().any { it.contains("记忆卡槽(20 金币增加 1 个记忆卡槽)") } } == true }
        Ui.showingDialog()!!.findViewById<View>(R.id.tv_ui_confirm).performClick()
        Ui.waitUntil("the gold-not-enough dialog") { Ui.dialogTexts().contains("金币不足，是否前往充值？") }
        Ui.showingDialog()!!.findViewById<View>(R.id.tv_ui_confirm).performClick()

        assertEquals(WalletActivity::class.java.name, Ui.nextStarted(home).component!!.className)
    }

    @Test
    fun featurePurchaseMovesCoinsOnTheServer() {
        val email = "buyer@example.com"
        val home = home(email).get()
        // 100 coins are given on the server. The mine tab (index 4) then loads them into
        // ConfigCache, and the purchase dialog opens only after the cache reads 100.
        server.changeCredit(email, "credit2", 100, "测试爱心")
        home.onNavigationItemSelected(4) // the mine tab caches the coin balance
        Ui.waitUntil("the cached balance") { ConfigCache.getGoldBalance() == 100 }

        var slots: String? = null
        BuyMessageDialogUtils.showBuyMessageDialog(home, home, object : BuyMessageDialogUtils.BuyListener {
            override fun onSuccess() {}
            // The listener receives the result as a string. After buying one slot it is "6".
            override fun onResult(data: String?) { slots = data }
        }, "10", "1")
        Ui.waitUntil("the price") { Ui.showingDialog() != null }
        Ui.showingDialog()!!.findViewById<View>(R.id.tv_ui_confirm).performClick()
        Ui.waitUntil("the bought slot") { slots != null }
        assertEquals("6", slots)
        // One slot costs 20 coins, so 100 - 20 leaves 80 of credit2 on the server.
        assertEquals("80", server.userInfo(email).get("credit2").asString)
    }

    /**
     * Logs in, gives 20 banknotes (credit3) and opens the banknote screen with "num" set to "20".
     * It waits for the seeded record, runs `onNotes` on that screen, then clicks `button`
     * (exchange or transfer to a friend) and returns the exchange screen that click started.
     */
    private fun exchangeScreen(email: String, button: Int, onNotes: (MyBanknoteActivity) -> Unit = {}): MyBanknoteExchangeActivity {
        home(email)
        server.changeCredit(email, "credit3", 20, "测试纸币")
        val notes = Ui.start(MyBanknoteActivity::class.java, Intent().putExtra("num", "20"))
        Ui.waitUntil("the banknote records") { Screens.screenTexts(notes).contains("测试纸币") }
        onNotes(notes)
        notes.findViewById<View>(button).performClick()
        return Ui.start(MyBanknoteExchangeActivity::class.java, Ui.nextStarted(notes))
    }

    @Test
    fun transferBelowTheMinimumIsRefusedByTheCode() {
        server.setPassword("friend@example.com", "secret")
        // setPassword creates the friend's account, so the friend has a code to look up.
        val friendCode = server.userInfo("friend@example.com").get("code").asString
        val transfer = exchangeScreen("giver@example.com", R.id.tvBtnPassFriend)
        transfer.findViewById<EditText>(R.id.etFriend).setText(friendCode)
        // The lookup answers asynchronously. Once the friend is found, their UID is shown.
        Ui.waitUntil("the friend") { Screens.screenTexts(transfer).contains("UID：$friendCode") }
        // 3 is below the minimum of 5. Confirm opens no dialog and only puts "最少 5" in the amount
        // hint.
        transfer.findViewById<EditText>(R.id.etNum).setText("3")
        transfer.findViewById<View>(R.id.tvBtnConfirm).performClick()

        assertEquals("最少 5", transfer.findViewById<EditText>(R.id.etNum).hint.toString())
        assertEquals(null, Ui.showingDialog())
    }

    @Test
    fun editingTheFriendCodeDropsTheFriendFoundBefore() {
        server.setPassword("found@example.com", "secret")
        val friendCode = server.userInfo("found@example.com").get("code").asString
        val transfer = exchangeScreen("editor@example.com", R.id.tvBtnPassFriend)
        val friend = transfer.findViewById<EditText>(R.id.etFriend)
        friend.setText(friendCode)
        Ui.waitUntil("the friend") { Screens.screenTexts(transfer).contains("UID：$friendCode") }
        transfer.findViewById<EditText>(R.id.etNum).setText("5")
        // Changing the code after the friend was found drops that friend. Confirm then opens no
        // dialog, even with a valid amount of 5.
        friend.setText(friendCode + "0") // tapped before the new code's lookup answers
        transfer.findViewById<View>(R.id.tvBtnConfirm).performClick()

        assertEquals(null, Ui.showingDialog())
    }

    @Test
    fun banknoteRuleOpensAndTheExchangeKeepsItsTitleAndMovesBanknotesToCredits() {
        val email = "exchanger@example.com"
        val exchange = exchangeScreen(email, R.id.tvBtnExchange) { notes ->
            val bar = notes.titleBar!!
            assertEquals(listOf("纸币", "规则"), Screens.texts(bar))
            bar.rightView.performClick()
            assertEquals("纸币规则", Ui.dialogTexts().first())
            Ui.showingDialog()!!.dismiss()
        }
        assertTrue(Screens.texts(exchange.titleBar!!).contains("兑换金币"))
        exchange.findViewById<EditText>(R.id.etNum).setText("20")
        exchange.findViewById<View>(R.id.tvBtnConfirm).performClick()
        // Confirm on the exchange screen opens a confirmation dialog, and its confirm button sends
        // the exchange.
        Ui.showingDialog()!!.findViewById<View>(R.id.tv_ui_confirm).performClick()

        Ui.waitUntil("the exchange") { server.userInfo(email).get("credit3").asString == "0" }
        // All 20 banknotes leave credit3; 20 minus a 15% fee of 3 gives 17 coins.
        assertEquals("17", server.userInfo(email).get("credit2").asString) // 15% fee
    }
}
