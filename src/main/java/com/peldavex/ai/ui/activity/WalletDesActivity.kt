/*
 * Shows a wallet detail screen. Three counts passed in through start() fill the header text views,
 * and a ViewPager holds four WalletDesListFragment pages created with the type strings "0" to "3".
 * Four ShapeTextView tabs mirror the pages by index. Tapping a tab restyles the tabs and moves the
 * pager, while swiping reaches setTabView through onPageSelected, so the highlight follows the
 * page either way. onDestroy detaches the adapter and this listener from the pager.
 */
package com.peldavex.ai.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import app.resource.AppResIds.ColorRes
import app.resource.AppResIds.IdRes
import app.resource.AppResIds.LayoutRes
import app.resource.AppResIds.StringRes
import app.pager.AppPagerAdapter
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.app.AppFragment
import com.peldavex.ai.ui.fragment.WalletDesListFragment
import com.hjq.shape.view.ShapeTextView

class WalletDesActivity : AppActivity(), ViewPager.OnPageChangeListener {

    /**
     * The three header counts are filled once by initData from the extras that start() writes.
     */
    private val tvNum by lazy { findViewById<TextView>(IdRes.tvNum) }
    private val tvNumPerm by lazy { findViewById<TextView>(IdRes.tvNumPerm) }
    private val tvNumTemp by lazy { findViewById<TextView>(IdRes.tvNumTemp) }
    //--------------------------------Tab按钮----------------------------------------
    private val stvBtnTabAll by lazy { findViewById<ShapeTextView>(IdRes.stvBtnTabAll) }
    private val stvBtnTabIncome by lazy { findViewById<ShapeTextView>(IdRes.stvBtnTabIncome) }
    private val stvBtnTabSpending by lazy { findViewById<ShapeTextView>(IdRes.stvBtnTabSpending) }
    private val stvBtnTabExpired by lazy { findViewById<ShapeTextView>(IdRes.stvBtnTabExpired) }
    /**
     * A page index here equals the tab index that onClick and setTabView use.
     */
    private val viewPager by lazy { findViewById<ViewPager>(IdRes.vpPager) }

    /**
     * Built in initView before it is attached, so the pager reads all four pages from it.
     */
    private var pagerAdapter: AppPagerAdapter<AppFragment<*>>? = null

    override fun getLayoutId(): Int {
        return LayoutRes.wallet_des_activity
    }

    override fun initView() {
        setOnClickListener(
            IdRes.stvBtnTabAll,
            IdRes.stvBtnTabIncome,
            IdRes.stvBtnTabSpending,
            IdRes.stvBtnTabExpired
        )
        // Pages are added in order, so indices 0 to 3 match the positions onClick gives to
        // stvBtnTabAll, stvBtnTabIncome, stvBtnTabSpending and stvBtnTabExpired. The string passed
        // to newInstance is the type each list page receives.
        pagerAdapter = AppPagerAdapter<AppFragment<*>>(this).apply {
            addFragment(WalletDesListFragment.newInstance("0"), getString(StringRes.sound_all))

        }.apply {
            addFragment(WalletDesListFragment.newInstance("1"), getString(StringRes.vip_details_table2))

        }.apply {
            addFragment(WalletDesListFragment.newInstance("2"), getString(StringRes.vip_details_table3))

        }.apply {
            addFragment(WalletDesListFragment.newInstance("3"), getString(StringRes.vip_details_table4))

        }
        viewPager?.run {
            adapter = pagerAdapter
            // Registering this activity lets onPageSelected restyle the tabs after a swipe;
            // onDestroy removes it again.
            addOnPageChangeListener(this@WalletDesActivity)
        }
    }

    override fun initData() {
        // This getString overload takes a String key, the same keys start() stores the extras
        // under, not a resource id.
        tvNum?.text = getString(INTENT_KEY_IN_NUM)
        tvNumPerm?.text = getString(INTENT_KEY_IN_NUM_PERM)
        tvNumTemp?.text = getString(INTENT_KEY_IN_NUM_TEMP)
    }

    override fun onClick(view: View) {
        // Each tab restyles first and then sets currentItem. When the page actually changes, the
        // pager also calls onPageSelected, which applies the same style a second time.
        when (view.id) {
            IdRes.stvBtnTabAll -> {
                setTabView(0)
                viewPager?.currentItem = 0
            }

            IdRes.stvBtnTabIncome -> {
                setTabView(1)
                viewPager?.currentItem = 1
            }

            IdRes.stvBtnTabSpending -> {
                setTabView(2)
                viewPager?.currentItem = 2
            }

            IdRes.stvBtnTabExpired -> {
                setTabView(3)
                viewPager?.currentItem = 3
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the adapter and the listener drops the pager's references to the page fragments
        // and to this activity.
        viewPager?.adapter = null
        viewPager?.removeOnPageChangeListener(this)
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    /**
     * Keeps the tab highlight in step when the user swipes instead of tapping a tab.
     */
    override fun onPageSelected(position: Int) {
        setTabView(position)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    private fun setTabView(pos: Int) {
        // Only the first argument decides the look, since it becomes the selected tab; the other
        // three can come in any order. A position outside 0 to 3 changes nothing.
        when (pos) {
            0 -> {
                setTabViewStyles(
                    stvBtnTabAll,
                    stvBtnTabIncome,
                    stvBtnTabSpending,
                    stvBtnTabExpired
                )
            }

            1 -> {
                setTabViewStyles(
                    stvBtnTabIncome,
                    stvBtnTabAll,
                    stvBtnTabSpending,
                    stvBtnTabExpired
                )
            }

            2 -> {
                setTabViewStyles(
                    stvBtnTabSpending,
                    stvBtnTabIncome,
                    stvBtnTabAll,
                    stvBtnTabExpired
                )
            }

            3 -> {
                setTabViewStyles(
                    stvBtnTabExpired,
                    stvBtnTabIncome,
                    stvBtnTabSpending,
                    stvBtnTabAll
                )
            }
        }
    }

    // The first view is the selected tab and gets the highlight gradient
    private fun setTabViewStyles(vararg views: ShapeTextView?) {
        // Index 0 gets a gradient from cr_1a73e8 to cr_673ab7. Every other index uses cr_1f2937 at
        // both ends, which gives a flat fill, and intoBackground applies the result.
        for ((index, view) in views.withIndex()) {
            view?.shapeDrawableBuilder?.setSolidGradientColors(
                ContextCompat.getColor(
                    this,
                    if (index == 0) ColorRes.cr_1a73e8 else ColorRes.cr_1f2937
                ),
                ContextCompat.getColor(
                    this,
                    if (index == 0) ColorRes.cr_673ab7 else ColorRes.cr_1f2937
                )
            )
                ?.intoBackground()
        }
    }

    companion object {
        private const val INTENT_KEY_IN_NUM = "num"
        private const val INTENT_KEY_IN_NUM_PERM = "permNum"  //永久性次数
        private const val INTENT_KEY_IN_NUM_TEMP = "tempNum"  //临时性次数

        fun start(
            context: Context?,
            num: String?,
            permNum: String?,
            tempNum: String?
        ) {
            // A null context starts nothing.
            context ?: return
            val intent = Intent(context, WalletDesActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_NUM, num)
            intent.putExtra(INTENT_KEY_IN_NUM_PERM, permNum)
            intent.putExtra(INTENT_KEY_IN_NUM_TEMP, tempNum)
            // Starting an activity from a context that is not an Activity, such as the application
            // context, requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
