/*
 * Shows four MessagesInteractiveListFragment pages in a ViewPager with a RecyclerView tab strip
 * above them, and marks messages read when the screen opens. Pages and tabs are added in the same
 * order, so a page index equals a tab index. onPageSelected moves the tab highlight and
 * onTabSelected moves the pager, keeping the two in step. initData posts MessageReadApi with type
 * "2", and on success StateManager refreshes the message count. onDestroy detaches the adapter and
 * both listeners.
 */
package com.peldavex.ai.ui.activity

import androidx.recyclerview.widget.RecyclerView
import app.resource.R
import app.pager.AppPagerAdapter as FragmentPagerAdapter
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.app.AppFragment
import com.peldavex.ai.http.api.MessageReadApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.state.StateManager
import com.peldavex.ai.ui.fragment.MessagesInteractiveListFragment
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import androidx.viewpager.widget.ViewPager
import adapter.TabAdapter as MessageMapper
import adapter.TabAdapter.OnTabSelectedListener

class MessagesInteractiveActivity : AppActivity(), ViewPager.OnPageChangeListener,
    OnTabSelectedListener {

    private val tabView: RecyclerView? by lazy { findViewById(R.id.rvTab) }
    private val viewPager: ViewPager? by lazy { findViewById(R.id.vpPager) }
    private var pagerAdapter: FragmentPagerAdapter<AppFragment<*>>? = null
    private var tabAdapter: MessageMapper? = null

    override fun getLayoutId(): Int {
        return R.layout.messages_interactive_activity
    }

    override fun initView() {
        // Each page gets a type string from "0" to "3" in the same order as the tab labels added
        // below. Reordering one list without the other desyncs tabs and pages.
        pagerAdapter = FragmentPagerAdapter<AppFragment<*>>(this)
            .apply {
                addFragment(
                    MessagesInteractiveListFragment.newInstance("0"),
                    getString(R.string.sound_all)
                )
            }

        pagerAdapter?.addFragment(
            MessagesInteractiveListFragment.newInstance("1"),
            getString(R.string.message_received)
        )
        pagerAdapter?.addFragment(
            MessagesInteractiveListFragment.newInstance("2"),
            getString(R.string.message_send)
        )
        pagerAdapter?.addFragment(
            MessagesInteractiveListFragment.newInstance("3"),
            getString(R.string.message_likes)
        )
        viewPager?.adapter = pagerAdapter
        viewPager?.addOnPageChangeListener(this)

        // The constructor arguments 2 and false are passed through unchanged to the tab adapter.
        tabAdapter = MessageMapper(this, 2, false)
        tabView?.adapter = tabAdapter
        tabAdapter?.add(getString(R.string.sound_all))
        tabAdapter?.add(getString(R.string.message_received))
        tabAdapter?.add(getString(R.string.message_send))
        tabAdapter?.add(getString(R.string.message_likes))
        tabAdapter?.setOnTabListener(this)
    }

    override fun initData() {
        readMessage()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This releases the page adapter and the listeners registered in initView so they no
        // longer reference this activity.
        viewPager?.adapter = null
        viewPager?.removeOnPageChangeListener(this)
        tabAdapter?.setOnTabListener(null)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Pager swipes update the highlighted tab at the same index.
     */
    override fun onPageSelected(position: Int) {
        tabAdapter?.setSelectedPosition(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * Returning true accepts the tab tap, and the pager switches to the same index.
     */
    override fun onTabSelected(recyclerView: RecyclerView?, position: Int): Boolean {
        viewPager?.currentItem = position
        return true
    }

    /**
     * 标记消息为已读
     * */
    private fun readMessage() {
        // The request is bound to this activity, and only success has an effect; failure leaves
        // the count unchanged.
        EasyHttp.post(this)
            .api(
                MessageReadApi().apply {
                    setType("2")
                })
            .request(object : HttpCallbackProxy<HttpData<Any>>(this) {

                override fun onHttpStart(api: IRequestApi) {
                }

                override fun onHttpSuccess(result: HttpData<Any>) {
                    // This refreshes the unread message count after the server marks messages
                    // read.
                    StateManager.refreshMessageCount()      //触发消息数
                }

                override fun onHttpEnd(api: IRequestApi) {
                }
            })
    }


}
