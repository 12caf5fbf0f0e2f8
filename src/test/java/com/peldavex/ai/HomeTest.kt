/*
 * Exercises the home tab against the test server's seed data. It covers the feed's pager of cards,
 * discover's banners and grid, the category and animation pages, search, following, the details
 * screen and the author page. Most tests reach a page through page(), which waits for
 * HomeFragment's ViewPager, selects the page and waits for its view. Lists are read through
 * names(), from the adapter's items rather than the rows. Screens opened from a page are only
 * recorded by Robolectric, so they are checked by their intent and launched with Ui.start when a
 * test goes on inside them.
 */
package com.peldavex.ai

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import app.adapter2.BaseListAdapter
import app.pager.AppPagerAdapter
import app.resource.R
import app.settings.AppConfig
import com.peldavex.ai.chat.ChatActivity
import com.peldavex.ai.http.api.AiInfoApi
import com.peldavex.ai.http.api.SquareCreatorListApi
import com.peldavex.ai.ui.activity.AiDetailsActivity
import com.peldavex.ai.ui.activity.AuthorPersonalDataActivity
import com.peldavex.ai.ui.activity.BannerInfoActivity
import com.peldavex.ai.ui.activity.HomeActivity
import com.peldavex.ai.ui.activity.SearchActivity
import com.peldavex.ai.ui.fragment.AiListFragment
import com.peldavex.ai.ui.fragment.AuthorPersonalDataListFragment
import com.peldavex.ai.ui.fragment.HomeCreatorListFragment
import com.peldavex.ai.ui.fragment.HomeFeaturedFragment
import com.peldavex.ai.ui.fragment.HomeFeaturedListFragment
import com.peldavex.ai.ui.fragment.HomeFindListFragment
import com.peldavex.ai.ui.fragment.HomeFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The home tab's jobs: the feed, discover (banners, grid), categories, search, creators, AI details and author pages. */
class HomeTest : AppTest() {
    /** The home tab's page at [index] (selected), once the tabs are built. */
    private fun <F : Fragment> page(home: HomeActivity, index: Int): F {
        var pager: ViewPager? = null
        Ui.waitUntil("the home tabs") {
            // Polls until HomeFragment is attached with a view whose ViewPager has an adapter;
            // firstOrNull and takeIf keep the result null until then.
            pager = home.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()
                ?.view?.findViewById<ViewPager>(R.id.vpPager)?.takeIf { it.adapter != null }
            pager != null
        }
        // Selecting the page makes the pager create it, so its view can appear.
        pager!!.currentItem = index
        @Suppress("UNCHECKED_CAST")
        val f = (pager!!.adapter as AppPagerAdapter<*>).getItem(index) as F
        Ui.waitUntil("the page's view") { f.view != null }
        return f
    }

    /**
     * Reads nicknames from the adapter's items, so rows off screen count too. A null list or
     * another adapter type gives an empty list, and items that are not AiInfoApi.Bean fail the
     * cast.
     */
    private fun names(list: RecyclerView?) =
        (list?.adapter as? BaseListAdapter<*>)?.getItems()?.map { (it as AiInfoApi.Bean).nickname }.orEmpty()

    /**
     * Waits for the first attached fragment of [type] that already has a view, and returns it.
     */
    private fun <F : Fragment> fragment(activity: FragmentActivity, type: Class<F>): F {
        var f: F? = null
        Ui.waitUntil("a ${type.simpleName}") {
            f = activity.supportFragmentManager.fragments.filterIsInstance(type).firstOrNull()?.takeIf { it.view != null }
            f != null
        }
        return f!!
    }

    /** The feed's card of this character, once it shows. */
    private fun card(home: HomeActivity, name: String): HomeFeaturedListFragment {
        // Opening page 0 makes the feed exist; its cards are child fragments, matched by the name
        // text on their view.
        val feed = page<HomeFeaturedFragment>(home, 0)
        var card: HomeFeaturedListFragment? = null
        Ui.waitUntil("the card of $name") {
            card = feed.childFragmentManager.fragments.filterIsInstance<HomeFeaturedListFragment>()
                .firstOrNull { it.view?.findViewById<TextView>(R.id.tvName)?.text == name }
            card != null
        }
        return card!!
    }

    @Test
    fun feedShowsTheCharactersAndLoadsTheNextPage() {
        val home = Ui.home("feed@example.com")
        val feed = page<HomeFeaturedFragment>(home, 0)
        val pager = feed.requireView().findViewById<ViewPager2>(R.id.vpPager2)
        // The first load gives six cards.
        Ui.waitUntil("the first page of the feed") { pager.adapter?.itemCount == 6 }
        val texts = Screens.texts(card(home, "小雪").requireView())
        assertTrue(texts.toString(), texts.containsAll(listOf("@林间画室", "温柔的邻家女孩，喜欢下雪天。")))

        pager.currentItem = 2 // four pages before the end
        // With six cards, index 2 is four before the end, where the feed loads more; the count
        // then grows past 6.
        Ui.waitUntil("the next page") { pager.adapter!!.itemCount > 6 }
        card(home, "云舒").requireView().findViewById<View>(R.id.sflLayoutInput).performClick()
        val chat = Ui.nextStarted(home)
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The chat intent carries the character's id, 8 for 云舒 in the seed.
        assertEquals("8", chat.getStringExtra("id"))
    }

