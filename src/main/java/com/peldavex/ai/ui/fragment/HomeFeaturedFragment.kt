/*
 * Shows a paged, swipeable list of featured characters in a ViewPager2, with one child fragment
 * per item. initView attaches an AutonomousFragmentAdapter and the page-change callback. initData
 * calls getList, which posts a SquareListApi request for the current pageNum; on success each
 * returned item becomes a lazily built HomeFeaturedListFragment added to the adapter. Selecting a
 * page near the end calls loadMore, which advances pageNum and calls getList again while total
 * says more pages exist. pageNum, pageSize and total are shared by getList and loadMore, and the
 * StatusLayout shows the loading, empty, error and complete states.
 */
package com.peldavex.ai.ui.fragment

import app.action.StatusAction
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.peldavex.ai.app.AppFragment
import com.peldavex.ai.extendedfunction.orIfEmpty
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.http.api.SquareListApi
import com.peldavex.ai.ui.activity.HomeActivity
import com.peldavex.ai.widget.AutonomousFragmentAdapter
import com.peldavex.ai.widget.StatusLayout
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import event.PagerEvent
import kotlinx.coroutines.flow.MutableSharedFlow
import app.resource.R

/**
 *    desc   : 首页精选页面
 */
class HomeFeaturedFragment : AppFragment<HomeActivity>(), StatusAction {

    /**
     * With a replay size of 1, the latest PagerEvent is kept for a late collector; the flow is
     * handed to the adapter, so the pager and this fragment share it.
     */
    val eventBus = MutableSharedFlow<PagerEvent>(1)

    private val hintLayout by lazy { findViewById<StatusLayout>(R.id.hlHint) }
    private var adapter: AutonomousFragmentAdapter? = null
    private val viewPager2: ViewPager2? by lazy { findViewById(R.id.vpPager2) }
    /**
     * Page index sent to the server, starting at 1; only loadMore advances it.
     */
    private var pageNum: Int = 1
    private var pageSize = 6
    /**
     * Item count from the last successful response, which loadMore divides by pageSize to know
     * whether another page exists.
     */
    private var total = 1

    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    override fun getLayoutId(): Int {
        return R.layout.home_featured_fragment
    }

    override fun initView() {
        adapter = AutonomousFragmentAdapter(this, eventBus, viewPager2)
        viewPager2?.adapter = adapter
        viewPager2?.registerOnPageChangeCallback(mViewPagerCallback)
    }

    override fun initData() {
        getList()
    }

    fun getList() {
        EasyHttp.post(this)
            .api(SquareListApi().apply {
                setPage(pageNum)
                setPageSize(this@HomeFeaturedFragment.pageSize)
                // Keyword and tag id are sent empty, so no search term or tag filter is passed.
                setKeyword("")
                setTagId("")
                setFromPage("home")
            })
            .request(object : HttpCallbackProxy<HttpData<SquareListApi.Bean?>>(this) {
                override fun onHttpStart(api: IRequestApi) {
                    // Only the first page shows the loading state, and only after a 400 ms delay;
                    // later pages load behind the pager without it.
                    if (pageNum == 1)
                        postDelayed(Runnable {
                            showLoading(true)
                        }, 400)
                }

                override fun onHttpSuccess(result: HttpData<SquareListApi.Bean?>) {
                    result.getData()?.let {
                        total = it.count
                        when (it.data_list.isEmpty()) {
                            true -> {
                                // An empty later page leaves the existing pages as they are; only
                                // an empty first page switches to the empty state.
                                if (pageNum == 1) {
                                    showEmpty()
                                }
                            }

                            else -> {
                                // A first-page reply that arrives when pages already exist
                                // replaces them instead of appending to them.
                                if (pageNum == 1 && (adapter?.getItemCount()
                                        ?: 0) > 0
                                ) {
                                    adapter?.clearAll()
                                    viewPager2?.unregisterOnPageChangeCallback(
                                        mViewPagerCallback
                                    )
                                }

                                // A LinkedHashMap keeps the server's order; items that share a
                                // key, including all items without an id, collapse into the last
                                // of them.
                                val fragmentMap = LinkedHashMap<String, () -> Fragment>()

                                for (item in it.data_list) {
                                    val key: String = item.id ?: ""
                                    // The lambda captures this item, so each page is built from
                                    // its own item's fields, and the fragment is created only when
                                    // the adapter invokes the factory.
                                    val value = {
                                        HomeFeaturedListFragment.newInstance(
                                            item.id ?: "",
                                            item.nickname,
                                            item.open_remark,
                                            item.open_remark_duration,
                                            item.open_remark_read_content,
                                            item.introduction,
                                            item.author_name,
                                            item.message_num,
                                            item.friends_num,
                                            item.bg_image_original.orIfEmpty(
                                                item.bg_image
                                            ),
                                            if (item.type == "2") item.bg_image else item.head_image,
                                            item.is_follow?.toString(),
                                            item.memory_perm_bought,
                                            item.memory_perm_status,
                                            item.chat_model_name,
                                            item.chat_model_short_name,
                                            item.timbre_id,
                                            item.mix_timbre_id,
                                            item.create_user,
                                            item.video_url,
                                            item.memory_num,
                                            item.memory_num_limit,
                                        )
                                    }

                                    fragmentMap.put(key, value)
                                }

                                if (!fragmentMap.isEmpty()) {
                                    adapter?.addFragments(fragmentMap)
                                }
                                // Keeps every other page alive: with 6 pages the limit is 5. With
                                // 2 or fewer pages the limit is 1, which already covers the other
                                // page.
                                if ((adapter?.getItemCount() ?: 0) > 2) {
                                    viewPager2?.offscreenPageLimit = (adapter?.getItemCount() ?: 0) - 1
                                } else {
                                    viewPager2?.offscreenPageLimit = 1
                                }

                                showComplete()
                            }
                        }


                    }
                }

                // Retry requests the same pageNum again, because pageNum changes only in loadMore.
                override fun onHttpFail(throwable: Throwable) {
                    showError(object : StatusLayout.OnRetryListener {
                        override fun onRetry(layout: StatusLayout) {
                            showLoading()
                            getList()
                        }
                    })
                }

                override fun onHttpEnd(api: IRequestApi) {

                }
            })
    }

    /**
     * 加载更多
     */
    private fun loadMore() {
        // Example: a total of 14 with a pageSize of 6 gives ceil(2.33) = 3 pages, so pageNum moves
        // 1→2→3 and then stops.
        if (kotlin.math.ceil(total.toFloat() / pageSize) > pageNum) {
            pageNum++
            getList()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Detaching the adapter releases the pages it holds before the callback is removed.
        viewPager2?.adapter = null
        viewPager2?.unregisterOnPageChangeCallback(mViewPagerCallback)
    }


    /**
     * This property is initialized at construction, so it already exists when initView registers
     * it.
     */
    private val mViewPagerCallback: ViewPager2.OnPageChangeCallback =
        object : ViewPager2.OnPageChangeCallback() {
            // The elvis binds before ==, so with no adapter the target position is 0. With 10
            // pages, loadMore fires on position 6; with fewer than 4 pages the target is negative
            // and never matches.
            override fun onPageSelected(position: Int) {
                // 距末尾还剩 4 页时加载下一页
                if (position == adapter?.let { it.itemCount - 4 } ?: 0) loadMore()
            }

            // Scroll progress and scroll state are not used.
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        }
}
