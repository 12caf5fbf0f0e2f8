/*
 * Shows the user's profile screen: cached user info is drawn at once, then replaced by a fresh
 * network result, and a pager of list pages sits under a tab strip. Pull-to-refresh, returning
 * from another activity and resuming the fragment all go through refresh, which reloads user info
 * and may reload the visible list page. The pager and the tab strip are filled in the same order
 * from the same appShopFlag check, so a tab position and a page index always name the same page.
 * The click handler opens activities, shows rule or invite dialogs, or copies text to the
 * clipboard.
 */
package com.peldavex.ai.ui.fragment

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import adapter.TabAdapter
import app.resource.R
import app.pager.AppPagerAdapter
import app.base.BaseDialog
import com.gyf.immersionbar.ImmersionBar
import com.peldavex.ai.app.AppFragment
import com.peldavex.ai.app.TitleBarFragment
import com.peldavex.ai.extendedfunction.highlightKeywords
import com.peldavex.ai.extendedfunction.orIfEmpty
import com.peldavex.ai.extendedfunction.parseIntOrDefault
import com.peldavex.ai.http.api.ShareUrlApi
import com.peldavex.ai.http.api.UserGenInviteTextApi
import com.peldavex.ai.http.api.UserInfoApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.ui.activity.DailySignActivity
import com.peldavex.ai.ui.activity.FeedbackActivity
import com.peldavex.ai.ui.activity.HomeActivity
import com.peldavex.ai.ui.activity.MyBanknoteActivity
import com.peldavex.ai.ui.activity.MyFansActivity
import com.peldavex.ai.ui.activity.MyFollowActivity
import com.peldavex.ai.ui.activity.PersonalDataActivity
import com.peldavex.ai.ui.activity.SettingActivity
import com.peldavex.ai.ui.activity.WalletActivity
import com.peldavex.ai.ui.dialog.MessageDialogs
import com.peldavex.ai.util.ClipboardUtils
import com.peldavex.ai.widget.XCollapsingToolbarLayout
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.hjq.shape.layout.ShapeRelativeLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tencent.bugly.crashreport.CrashReport
import app.glide.ImageLoader
import androidx.viewpager.widget.ViewPager as PagerView
import app.settings.AppConfig
import app.settings.ClickFilter
import app.settings.ConfigCache
import app.settings.SaveDataHelper
import app.state.UiStateHolder

