package com.peldavex.ai

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.pager.AppPagerAdapter
import app.resource.R
import com.peldavex.ai.chat.ChatActivity
import com.peldavex.ai.comment.ui.CommentItem
import com.peldavex.ai.comment.ui.CommentListAdapter
import com.peldavex.ai.ui.activity.AiDetailsActivity
import com.peldavex.ai.ui.activity.AuthorPersonalDataActivity
import com.peldavex.ai.ui.activity.HomeActivity
import com.peldavex.ai.ui.activity.MessagesInteractiveActivity
import com.peldavex.ai.ui.activity.MessagesSystemActivity
import com.peldavex.ai.ui.fragment.MessageFragment
import com.peldavex.ai.ui.fragment.MineFragment
import com.peldavex.ai.ui.fragment.MineTalkedAndFollowListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The message tab, the system and interaction messages, the mine tab's lists and the comments of an AI. */
class MessagesTest : AppTest() {
    /** Logs [email] in (an existing account) and opens the home tab at [tab]. */
    private fun home(email: String, tab: Int): HomeActivity {
        // `Ui.home` logs the account in. The click then selects a position of the navigation bar:
        // position 1 leads to the message fragment and position 4 to the mine fragment in these
        // tests.
        val home = Ui.home(email)
        click(home.findViewById(R.id.rvNavigation), tab)
        return home
    }

    private fun messageTab(home: HomeActivity): View {
        // A fragment can be attached before its view exists, so this waits for the view; the
        // `requireView` below then cannot throw.
        Ui.waitUntil("the message tab") { fragment<MessageFragment>(home)?.view != null }
        return fragment<MessageFragment>(home)!!.requireView()
    }

    /**
     * `reified` lets `filterIsInstance` filter by the caller's type. The result is null while no
     * fragment of that type is attached.
     */
    private inline fun <reified F> fragment(home: HomeActivity) =
        home.supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull()

    private fun row(list: RecyclerView, position: Int): View {
        // `findViewHolderForAdapterPosition` gives null until the row is laid out and bound, so
        // every row lookup waits here first.
        Ui.waitUntil("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun click(list: RecyclerView, position: Int) = row(list, position).performClick()

    /**
     * Collects the texts of every row in position order. An empty or missing adapter counts as
     * zero rows and yields an empty list.
     */
    private fun rows(list: RecyclerView) = (0 until (list.adapter?.itemCount ?: 0)).flatMap { Screens.texts(row(list, it)) }

    /** Picks [text] in the menu dialog showing. */
    private fun choose(text: String) {
        // The menu is the showing dialog that holds an `rvList`. If no row carries [text], `first`
        // throws `NoSuchElementException`.
        Ui.waitUntil("the menu") { Ui.showingDialog()?.findViewById<RecyclerView>(R.id.rvList) != null }
        val menu = Ui.showingDialog()!!.findViewById<RecyclerView>(R.id.rvList)
        val position = (0 until menu.adapter!!.itemCount).first { Screens.texts(row(menu, it)).contains(text) }
        click(menu, position)
    }

    /**
     * Takes the newest dialog that is still showing and has the input field, so earlier dismissed
     * inputs are skipped.
     */
    private fun inputDialog(): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.edt_input) != null }

    /** Types [text] into the comment input once it shows and sends it. */
    private fun send(text: String) {
        // The dialog is looked up again on each use rather than kept, so a newer input dialog is
        // always the one typed into.
        Ui.waitUntil("the comment input") { inputDialog() != null }
        inputDialog()!!.findViewById<EditText>(R.id.edt_input).setText(text)
        inputDialog()!!.findViewById<View>(R.id.iv_btn_send).performClick()
    }

