/*
 * Hosts the main tabbed screen: a bottom navigation RecyclerView drives a ViewPager of fragments,
 * and both must list their entries in the same order. When AppConfig.appShopFlag is "1" there are
 * four entries (home, message, wallet, mine). Otherwise a fifth middle entry is added, a create
 * icon whose page is an EmptyFragment placeholder and whose tap opens AiCreateImageActivity
 * instead of switching pages. initView builds the navigation before initData fills the pager and
 * applies the fragment named in the launch intent. Wallet and mine need a saved token, and without
 * one initData stops after the update check.
 */
package com.peldavex.ai.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.core.ActivityStack
import app.resource.AppResIds
import app.settings.AppConfig
import settings.ExitHelper
import app.settings.SaveDataHelper
import app.settings.ConfigCache
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.app.AppApplication
import com.peldavex.ai.app.AppFragment
import com.peldavex.ai.db.DbHelper
import com.peldavex.ai.http.api.GetConfigsApi
import com.peldavex.ai.http.api.GetVersionApi
import com.peldavex.ai.http.api.ShareUrlApi
import com.peldavex.ai.http.model.HttpData
import app.pager.AppPagerAdapter
import navigation.NavigationAdapter
import com.peldavex.ai.ui.dialog.UpdateDialog
import com.peldavex.ai.ui.fragment.EmptyFragment
import com.peldavex.ai.ui.fragment.HomeFragment
import com.peldavex.ai.ui.fragment.MessageFragment
import com.peldavex.ai.ui.fragment.MineFragment
import com.peldavex.ai.ui.fragment.WalletFragment
import com.peldavex.ai.util.DataStoreUtils
import com.peldavex.ai.util.LoginUtils
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy

/**
 *    desc   : 首页界面
 */
class HomeActivity : AppActivity(), NavigationAdapter.OnNavigationItemSelectedListener {

