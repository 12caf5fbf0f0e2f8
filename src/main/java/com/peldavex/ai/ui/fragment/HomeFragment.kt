/*
 * Builds a home screen that pairs a horizontal RecyclerView tab strip with a ViewPager whose pages
 * come from a dictionary request. initView creates both adapters and registers this fragment as
 * listener on each, and initData then posts the request. On success, pages and tab labels are
 * appended in matching order, and only then are the adapters attached to their views. Choosing a
 * tab moves the pager; a page change marks its tab selected and scrolls it toward the strip's
 * center. onDestroy detaches the pager adapter and both listeners.
 */
package com.peldavex.ai.ui.fragment

import adapter.TabAdapter as MessageMapper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.pager.AppPagerAdapter as PageAdapter
import app.resource.R
import com.peldavex.ai.app.AppFragment
import com.peldavex.ai.app.TitleBarFragment
import com.peldavex.ai.http.api.SystemDictApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.ui.activity.HomeActivity
import com.peldavex.ai.ui.activity.SearchActivity
import com.peldavex.ai.widget.StatusLayout
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import app.settings.AppConfig

@Suppress("unused")
class HomeFragment : TitleBarFragment<HomeActivity>(), MessageMapper.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hlHint) }
    private val viewPager: ViewPager? by lazy { findViewById(R.id.vpPager) }
    private val tabView: RecyclerView? by lazy { findViewById(R.id.rvTab) }

    private var pagerAdapter: PageAdapter<AppFragment<*>>? = null
    private var tabAdapter: MessageMapper? = null

    override fun getLayoutId(): Int = R.layout.home_fragment

    override fun initView() {
        setOnClickListener(R.id.ivBtnSearch)

        pagerAdapter = PageAdapter(this)
        viewPager?.addOnPageChangeListener(this)

        // attachActivity!! throws if the fragment is not yet attached, so this must run after
        // attachment.
        tabAdapter = MessageMapper(attachActivity!!, 5, false).apply {
            setOnTabListener(this@HomeFragment)
        }
    }

    override fun initData() {
        getRoleClassify()
    }
    private fun getRoleClassify(){
        EasyHttp.post(this)
            .api(SystemDictApi().apply {
                this.types="角色分类"
                this.status="1"
            })
            .request(object : HttpCallbackProxy<HttpData<SystemDictApi.Beans>>(this) {
                override fun onHttpSuccess(result: HttpData<SystemDictApi.Beans>) {
                    super.onHttpSuccess(result)
                    // A null data field yields a null list, which isNullOrEmpty treats like an
                    // empty one, so no adapter is attached.
                    val list = result.data?.filter {
                        it.dictType=="角色分类"
                    }
                    if (!list.isNullOrEmpty()) {
                        // When appShopFlag is "1", a single featured page with an empty title is
                        // added and no tab labels are pushed, so the tab strip is attached with an
                        // empty adapter.
                        if (AppConfig.appShopFlag!="1"){
                            list.forEach {
                                // Each matching entry adds four fixed pages, then one page per
                                // dictItems item, with a tab label pushed after every page so tab
                                // index and page index stay equal.
                                pagerAdapter?.addFragment(HomeFeaturedFragment(), "精选")
                                tabAdapter?.add(getString(R.string.adapter_item1))
                                pagerAdapter?.addFragment(HomeFindListFragment.newInstance("", ""), "发现")
                                tabAdapter?.add(getString(R.string.adapter_item2))
                                pagerAdapter?.addFragment(HomeCreatorListFragment(), "创作者")
                                tabAdapter?.add(getString(R.string.adapter_item3))
                                pagerAdapter?.addFragment(AiListFragment.newInstance(id = "", from = "video"), "动画")
                                tabAdapter?.add(getString(R.string.adapter_item4))
                                it.dictItems.forEach {
                                    // Each dictItems item gets a list page keyed by its own id,
                                    // titled and tabbed with its name.
                                    pagerAdapter?.addFragment(AiListFragment.newInstance(id = it.id.toString()), it.name)
                                    tabAdapter?.add(it.name)
                                }
                            }
                        }else{
                            pagerAdapter?.addFragment(HomeFeaturedFragment(), "")
                        }
                        // The adapters are attached only after every page is added; on an empty
                        // list both views keep no adapter.
                        viewPager?.adapter = pagerAdapter
                        tabView?.adapter = tabAdapter
                    }
                }

                // Left empty, so the proxy's own start handling is not run when the request
                // begins.
                override fun onHttpStart(api: IRequestApi) {
                }
            })
    }

    /**
     * Inverts whatever the base class reports for status bar handling.
     */
    override fun isStatusBarEnabled(): Boolean = !super.isStatusBarEnabled()

    override fun onClick(view: View) {
        if (view.id == R.id.ivBtnSearch) {
            startActivity(SearchActivity::class.java)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Clearing the adapter and listeners stops the pager and tab adapter from keeping
        // references to this fragment after it is destroyed.
        viewPager?.adapter = null
        viewPager?.removeOnPageChangeListener(this)
        tabAdapter?.setOnTabListener(null)
    }
    /**
     * [ViewPager.OnPageChangeListener]
     */

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        tabAdapter?.setSelectedPosition(position)
        tabView?.run {
            // 先滚动到选中的条目，稍后再把它移到标签栏中间
            smoothScrollToPosition(position)
            // The 200 ms delay gives the smooth scroll time to lay out the item; if it still has
            // no view, centering is skipped.
            postDelayed({
                // 获取这个条目的布局对象
                val itemView: View = layoutManager?.findViewByPosition(position) ?: return@postDelayed
                val left = itemView.left
                val screenWidth: Int = width
                // Example: left 300, strip width 1080, item width 200 gives 300 - 540 + 100 =
                // -140, moving the item's center from 400 to 540.
                val smoothScrollToX = left - (screenWidth / 2) + (itemView.width / 2)
                smoothScrollBy(smoothScrollToX, 0)
            }, 200)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * [MessageMapper.OnTabListener]
     */

    override fun onTabSelected(recyclerView: RecyclerView?, position: Int): Boolean {
        // Setting currentItem fires onPageSelected, which updates the tab selection and centering.
        viewPager?.currentItem = position
        return true
    }
    override fun onTabSelectedRepeat(recyclerView: RecyclerView?, position: Int) {}
}