    /** Opens the page of character [aiId] as [email] (logged in); returns its comment list once loaded. */
    private fun comments(email: String, aiId: String): Pair<AiDetailsActivity, RecyclerView> {
        // The password is set so that `Ui.logIn` can sign in. `nextStarted` takes the activity the
        // login starts, which is not launched.
        server.setPassword(email, "secret")
        Ui.nextStarted(Ui.logIn(email))
        // The character id travels as the "id" extra.
        val details = Ui.start(AiDetailsActivity::class.java, Intent().putExtra("id", aiId))
        Ui.waitUntil("the comments") {
            val list = details.findViewById<RecyclerView>(R.id.rvComments)
            // A loading item for page 0 stands for the first page still being fetched. The wait
            // ends once the list exists and that item is gone.
            list != null && items(list).none { it is CommentItem.LoadingItem && it.page == 0 }
        }
        // as when the keyboard closes: the input hides until a comment or a reply is started
        inputDialog()?.dismiss()
        return details to details.findViewById(R.id.rvComments)
    }

    /**
     * `currentList` is the list last submitted to the adapter. Its indexes match adapter
     * positions, which `row` relies on.
     */
    private fun items(list: RecyclerView) = (list.adapter as CommentListAdapter).currentList

    /**
     * Matches a top-level comment or a reply by its content and gives -1 when neither matches. A
     * test relies on that -1 to see that a deleted comment is gone.
     */
    private fun position(list: RecyclerView, content: String) =
        items(list).indexOfFirst { (it as? CommentItem.Level1Item)?.content == content || (it as? CommentItem.SecondaryItem)?.content == content }

    @Test
    fun aChatShowsInTheMessageListAndOpensItsConversation() {
        server.setPassword("talker@example.com", "secret")
        server.chatted("talker@example.com", "2", "明天一起去爬山吗")
        val home = home("talker@example.com", 1)
        val list = messageTab(home).findViewById<RecyclerView>(R.id.rvList)
        Ui.waitUntil("the conversation") { list.adapter!!.itemCount == 1 }
        assertTrue(rows(list).containsAll(listOf("阿岳", "明天一起去爬山吗")))

        click(list, 0)
        // The chat intent is only inspected and never launched.
        val chat = Ui.nextStarted(home)
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("2", chat.getStringExtra("id"))
    }