class MineFragment : TitleBarFragment<HomeActivity>(), TabAdapter.OnTabSelectedListener, OnRefreshListener,
    PagerView.OnPageChangeListener, XCollapsingToolbarLayout.OnScrimsStateChangeListener {

    /**
     * Latest user info, taken first from SaveDataHelper and then from UserInfoApi; it stays null
     * until one of them supplies a bean, so clicks that read it must allow for null.
     */
    private var mBean: UserInfoApi.Bean? = null

    private var pagerAdapter: AppPagerAdapter<AppFragment<*>>? = null
    private var tabAdapter: TabAdapter? = null

    /**
     * Pull-to-refresh passes false, so the current page reloads every time; resume paths pass
     * true, so the page reloads only while the shared isChange flag is set.
     */
    private fun refresh(fromActivityBack: Boolean = false) {
        getUserInfo()

        if (fromActivityBack) {
            if (isChange) {
                (pagerAdapter?.getCurrentFragment() as? MineRoleListFragment)?.refresh()
                (pagerAdapter?.getCurrentFragment() as? MineTalkedAndFollowListFragment)?.refresh()
                // Clearing the flag makes one isChange = true cause one page reload, not a reload
                // on every later resume.
                isChange = false
            }
        } else {
            (pagerAdapter?.getCurrentFragment() as? MineRoleListFragment)?.refresh()
            (pagerAdapter?.getCurrentFragment() as? MineTalkedAndFollowListFragment)?.refresh()
        }
    }

    // 用 UiStateHolder 管理
    private val commonViewModel = UiStateHolder()

    private fun addCommonObserver() {
        // Observed with the fragment as lifecycle owner; an empty caption is ignored.
        commonViewModel.captionText.observe(this) { captionText ->
            if (captionText.isNotEmpty()) {
                val current = pagerAdapter?.getCurrentFragment()

                // Only a role list page reacts; on the other pages the caption change has no
                // effect.
                when (current) {
                    is MineRoleListFragment -> current.refresh()
                    else -> {
                    }
                }
            }
        }
    }

    companion object {
        fun newInstance(): MineFragment = MineFragment()

        /**
         * Kept in the companion, so it is shared by every MineFragment instance rather than held
         * per instance.
         */
        var isChange = false
    }

    /**
     * Stores the invite code and share URL in ConfigCache; a null bean or a failed result leaves
     * the cache as it was.
     */
    private fun getShareUrlApi() {
        EasyHttp.post(this)
            .api(ShareUrlApi())
            .request(object : HttpCallbackProxy<HttpData<ShareUrlApi.Bean>>(this) {
                override fun onHttpStart(api: IRequestApi) {
                }

                override fun onHttpSuccess(result: HttpData<ShareUrlApi.Bean>) {
                    if (result.isSuccess()) {
                        val bean = result.getData()
                        if (bean != null) {
                            ConfigCache.setInviteCode(bean.invite_code)
                            ConfigCache.setShareUrl(bean.share_url)
                        }
                    }
                }
            })
    }

    private fun getUserInfo() {
        // 请求用户信息
        EasyHttp.post(this)
            .api(UserInfoApi())
            .request(object : HttpCallbackProxy<HttpData<UserInfoApi.Bean?>>(this) {
                // Ends the pull-to-refresh animation when the request ends, so the spinner does
                // not keep running after a failed request.
                override fun onHttpEnd(api: IRequestApi) {
                    refreshLayout?.finishRefresh()
                }

                override fun onHttpStart(api: IRequestApi) {
                }

                override fun onHttpSuccess(result: HttpData<UserInfoApi.Bean?>) {
                    if (result.isSuccess()) {
                        mBean = result.getData()

                        // The count stays 0 when the data or its credit2 is null; otherwise the
                        // string is parsed through parseIntOrDefault before it is cached.
                        var credit2 = 0
                        if (result.getData() != null && result.getData()!!.credit2 != null) {
                            credit2 = result.getData()!!.credit2.parseIntOrDefault()
                        }
                        ConfigCache.saveCredit2(credit2)
                        // Saves the fresh bean so the next initData can draw it before the network
                        // answers.
                        SaveDataHelper.saveUserInfo(result.getData())

                        setUserViewData(result.getData())
                    }
                }

                // On failure the views keep whatever initData drew from the cached user info.
                override fun onHttpFail(throwable: Throwable) {
                }
            })
    }

    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.slRefresh) }
    private val tbTitle: Toolbar? by lazy { findViewById(R.id.tbTitle) }
    private val llBody: LinearLayout? by lazy { findViewById(R.id.llBody) }
    private val layoutGold: LinearLayout? by lazy { findViewById(R.id.layoutGold) }
    private val layoutInvite: ShapeRelativeLayout? by lazy { findViewById(R.id.layoutInvite) }
    private val tabView: RecyclerView? by lazy { findViewById(R.id.rvTab) }
    private val viewPager: PagerView? by lazy { findViewById(R.id.vpPager) }
    private val ivAvatar: ImageView? by lazy { findViewById(R.id.ivAvatar) }
    private val ivBtnSignIn: ImageView? by lazy { findViewById(R.id.ivBtnSignIn) }
    private val tvName: TextView? by lazy { findViewById(R.id.tvName) }
    private val tvNumFans: TextView? by lazy { findViewById(R.id.tvNumFans) }
    private val tvNumFollow: TextView? by lazy { findViewById(R.id.tvNumFollow) }
    private val tvNumAi: TextView? by lazy { findViewById(R.id.tvNumAi) }
    private val tvCode: TextView? by lazy { findViewById(R.id.tvCode) }
    private val tvNumInvite: TextView? by lazy { findViewById(R.id.tvNumInvite) }
    private val tvNumCredit2: TextView? by lazy { findViewById(R.id.tvNumCredit2) }
    private val tvNumCredit3: TextView? by lazy { findViewById(R.id.tvNumCredit3) }
    private val tvShareRule: TextView? by lazy { findViewById(R.id.tvShareRule) }
    private val tvShareRule2: TextView? by lazy { findViewById(R.id.tvShareRule2) }
    private val tvPersonalitySignature: TextView? by lazy { findViewById(R.id.tvPersonalitySignature) }

    @SuppressLint("SetTextI18n")
    private fun setUserViewData(bean: UserInfoApi.Bean?) {
        bean?.let {
            tvName?.text = it.nickName.ifEmpty { it.code }
            tvPersonalitySignature?.text = it.signature
            tvPersonalitySignature?.visibility =
                if (it.signature.isNullOrEmpty()) View.GONE else View.VISIBLE
            tvCode?.text = it.code
            tvNumInvite?.text = it.inviteNum.orIfEmpty("0")
            tvNumCredit2?.text = it.credit2.orIfEmpty("0")
            tvNumCredit3?.text = it.credit3.orIfEmpty("0")
            tvNumFans?.text = it.fansNum.orIfEmpty("0")
            tvNumFollow?.text = it.followNum.orIfEmpty("0")
            // Each count is given "0" as its fallback before it is shown.
            tvNumAi?.text = it.aiNum.orIfEmpty("0")

            ImageLoader.loadAvatar(context, ivAvatar, it.avatarUrl)
        }
    }

    // 给我的朋友生成一段邀请文案
    private fun toCopywriting() {
        // Asks the server for invite text. On success it shows that text in a scrollable dialog,
        // and confirming the dialog copies the text to the clipboard.
        EasyHttp.post(this)
            .api(UserGenInviteTextApi())
            .request(object : HttpCallbackProxy<HttpData<UserGenInviteTextApi.Bean?>>(this) {
                override fun onHttpSuccess(result: HttpData<UserGenInviteTextApi.Bean?>) {
                    if (result.isSuccess()) {
                        // The dialog is built only when a context is available; otherwise a
                        // successful result shows nothing.
                        getNonNullContext()?.let { ctx ->
                            MessageDialogs.MessageDialog(ctx)
                                .setTitle(getString(R.string.fragment_copy_success))
                                .setMessageText(result.getData()?.inviteText)
                                .setScrollable()
                                .setCancelable(true)
                                .setListener(object : MessageDialogs.OnMessageClickListener {
                                    override fun onConfirm(dialog: BaseDialog?) {
                                        ClipboardUtils.copyToClipboardSilently(ctx, result.getData()?.inviteText)
                                    }
                                })
                                .show()
                        }
                    }
                }
            })
    }

    override fun getLayoutId(): Int = R.layout.mine_fragment

    /**
     * Runs the cached-first pass: it draws the saved user info, then requests fresh info, which
     * redraws the same views when it arrives.
     */
    override fun initData() {
        val config = AppConfig
        mBean = SaveDataHelper.getUserInfo()
        setUserViewData(mBean)

        getUserInfo()

        // The share URL is requested only when AppConfig has no support info yet.
        if (config.getSupportInfo().isEmpty()) {
            getShareUrlApi()
        }

        // 填充分润规则
        try {
            // Only the first two share rules are shown: one rule fills tvShareRule, and two or
            // more fill both views. Any further rules are ignored.
            val list = config.getShareRules()
            if (list.isNotEmpty()) {
                tvShareRule?.text = list[0].text
                if (list.size > 1) {
                    tvShareRule2?.text = list[1].text
                }
            }
        } catch (e: Exception) {
            // A failure while reading the rules is reported to Bugly and does not stop the rest of
            // initData.
            CrashReport.postCatchedException(e)
        }


        // With appShopFlag "1", the sign-in, gold and invite areas are hidden; initView uses the
        // same check to drop two tabs.
        if (config.appShopFlag == "1") {
            ivBtnSignIn?.visibility = View.GONE
            layoutGold?.visibility = View.GONE
            layoutInvite?.visibility = View.GONE
        }
    }

    override fun initView() {
        setOnClickListener(
            R.id.ivBtnSignIn,
            R.id.ivBtnSetting,
            R.id.ivBtnCs,
            R.id.tvName,
            R.id.llBtnGold,
            R.id.llBtnBanknotes,
            R.id.tvBtnBanknoteRule,
            R.id.llBtnFans,
            R.id.llBtnFollow,
            R.id.flBtnCodeCopy,
            R.id.ivBtnShare,
            R.id.tvBtnCopywriting
        )

        refreshLayout?.apply {
            setOnRefreshListener(this@MineFragment)
        }

        ImmersionBar.setTitleBar(this, tbTitle)

        // 获取状态栏高度
        val statusHeight = ImmersionBar.getStatusBarHeight(this)
        // Only the top padding is replaced, set to the status bar height, so the body starts below
        // the status bar; the other three paddings are kept.
        llBody?.setPadding(
            llBody?.paddingLeft ?: 0,
            statusHeight,
            llBody?.paddingRight ?: 0,
            llBody?.paddingBottom ?: 0
        )

        // 初始化 ViewPager
        pagerAdapter = AppPagerAdapter<AppFragment<*>>(this).apply {
            addFragment(MineRoleListFragment(), getString(R.string.author_role))
        }

        val config = AppConfig
        // With appShopFlag "1" the pager holds one page; otherwise it holds three, where index 1
        // is the attention list and index 2 is the talked list.
        if (config.appShopFlag != "1") {
            pagerAdapter?.addFragment(MineTalkedAndFollowListFragment.newInstance("1"), getString(R.string.mine_attention))
            pagerAdapter?.addFragment(MineTalkedAndFollowListFragment.newInstance(), getString(R.string.mine_have_talked))
        }

        viewPager?.apply {
            adapter = pagerAdapter
            addOnPageChangeListener(this@MineFragment)
        }

        // 初始化 TabView
        tabAdapter = TabAdapter(
            attachActivity!!,
            4,
            false
        )
        tabView?.adapter = tabAdapter

        // 动态添加 Tab
        tabAdapter?.add(getString(R.string.author_role))
        // Must stay in step with the pager pages added above, because onTabSelected and
        // onPageSelected map positions one to one. A tab without a page would give a pager index
        // that does not exist.
        if (config.appShopFlag != "1") {
            tabAdapter?.add(getString(R.string.mine_attention))
            tabAdapter?.add(getString(R.string.mine_have_talked))
        }


        tabAdapter?.setOnTabListener(this)

        addCommonObserver()
    }

    override fun onActivityResume() {
        super.onActivityResume()
        // Reloads user info, and reloads the current list page only if isChange was set while the
        // user was away.
        refresh(true)
    }

    override fun onClick(v: View) {
        // Clicks that come too fast after an earlier one are dropped before any branch runs.
        if (ClickFilter.isFastClick(v)) {
            return
        }
        if (v.id == R.id.ivBtnSetting){
            startActivity(SettingActivity::class.java)
        }else if (v.id == R.id.ivBtnCs){
            startActivity(FeedbackActivity::class.java)
        }else if (v.id == R.id.ivBtnSignIn) {
            startActivity(DailySignActivity::class.java)
        } else if (v.id == R.id.tvName) {
            PersonalDataActivity.start(attachActivity!!)
        } else if (v.id == R.id.llBtnGold) {
            WalletActivity.start(getNonNullContext())
        } else if (v.id == R.id.llBtnBanknotes) {
            // context 可空，安全取一次
            val ctx = getNonNullContext()
            // credit3 可空，取不到就给 "0"
            val credit3 = mBean?.credit3.orIfEmpty("0")
            MyBanknoteActivity.start(ctx, credit3)
        } else if (v.id == R.id.tvBtnBanknoteRule) {
            // Wraps two resource strings and the literal "1:1" in the rule text with the colour
            // #F9C861, then shows the result left-aligned in a dialog.
            getNonNullContext()?.let { ctx ->
                val html = AppConfig.credit3Rule.highlightKeywords(
                    ctx,
                    listOf(
                        getString(R.string.banknote_string1),
                        "1:1",
                        getString(R.string.banknote)
                    ),
                    "#F9C861"
                )
                MessageDialogs.MessageDialog(ctx)
                    .setTitle(getString(R.string.banknote_rule))
                    .setMessageText(html)
                    .setMessageGravity(Gravity.START)
                    .setCancelable(true)
                    .show()
            }
        } else if (v.id == R.id.llBtnFans) {
            startActivity(MyFansActivity::class.java)
        } else if (v.id == R.id.llBtnFollow) {
            startActivity(MyFollowActivity::class.java)
        } else if (v.id == R.id.flBtnCodeCopy) {
            val ctx = getNonNullContext()
            // Copies a null code until user info has been loaded from the cache or the network.
            val code = mBean?.code
            ClipboardUtils.copyToClipboard(ctx, code)
        } else if (v.id == R.id.ivBtnShare) {
            // The copy here is the support info from AppConfig, which initData used to decide
            // whether to request the share URL.
            ClipboardUtils.copyToClipboard(getNonNullContext(), AppConfig.getSupportInfo(), "")
        } else if (v.id == R.id.tvBtnCopywriting) {
            toCopywriting()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the adapter and page listener, so the pager no longer points at its pages or at
        // this fragment after it is destroyed.
        viewPager?.setAdapter(null)
        viewPager?.removeOnPageChangeListener(this)
        tabAdapter?.setOnTabListener(null)
    }

    override fun onFragmentResume(first: Boolean) {
        super.onFragmentResume(first)
        // The first resume is skipped because initData has already started the user info request.
        if (!first) refresh(true)
    }

    /**
     * Keeps the tab highlight in step when the user swipes between pages.
     */
    override fun onPageSelected(position: Int) {
        tabAdapter?.setSelectedPosition(position)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }

    /**
     * Moves the pager to the tapped tab. That page change calls onPageSelected, which sets the
     * same tab position again.
     */
    override fun onTabSelected(recyclerView: RecyclerView?, position: Int): Boolean {
        viewPager?.currentItem = position
        return true
    }


    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onScrimsStateChange(layout: XCollapsingToolbarLayout?, shown: Boolean
    ) {
    }
}