    @Test
    fun tabsHoldOnePagePerCategoryAndCategoryAndAnimationTabsShowTheirCharacters() {
        val home = Ui.home("tabs@example.com")
        page<Fragment>(home, 0)
        val pager = home.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().first()
            .requireView().findViewById<ViewPager>(R.id.vpPager)
        // Pages 0 to 3 are the fixed pages the other tests open: feed, discover, creators and the
        // 动画 list; the remaining six are category pages.
        assertEquals(4 + 6, pager.adapter!!.count)
        // The 古风 page is found by its title, so the test does not rely on where that category
        // sits.
        val ancient = (0 until pager.adapter!!.count).first { pager.adapter!!.getPageTitle(it) == "古风" }

        val list = page<AiListFragment>(home, ancient).requireView().findViewById<RecyclerView>(R.id.rvList)
        Ui.waitUntil("the category's characters") { names(list).isNotEmpty() }
        assertEquals(listOf("凌霜", "云舒"), names(list).take(2)) // seed first; created ones follow

        val videos = page<AiListFragment>(home, 3).requireView().findViewById<RecyclerView>(R.id.rvList) // 动画
        Ui.waitUntil("the characters with a video") { names(videos).isNotEmpty() }
        // The animation page lists characters with a video; the first two are checked in order.
        assertEquals(listOf("星野", "凌霜"), names(videos).take(2))
    }

    @Test
    fun discoverShowsShownBannersAndAGridThatLoadsItsNextPageAndABannerOpensItsScreen() {
        val discover = page<HomeFindListFragment>(Ui.home("banner@example.com"), 1)
        val banner = discover.requireView().findViewById<Banner<*, *>>(R.id.banner)
        Ui.waitUntil("the banners") { banner.adapter != null }
        assertEquals(3, banner.realCount) // the one with status 0 is left out
        val grid = discover.childFragmentManager.fragments.filterIsInstance<AiListFragment>().first()
        // The grid is discover's child AiListFragment; its first page holds six characters.
        Ui.waitUntil("the grid") { names(grid.view?.findViewById(R.id.rvList)).size == 6 }
        // autoLoadMore is called on each poll until it returns true.
        Ui.waitUntil("the next page's load to start") { grid.requireView().findViewById<SmartRefreshLayout>(R.id.rlRefresh).autoLoadMore() }
        Ui.waitUntil("the grid's next page") { names(grid.view?.findViewById(R.id.rvList)).size > 6 }

        banner.setCurrentItem(1, false) // the first banner: its detail page
        // The banner's ViewPager2 holds its RecyclerView as first child; the holder at position 1
        // is the item just selected.
        val inner = banner.viewPager2.getChildAt(0) as RecyclerView
        Ui.waitUntil("the banner's view") { inner.findViewHolderForAdapterPosition(1) != null }
        inner.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val next = Ui.nextStarted(discover.requireActivity())
        assertEquals(BannerInfoActivity::class.java.name, next.component!!.className)
        // The banner's title is passed to its screen as the title extra.
        assertEquals("新角色上线", next.getStringExtra("title"))
    }

    @Test
    fun searchFindsACharacterByNameAndSendsNothingWithoutAKeyword() {
        val home = Ui.home("search@example.com")
        page<Fragment>(home, 0)
        home.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().first()
            .requireView().findViewById<View>(R.id.ivBtnSearch).performClick()
        val search = Ui.start(SearchActivity::class.java, Ui.nextStarted(home))
        val list = fragment(search, AiListFragment::class.java).requireView().findViewById<RecyclerView>(R.id.rvList)
        val input = search.findViewById<EditText>(R.id.edtSearch)

        // A keyword of only spaces is sent with the search action.
        input.setText("  ")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // There is no event to wait for, so the test waits a full second, giving any result time
        // to fill the list before it is checked to be empty.
        val until = System.currentTimeMillis() + 1000
        Ui.waitUntil("a second") { System.currentTimeMillis() > until }
        assertEquals(emptyList<String>(), names(list))

        input.setText("星野")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Ui.waitUntil("the search result") { names(list).isNotEmpty() }
        // The result holds only the matching character.
        assertEquals(listOf("星野"), names(list))
    }