    @Test
    fun aDeletedConversationLeavesTheList() {
        server.setPassword("tidy@example.com", "secret")
        server.chatted("tidy@example.com", "2", "你好")
        server.chatted("tidy@example.com", "3", "在吗")
        val list = messageTab(home("tidy@example.com", 1)).findViewById<RecyclerView>(R.id.rvList)
        Ui.waitUntil("the conversations") { list.adapter!!.itemCount == 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the tab reloads a second after it shows
        Ui.settle()

        // The order of the two conversations is not fixed, so the test first finds which of rows 0
        // and 1 shows "在吗".
        row(list, (0..1).first { Screens.texts(row(list, it)).contains("在吗") }).performLongClick()
        choose("删除")
        // With no id given, `tapInDialog` presses the dialog's confirming button here; the pin
        // test passes the cancel id explicitly instead.
        Ui.tapInDialog()
        Ui.waitUntil("the row to go") { list.adapter!!.itemCount == 1 }
        assertFalse(rows(list).contains("在吗"))
        // On the server, the user's conversations keep only character "2".
        assertEquals(setOf("2"), server.store().conversations[server.store().userByEmail("tidy@example.com").id]!!.keys)
    }

    @Test
    fun aSystemMessageIsMarkedRead() {
        // The account is expected to come with three unread system messages, shown as the badge
        // "3".
        val home = home("reader@example.com", 1)
        val badge = messageTab(home).findViewById<TextView>(R.id.tvUnreadSystem)
        Ui.waitUntil("the unread system messages") { badge.visibility == View.VISIBLE && badge.text == "3" }

        messageTab(home).findViewById<View>(R.id.llBtnSystemMessage).performClick()
        val system = Ui.start(MessagesSystemActivity::class.java, Ui.nextStarted(home))
        val list = system.findViewById<RecyclerView>(R.id.rvList)
        Ui.waitUntil("the system messages") { list.adapter!!.itemCount == 3 }
        // The sender line is built from the creator's code as the server reports it.
        val lin = "林间画室（UID：" + server.userInfo("lin@creators.local").get("code").asString + "）"
        assertTrue(rows(list).containsAll(listOf(lin, "成为本周最受欢迎的创作者", "新功能上线", "欢迎加入")))
        // Opening the system list clears the unread badge back on the home tab.
        Ui.waitUntil("the badge to clear") { badge.visibility == View.GONE }

        // Row 2 is the welcome message, whose full text the detail screen shows.
        click(list, 2)
        val detail = Ui.start(com.peldavex.ai.ui.activity.MessagesSystemDesActivity::class.java, Ui.nextStarted(system))
        assertEquals("欢迎来到这里，和你喜欢的角色开始聊天吧。", detail.findViewById<TextView>(R.id.tvContent).text.toString())
    }

    @Test
    fun aReplyShowsAsAnInteractionForTheCommentsAuthorWhoLikesAndAnswersItAndShowsAgainOnItsReopenedTab() {
        server.setPassword("poster@example.com", "secret")
        // The id returned by the first call becomes the parent of fan's reply, so the reply
        // answers poster's comment.
        val first = server.comment("poster@example.com", "1", "小雪好可爱", null)
        server.comment("fan@example.com", "1", "同意！", first)
        val home = home("poster@example.com", 1)
        val badge = messageTab(home).findViewById<TextView>(R.id.tvUnreadInteraction)
        // The badge counts the one reply, giving "1".
        Ui.waitUntil("the unread interaction") { badge.visibility == View.VISIBLE && badge.text == "1" }

        messageTab(home).findViewById<View>(R.id.llBtnInteractionMessage).performClick()
        val screen = Ui.start(MessagesInteractiveActivity::class.java, Ui.nextStarted(home))
        // This is the `rvList` of the page the pager shows first, the "全部" page.
        val list = screen.findViewById<ViewPager>(R.id.vpPager).findViewById<RecyclerView>(R.id.rvList)
        Ui.waitUntil("the interactions") { list.adapter!!.itemCount == 2 }
        assertTrue(rows(list).containsAll(listOf("用户" + server.userInfo("fan@example.com").get("id").asString, "回复：同意！")))
        Ui.waitUntil("the badge to clear") { badge.visibility == View.GONE }

        row(list, 0).findViewById<View>(R.id.sllBtnLike).performClick()
        Ui.waitUntil("the like") { row(list, 0).findViewById<TextView>(R.id.tvLike).text == "已赞" }
        row(list, 0).findViewById<View>(R.id.sllBtnReplyComment).performClick()
        send("谢谢")
        Ui.waitUntil("the answer on the server") { server.comments("1").contains("谢谢") }
        // The server lists a liked comment with a " [likes 1]" suffix. Here it confirms that the
        // like reached fan's reply.
        assertTrue(server.comments("1").contains("同意！ [likes 1]"))

        val pager = screen.findViewById<ViewPager>(R.id.vpPager)
        // `getItem(0)` returns the fragment instance of the first page, so the test can watch its
        // view go away and come back.
        val all = (pager.adapter as AppPagerAdapter<*>).getItem(0)
        // Moving to tab 3 takes the pager far enough away that the first page's view is destroyed.
        // Coming back makes the page load its list again.
        click(screen.findViewById(R.id.rvTab), 3) // 点赞, then 全部 again
        Ui.waitUntil("the first page to go") { pager.computeScroll(); all.view == null } // computeScroll: as each frame draws
        click(screen.findViewById(R.id.rvTab), 0)
        Ui.waitUntil("the first page again") { all.view != null }
        assertTrue(rows(all.requireView().findViewById(R.id.rvList)).contains("回复：同意！"))
    }

    @Test
    fun theMineTabListsFollowedAndTalkedToCharacters() {
        server.setPassword("fond@example.com", "secret")
        server.chatted("fond@example.com", "6", "晚安")
        // Changes the store directly while holding the server's monitor, setting a follow of
        // character "8".
        synchronized(server) { server.store().setFollow(server.store().userByEmail("fond@example.com"), "ai", "8", true) }
        val home = home("fond@example.com", 4)
        Ui.waitUntil("the mine tab") { fragment<MineFragment>(home)?.view != null }
        val mine = fragment<MineFragment>(home)!!
        // Each page of the mine tab is a child fragment whose "from" argument tells it apart: "1"
        // for the followed list and none (null) for the talked-to list.
        fun list(page: Int, from: String?): RecyclerView {
            click(mine.requireView().findViewById(R.id.rvTab), page)
            val shown = { mine.childFragmentManager.fragments.filterIsInstance<MineTalkedAndFollowListFragment>().firstOrNull { it.arguments?.getString("from") == from }?.view }
            Ui.waitUntil("the list of tab $page") { shown() != null }
            return shown()!!.findViewById(R.id.rvList)
        }

        val follows = list(1, "1")
        Ui.waitUntil("the followed character") { follows.adapter!!.itemCount == 1 }
        row(follows, 0).performLongClick()
        choose("删除")
        Ui.tapInDialog()
        Ui.waitUntil("the unfollow") { follows.adapter!!.itemCount == 0 }
        // The unfollow reaches the server, not just the list.
        assertEquals(0, server.store().followingCount(server.store().userByEmail("fond@example.com"), "ai"))

        val talks = list(2, null)
        Ui.waitUntil("the talked-to character") { talks.adapter!!.itemCount == 1 }
        click(talks, 0)
        val details = Ui.nextStarted(home)
        assertEquals(AiDetailsActivity::class.java.name, details.component!!.className)
        // The talked-to row opens the details screen of character "6", the one chatted with.
        assertEquals("6", details.getStringExtra("id"))
    }

    @Test
    fun commentsPageUnfoldTheirRepliesAndOpenTheirWriters() {
        // Seeds 10 comments, then a newest one with 3 replies, for 14 in all. That total shows as
        // "评论 14", while the first page holds 10 top-level comments.
        repeat(10) { server.comment("chatty@example.com", "4", "第${it + 1}条", null) }
        val top = server.comment("chatty@example.com", "4", "最新一条", null)
        repeat(3) { server.comment("answer@example.com", "4", "回复${it + 1}", top) }
        val (details, list) = comments("browser@example.com", "4")
        assertEquals("评论 14", details.findViewById<TextView>(R.id.tvNumComment).text.toString())
        assertEquals(10, items(list).count { it is CommentItem.Level1Item })
        // The newest comment comes first, followed by only its first reply.
        assertEquals(listOf("最新一条", "回复1"), items(list).take(2).map { (it as? CommentItem.Level1Item)?.content ?: (it as CommentItem.SecondaryItem).content })

        list.scrollToPosition(items(list).size - 1)
        // Scrolling to the end loads the second page, which holds the oldest comment, for 11
        // top-level comments. The loading item then disappears.
        Ui.waitUntil("the second page") { items(list).count { it is CommentItem.Level1Item } == 11 }
        assertTrue(items(list).none { it is CommentItem.LoadingItem })

        list.scrollToPosition(0)
        val folding = items(list).indexOfFirst { it is CommentItem.FoldingItem }
        // Of 3 replies one is shown, so the folding row offers the other 2.
        assertEquals("展开 2 条回复", Screens.texts(row(list, folding)).first())
        row(list, folding).findViewById<View>(R.id.ll_btn_expand).performClick()
        Ui.waitUntil("the replies") { items(list).count { it is CommentItem.SecondaryItem } == 3 }
        // After expanding, all 3 replies show. Folding returns the list to the single shown reply.
        row(list, items(list).indexOfFirst { it is CommentItem.FoldingItem }).findViewById<View>(R.id.fold).performClick()
        Ui.waitUntil("the replies to fold") { items(list).count { it is CommentItem.SecondaryItem } == 1 }

        row(list, 0).findViewById<View>(R.id.tv_name).performClick()
        val author = Ui.nextStarted(details)
        assertEquals(AuthorPersonalDataActivity::class.java.name, author.component!!.className)
        // A click on the name opens the writer's page, with the writer's server id.
        assertEquals(server.userInfo("chatty@example.com").get("id").asString, author.getStringExtra("id"))
    }

    @Test
    fun aCommentAndAReplyReachTheServer() {
        val (details, list) = comments("writer@example.com", "3")
        details.findViewById<View>(R.id.sflBtnComment).performClick()
        send("第一次来")
        // The new comment is placed at the top of the list, at position 0.
        Ui.waitUntil("the comment in the list") { position(list, "第一次来") == 0 }
        assertEquals(listOf("第一次来"), server.comments("3"))

        // Clicking a comment opens a reply to it. The reply appears directly under it, at position
        // 1.
        click(list, 0)
        send("自己回复自己")
        Ui.waitUntil("the reply in the list") { position(list, "自己回复自己") == 1 }
        val writer = server.userInfo("writer@example.com").get("nickname").asString
        // The reply row shows the writer's nickname and then "我" as the one replied to, because
        // writer answered their own comment.
        assertEquals(listOf(writer, "我"), Screens.texts(row(list, 1)).take(2))
        assertEquals(listOf("第一次来", "自己回复自己"), server.comments("3"))
        assertEquals("评论 2", details.findViewById<TextView>(R.id.tvNumComment).text.toString())
    }

    @Test
    fun likePinAndDeleteChangeTheList() {
        server.comment("owner@example.com", "5", "先占个楼", null)
        server.comment("someone@example.com", "5", "路过", null)
        val (_, list) = comments("owner@example.com", "5")
        // someone commented later, so owner's comment is second, at position 1.
        val mine = position(list, "先占个楼")
        assertEquals(1, mine)

        row(list, mine).performLongClick()
        choose("删除")
        // The delete is cancelled, so the comment stays for the steps below.
        Ui.tapInDialog(R.id.tv_ui_cancel)
        click(list, mine)
        Ui.waitUntil("the reply input") { inputDialog() != null }
        inputDialog()!!.dismiss() // closed unsent, as when the keyboard closes
        row(list, mine).findViewById<View>(R.id.ll_btn_liked).performClick()
        Ui.waitUntil("the like") { (items(list)[mine] as CommentItem.Level1Item).likeStatus == "1" }
        assertEquals("1", row(list, mine).findViewById<TextView>(R.id.tv_like_num).text.toString())

        row(list, mine).performLongClick()
        choose("置顶")
        Ui.waitUntil("the pin") { (items(list)[mine] as CommentItem.Level1Item).topFlag == "1" }
        assertEquals(View.VISIBLE, row(list, mine).findViewById<View>(R.id.tv_tag_top).visibility)
        // The server marks the pinned comment with " [top]" before the like count.
        assertTrue(server.comments("5").contains("先占个楼 [top] [likes 1]"))

        row(list, mine).performLongClick()
        choose("删除")
        Ui.tapInDialog()
        Ui.waitUntil("the comment to go") { position(list, "先占个楼") < 0 }
        // Confirming the delete leaves only someone's comment on the server.
        assertEquals(listOf("路过"), server.comments("5"))
    }

    @Test
    fun anotherUsersCommentOffersNoDelete() {
        server.comment("stranger@example.com", "6", "别人的评论", null)
        val (_, list) = comments("visitor@example.com", "6")
        // Counts the dialogs shown so far, so that any menu opened by the long press would show up
        // as an extra one.
        val dialogs = ShadowDialog.getShownDialogs().size

        row(list, position(list, "别人的评论")).performLongClick()
        // Waits a full second of wall-clock time, because the absence of a menu cannot be waited
        // for directly.
        val end = System.currentTimeMillis() + 1000
        Ui.waitUntil("the long press to be handled") { System.currentTimeMillis() > end }
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        assertNull(Ui.showingDialog()?.findViewById<RecyclerView>(R.id.rvList))
    }

    @Test
    fun anEmptyCommentIsNotSent() {
        val (details, _) = comments("silent@example.com", "7")
        details.findViewById<View>(R.id.sflBtnComment).performClick()
        Ui.waitUntil("the comment input") { inputDialog() != null }
        // The text is only spaces.
        inputDialog()!!.findViewById<EditText>(R.id.edt_input).setText("   ")

        // Whitespace alone keeps the send button hidden.
        assertEquals(View.GONE, inputDialog()!!.findViewById<View>(R.id.iv_btn_send).visibility)
    }
}
