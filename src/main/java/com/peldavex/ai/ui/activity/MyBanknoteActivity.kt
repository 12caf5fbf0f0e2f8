package com.peldavex.ai.ui.activity

import app.pager.AppPagerAdapter as TabPagerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.app.AppFragment
import com.peldavex.ai.extendedfunction.highlightKeywords
import com.peldavex.ai.ui.dialog.MessageDialogs
import com.peldavex.ai.ui.fragment.MyBanknoteListFragment
import com.hjq.shape.view.ShapeTextView
import app.settings.AppConfig
import app.resource.R
import com.peldavex.ai.util.ColorUtils
import androidx.viewpager.widget.ViewPager as CustomViewPager

class MyBanknoteActivity : AppActivity(), CustomViewPager.OnPageChangeListener {
    private val viewPager by lazy { findViewById<CustomViewPager>(R.id.vpPager) }
    private val stvBtnTabAll by lazy { findViewById<ShapeTextView>(R.id.stvBtnTabAll) }
    private val stvBtnTabIncome by lazy { findViewById<ShapeTextView>(R.id.stvBtnTabIncome) }
    private val stvBtnTabSpending by lazy { findViewById<ShapeTextView>(R.id.stvBtnTabSpending) }
    private var pagerAdapter: TabPagerAdapter<AppFragment<*>>? = null
    private val tvNum by lazy { findViewById<TextView>(R.id.tvNum) }

    override fun getLayoutId(): Int {
        return R.layout.my_banknote_activity
    }

    override fun initData() {
        tvNum?.text = getString(INTENT_KEY_IN_NUM)
    }

    override fun initView() {
        setOnClickListener(
            intArrayOf(
                R.id.tvBtnPassFriend, R.id.tvBtnExchange, R.id.stvBtnTabAll, R.id.stvBtnTabIncome, R.id.stvBtnTabSpending
            )
        )
        pagerAdapter = TabPagerAdapter(this)
        // The fragment order must match the tab indexes 0, 1 and 2 used in onClick and setTabView.
        // Each fragment gets its own type argument, "0", "1" or "2".
        pagerAdapter?.addFragment(MyBanknoteListFragment.newInstance("0"), getString(R.string.sound_all))
        pagerAdapter?.addFragment(MyBanknoteListFragment.newInstance("1"), getString(R.string.vip_details_table2))
        pagerAdapter?.addFragment(MyBanknoteListFragment.newInstance("2"), getString(R.string.vip_details_table3))
        viewPager?.setAdapter(pagerAdapter)
        viewPager?.addOnPageChangeListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tvBtnPassFriend -> {
                // Both buttons open the same screen with the number currently shown. Only the type
                // differs: "" here and "1" for exchange.
                MyBanknoteExchangeActivity.start(this, "", tvNum?.text?.toString())
            }

            R.id.tvBtnExchange -> {
                MyBanknoteExchangeActivity.start(this, "1", tvNum?.text?.toString())
            }

            R.id.stvBtnTabAll -> {
                setTabView(0)
                viewPager?.setCurrentItem(0)
            }

            R.id.stvBtnTabIncome -> {
                setTabView(1)
                viewPager?.setCurrentItem(1)
            }

            R.id.stvBtnTabSpending -> {
                setTabView(2)
                viewPager?.setCurrentItem(2)
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Restyles the tab buttons when the page changes by swiping as well as by tapping.
     */
    override fun onPageSelected(position: Int) {
        setTabView(position)
    }

    private fun setTabView(position: Int) {
        when (position) {
            0 -> {
                setTabViewStyles(stvBtnTabAll, stvBtnTabIncome, stvBtnTabSpending)
            }

            1 -> {
                setTabViewStyles(stvBtnTabIncome, stvBtnTabAll, stvBtnTabSpending)
            }

            2 -> {
                // Only the first argument is highlighted, so the order of the other two does not
                // matter.
                setTabViewStyles(stvBtnTabSpending, stvBtnTabIncome, stvBtnTabAll)
            }
        }
    }

    /** The first view gets the highlighted gradient, the others the plain one. */
    private fun setTabViewStyles(vararg views: ShapeTextView?) {
        // Non-selected views get the same color at both ends of the gradient, so they show a flat
        // fill.
        views.forEachIndexed { index, view ->
            view?.shapeDrawableBuilder?.setSolidGradientColors(
                ColorUtils.getColor(
                    this, (if (index == 0) R.color.cr_1a73e8 else R.color.cr_1f2937
                    )
                ), ColorUtils.getColor(
                    this, (if (index == 0) R.color.cr_673ab7 else R.color.cr_1f2937)
                )
            )?.intoBackground()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the adapter and listener so the pager keeps no reference to this activity once
        // it is destroyed.
        viewPager?.setAdapter(null)
        viewPager?.removeOnPageChangeListener(this)
    }

    companion object {
        private const val INTENT_KEY_IN_NUM = "num"

        /** 跳转到当前页面 */
        fun start(context: Context?, num: String?) {
            if (context == null) {
                return
            }
            val intent = Intent(context, MyBanknoteActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_NUM, num)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)

        }

        var num: String? = ""
    }

    /**
     * The companion num lets another screen hand back a new balance. It is shown and cleared once
     * here, so the list refreshes only once per value set, and a null or empty value leaves the
     * screen as it is.
     */
    override fun onResume() {
        super.onResume();
        if (num.isNullOrEmpty()) {
            return
        }
        tvNum?.text = num
        num = ""
        (pagerAdapter?.getCurrentFragment() as? MyBanknoteListFragment)?.refresh()
    }

    override fun onRightClick(view: View) {
        super.onRightClick(view)
        // Highlights the given keywords, including "1:1", in the credit rule text with the color
        // #F9C861.
        val spannedString = AppConfig.credit3Rule.highlightKeywords(
            this, arrayListOf(
                getString(R.string.banknote_string1), "1:1", getString(R.string.banknote)
            ), "#F9C861"
        )
        MessageDialogs.MessageDialog(this).setTitle(getString(R.string.banknote_rule))
            .setMessageText(spannedString).setMessageGravity(Gravity.START).setMessageLineSpace(true).show()
    }

}