    /**
     * Keys for the intent extra naming the fragment class to show, and for the tab index saved
     * across recreation.
     */
    companion object {
        private const val INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass"
        private const val INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex"

        @JvmStatic
        fun start(context: Context) {
            startWithFragment(context)
        }

        /**
         * The fragment class defaults to HomeFragment and travels as a Serializable extra;
         * onNewIntent maps it back to a pager index.
         */
        @JvmStatic
        fun startWithFragment(
            context: Context,
            fragment: Class<out AppFragment<*>?>? = HomeFragment::class.java
        ) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_FRAGMENT_CLASS, fragment)
            if (context !is Activity) {
                // 如果当前的上下文不是 Activity 需要加入新任务栈
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private var navigationAdapter: NavigationAdapter? = null
    private var pagerAdapter: AppPagerAdapter<AppFragment<*>>? = null

    /**
     * Looked up lazily on first use and nullable, so every use below goes through a safe call.
     */
    private val viewPager: androidx.viewpager.widget.ViewPager? by lazy { findViewById(AppResIds.IdRes.vpPager) }
    private val navigationView: RecyclerView? by lazy { findViewById(AppResIds.IdRes.rvNavigation) }


    override fun getLayoutId(): Int {
        return AppResIds.LayoutRes.home_activity

    }

    override fun initView() {

        // Items must be added in the same order as the fragments in initData, because a navigation
        // position is passed straight to the pager as a page index.
        var navigationAdapter = NavigationAdapter(this)
        navigationAdapter.addItem(
            NavigationAdapter.Item(
                androidx.core.content.ContextCompat.getDrawable(
                    this,
                    AppResIds.DrawableRes.home_home_selector
                )
            )
        )
        navigationAdapter.addItem(
            NavigationAdapter.Item(
                androidx.core.content.ContextCompat.getDrawable(
                    this,
                    AppResIds.DrawableRes.home_message_selector
                )
            )
        )
        // Without the shop flag the create item takes position 2, shifting wallet and mine from 2
        // and 3 to 3 and 4.
        if (AppConfig.appShopFlag != "1") navigationAdapter.addItem(
            NavigationAdapter.Item(
                androidx.core.content.ContextCompat.getDrawable(
                    this,
                    AppResIds.DrawableRes.home_create_icon
                )
            )
        )

        navigationAdapter.addItem(
            NavigationAdapter.Item(
                androidx.core.content.ContextCompat.getDrawable(
                    this,
                    AppResIds.DrawableRes.home_wallet_selector
                )
            )
        )
        navigationAdapter.addItem(
            NavigationAdapter.Item(
                androidx.core.content.ContextCompat.getDrawable(
                    this,
                    AppResIds.DrawableRes.home_my_selector
                )
            )
        )
        // Taps come back to this activity through onNavigationItemSelected.
        navigationAdapter.setOnNavigationItemSelectedListener(this)
        navigationView?.adapter = navigationAdapter

        // Kept so switchFragment can highlight the matching item.
        this.navigationAdapter = navigationAdapter
    }

    override fun initData() {
        // Fragment order mirrors the navigation items added in initView.
        var pagerAdapter = AppPagerAdapter<AppFragment<*>>(this)
        pagerAdapter.addFragment(HomeFragment())
        pagerAdapter.addFragment(MessageFragment())
        if (AppConfig.appShopFlag != "1")
            // The placeholder keeps pager indices aligned with navigation positions when the
            // create item is present.
            pagerAdapter.addFragment(EmptyFragment())
        pagerAdapter.addFragment(WalletFragment())
        pagerAdapter.addFragment(MineFragment())
        viewPager?.setAdapter(pagerAdapter)
        this.pagerAdapter = pagerAdapter
        // Called directly with the launch intent only after pagerAdapter is assigned; earlier, the
        // null check in onNewIntent would skip the requested fragment.
        onNewIntent(getIntent())

        //检查更新
       getNewVersion()


        //环境初始化
        if (SaveDataHelper.getToken().isEmpty()) {
            // Without a token the login screen opens and config loading, share data and user
            // database setup are skipped; the update check above still runs.
            LoginUtils.openLoginEmail(this)
            return
        }

        //系统配置初始化
        if (ConfigCache.getConfigs().isEmpty()) {
            // Configs are requested only while the cache is empty, so a filled cache is not
            // refreshed here.
            getConfig()
        }

        getShareUrlApi()

        // Both the database and the DataStore are keyed by the saved user id.
        DbHelper.openUserDatabase(SaveDataHelper.getUserId())
        DataStoreUtils.requireInstance().setUserId(SaveDataHelper.getUserId())

    }

    /**
     * The default key is one string holding three group names separated by commas.
     */
    private fun getConfig(key: String = "系统协议,海报,系统配置") {

        EasyHttp.post(this)
            .api(GetConfigsApi().apply {
                setKey(key)
            })
            .request(object :
                HttpCallbackProxy<HttpData<GetConfigsApi.Bean>>(this) {
                override fun onHttpStart(api: IRequestApi) {

                }

                override fun onHttpSuccess(result: HttpData<GetConfigsApi.Bean>) {
                    if (result.isSuccess) {
                        // Entries from every group go into one flat map, so a repeated key keeps
                        // the last value; a null key or value is stored as the text "null" through
                        // toString.
                        result.data?.forEach { it.dataList?.forEach { ConfigCache.getConfigs()[it?.key.toString()] = it?.value.toString() } }
                        // Runs only on a successful response, after the map has been filled.
                        SaveDataHelper.saveStartPage(AppConfig.getStartPage())
                    }
                }

                override fun onHttpEnd(api: IRequestApi) {

                }

            })


    }

    private fun getNewVersion() {
        // No update check for store builds: isGoogleShop, or either store flag equal to "1",
        // returns early.
        if (AppConfig.isGoogleShop()) return

        if (AppConfig.getGoogleShopFlag()  == "1" || AppConfig.getShopChannel() == "1") return



        EasyHttp.post(this)
            .api(GetVersionApi().apply {
                setPlatform("1")
            })
            .request(object : HttpCallbackProxy<HttpData<GetVersionApi.Bean>>(this) {
                override fun onHttpStart(api: IRequestApi) {

                }

                override fun onHttpSuccess(result: HttpData<GetVersionApi.Bean>) {
                    if (result.isSuccess) {
                        result.data?.let {
                            // A missing versionCode counts as 0 and never triggers the dialog; for
                            // example, server 12 against installed 11 shows it, while 11 against
                            // 11 does not.
                            if ((it.versionCode ?: 0) > AppConfig.getVersionCode()) {
                                UpdateDialog.Builder(this@HomeActivity)
                                    .setVersionName(it.versionName)
                                    .setForceUpdate(it.force == "1")
                                    .setUpdateLog(it.content)
                                    .setDownloadUrl(it.downloadUrl)
                                    .show()
                            }
                        }
                    }

                }
            })
    }


    private fun getShareUrlApi() {
        EasyHttp.post(this)
            .api(ShareUrlApi())
            .request(object : HttpCallbackProxy<HttpData<ShareUrlApi.Bean>>(this) {
                override fun onHttpStart(api: IRequestApi) {

                }

                override fun onHttpSuccess(result: HttpData<ShareUrlApi.Bean>) {
                    if (result.isSuccess) {
                        // The three values are cached only for a successful response with data;
                        // otherwise earlier cached values stay.
                        result.data?.let {
                            ConfigCache.setInviteCode(it.invite_code)
                            ConfigCache.setShareUrl(it.share_url)
                            ConfigCache.setRewardLoveNum(it.reward_love_num)

                        }
                    }
                }
            })
    }

    override fun onBackPressed() {
        // The first press only shows the exit hint; the activity stays open.
        if (!ExitHelper.isBackPressedTwice()) {
            toast(AppResIds.StringRes.home_exit_hint)
            return
        }
        // The task moves to the background first, then 300 ms later every activity on
        // ActivityStack is asked to finish.
        moveTaskToBack(false)
        postDelayed({ ActivityStack.getInstance().finishAll() }, 300)
    }

    /**
     * [NavigationAdapter.OnNavigationItemSelectedListener]
     */
    override fun onNavigationItemSelected(position: Int): Boolean {

        // With the shop flag, positions 0 to 3 equal pager indices; otherwise position 2 is the
        // create action and 3 and 4 are wallet and mine.
        when {
            AppConfig.appShopFlag == "1" -> {

                when (position) {
                    0, 1 -> {
                        viewPager?.setCurrentItem(position)
                    }

                    // Wallet and mine need a token; without one, login opens with the application
                    // context and false is returned, leaving the current page in place.
                    2, 3 -> {
                        if (SaveDataHelper.getToken().isEmpty()) {
                            LoginUtils.openLoginEmail(AppApplication.application())
                            return false
                        }
                        viewPager?.setCurrentItem(position)
                    }

                    else -> {
                        return false
                    }


                }


            }

            else -> {
                when (position) {
                    0,
                    1,
                    -> {
                        viewPager?.setCurrentItem(position)
                    }

                    2 -> {
                        // Opens the creation screen and returns false, so the pager never moves to
                        // the EmptyFragment at index 2 from a tap.
                        AiCreateImageActivity.start(this)
                        return false
                    }

                    3, 4 -> {
                        if (SaveDataHelper.getToken().isEmpty()) {
                            LoginUtils.openLoginEmail(AppApplication.application())
                            return false
                        }
                        viewPager?.setCurrentItem(position)
                    }

                    else -> {
                        return false
                    }

                }
            }

        }


        // Reached only after the pager moved to the tapped page.
        return true
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Returns early if the pager is not built yet; otherwise the fragment class from the extra
        // is looked up in the pager.
        val fragmentIndex = pagerAdapter?.indexOf(getSerializable(INTENT_KEY_IN_FRAGMENT_CLASS)) ?: return
        switchFragment(fragmentIndex)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt yields 0 when the key is absent, which selects the home tab.
        switchFragment(savedInstanceState.getInt(INTENT_KEY_IN_FRAGMENT_INDEX))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The tab index is not stored when the view pager is missing.
        outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, viewPager?.currentItem ?: return)
    }

    private fun switchFragment(fragmentIndex: Int) {
        // -1 means no matching page was found, so the current tab stays.
        if (fragmentIndex == -1) {
            return
        }

        when {
            AppConfig.appShopFlag == "1" -> {
                viewPager?.setCurrentItem(fragmentIndex)
                navigationAdapter?.selectItem(fragmentIndex)

            }

            else -> {
                when (fragmentIndex) {
                    // Index 2 is left out so the placeholder page is never shown through an intent
                    // or restored state.
                    0, 1, 3, 4 -> {
                        viewPager?.setCurrentItem(fragmentIndex)
                        navigationAdapter?.selectItem(fragmentIndex)
                    }


                }


            }
        }
    }


    /**
     * GONE also removes the bar's space from the layout, unlike INVISIBLE.
     */
    fun setShowNavigationView(isShow: Boolean) {
        navigationView?.visibility = if (isShow) View.VISIBLE else View.GONE
    }
}