    @Test
    fun followingACreatorAndACharacterShowsOnTheServerAndInTheButton() {
        val email = "follower@example.com"
        val home = Ui.home(email)
        val creators = page<HomeCreatorListFragment>(home, 2).requireView().findViewById<RecyclerView>(R.id.rvList)
        Ui.waitUntil("the creators") { (creators.adapter?.itemCount ?: 0) > 0 }
        Ui.waitUntil("the first row") { creators.findViewHolderForAdapterPosition(0) != null }
        val button = creators.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.stvBtnFollow)
        button.performClick()
        // The label is looked up again on each call, since the row may be rebound after the follow
        // request.
        val label = { creators.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.stvBtnFollow)?.text }
        Ui.waitUntil("the button") { label() == "已关注" }
        // Following raises the user's follow_num to 1, and the row's item marks is_follow as 1.
        assertEquals("1", server.userInfo(email).get("follow_num").asString)
        assertEquals("1", ((creators.adapter as BaseListAdapter<*>).getItem(0) as SquareCreatorListApi.Data).is_follow)
        // A second tap on the same button unfollows; the wait needs both the server count and the
        // label back.
        creators.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.stvBtnFollow).performClick()
        Ui.waitUntil("the unfollow") { server.userInfo(email).get("follow_num").asString == "0" && label() == "关注" }

        card(home, "小雪").requireView().findViewById<View>(R.id.tvName).performClick()
        val details = Ui.start(AiDetailsActivity::class.java, Ui.nextStarted(home))
        Ui.waitUntil("the details") { details.findViewById<TextView>(R.id.tvName).text == "小雪" }
        // Follows 小雪 from its details screen.
        details.findViewById<View>(R.id.sflBtnFollow).performClick()
        val me = server.store().userByEmail(email)
        Ui.waitUntil("the follow icon") {
            // The icon is checked by the drawable resource it was made from, read through its
            // Robolectric shadow.
            shadowOf(details.findViewById<ImageView>(R.id.ivFollow).drawable).createdFromResId == R.drawable.role_center_chat_follow_icon
        }
        // The store is read inside synchronized(server); 小雪 has id 1, the id its chat intent
        // carries in detailsShowTheCharactersInfo.
        assertTrue(synchronized(server) { server.store().isFollowing(me, "ai", "1") })
    }

    @Test
    fun detailsShowTheCharactersInfo() {
        val home = Ui.home("details@example.com")
        card(home, "小雪").requireView().findViewById<View>(R.id.tvName).performClick()
        val next = Ui.nextStarted(home)
        assertEquals(AiDetailsActivity::class.java.name, next.component!!.className)
        val details = Ui.start(AiDetailsActivity::class.java, next)
        Ui.waitUntil("the details") { details.findViewById<TextView>(R.id.tvName).text == "小雪" }

        assertEquals("林间画室", details.findViewById<TextView>(R.id.tvAuthorName).text)
        assertEquals("温柔的邻家女孩，喜欢下雪天。", details.findViewById<TextView>(R.id.tvIntroduction).text)
        val tags = details.findViewById<RecyclerView>(R.id.rvTags).adapter as BaseListAdapter<*>
        // The tags adapter holds the tag strings themselves, in order.
        assertEquals(listOf("温柔", "治愈"), tags.getItems())

        // Sharing waits for AppConfig's share text; the copied clip must then contain the user's
        // code from the server.
        Ui.waitUntil("the share link") { AppConfig.getShareText().isNotEmpty() }
        details.findViewById<View>(R.id.ivBtnShare).performClick() // the share link with the user's code
        val clip = details.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertTrue(clip.primaryClip!!.getItemAt(0).text.contains(server.userInfo("details@example.com").get("code").asString))
        details.findViewById<View>(R.id.sllBtnToChat).performClick()
        val chat = Ui.nextStarted(details)
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // Chat opens with id 1, the id of 小雪.
        assertEquals("1", chat.getStringExtra("id"))
    }

    @Test
    fun authorPageListsTheAuthorsCharacters() {
        val home = Ui.home("reader@example.com")
        card(home, "小雪").requireView().findViewById<View>(R.id.llBtnAuthor).performClick()
        val next = Ui.nextStarted(home)
        assertEquals(AuthorPersonalDataActivity::class.java.name, next.component!!.className)
        val author = Ui.start(AuthorPersonalDataActivity::class.java, next)
        // The author's name fills in once the page has loaded.
        Ui.waitUntil("the author") { author.findViewById<TextView>(R.id.tv_name).text == "林间画室" }
        val list = fragment(author, AuthorPersonalDataListFragment::class.java).requireView().findViewById<RecyclerView>(R.id.rvList)
        Ui.waitUntil("the author's characters") { names(list).isNotEmpty() }
        // Exactly these four characters, in this order.
        assertEquals(listOf("小雪", "老周", "团子", "阿哲"), names(list))

        // Tapping the code copies it; the clip must equal both the shown text and the author
        // account's inviteCode in the store.
        author.findViewById<View>(R.id.tv_code).performClick()
        val clip = author.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(author.findViewById<TextView>(R.id.tv_code).text.toString(), clip.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(server.store().userByEmail("lin@creators.local").inviteCode, clip.primaryClip!!.getItemAt(0).text.toString())
    }
}
