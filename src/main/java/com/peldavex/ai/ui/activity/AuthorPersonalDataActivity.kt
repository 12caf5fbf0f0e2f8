/*
 * Shows an author's profile page and lets the user follow or unfollow that author. The author id
 * arrives as an intent extra set by start(). initView builds a single-tab pager and wires the tab
 * and page listeners to each other. initData posts AuthorInfoApi with that id and fills the header
 * views from the reply. The follow button's text doubles as the follow state: setFollowView writes
 * it, onClick reads it to choose follow or unFollow, and each request changes it only after a
 * successful reply.
 */
package com.peldavex.ai.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.peldavex.ai.util.ColorUtils
import com.gyf.immersionbar.ImmersionBar
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.app.AppFragment
import com.peldavex.ai.extendedfunction.orIfEmpty
import com.peldavex.ai.http.api.AuthorInfoApi
import com.peldavex.ai.http.api.UserFollowUserApi
import com.peldavex.ai.http.api.UserUnFollowUserApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.state.StateManager
import com.peldavex.ai.ui.fragment.AuthorPersonalDataListFragment
import com.peldavex.ai.util.ClipboardUtils
import com.peldavex.ai.widget.XCollapsingToolbarLayout
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.hjq.shape.layout.ShapeRelativeLayout
import com.hjq.shape.view.ShapeTextView
import app.glide.ImageLoader
import app.pager.AppPagerAdapter
import app.resource.AppResIds
import adapter.TabAdapter as MessageMapper
import androidx.viewpager.widget.ViewPager as AppViewPager

class AuthorPersonalDataActivity : AppActivity() , MessageMapper.OnTabSelectedListener , AppViewPager.OnPageChangeListener,
    XCollapsingToolbarLayout.OnScrimsStateChangeListener{
    companion object {

        /**
         * Does nothing when context is null. When the context is not an Activity,
         * FLAG_ACTIVITY_NEW_TASK is added, because Android needs a new task to start an activity
         * from a non-Activity context.
         */
        fun start(context: Context?, id:String?){
            if (context==null) return
            val intent = Intent(context, AuthorPersonalDataActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_ID, id)
            if (!(context is Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * Key under which start stores the author id; every later lookup of the id passes this
         * same key to getString.
         */
        private const val INTENT_KEY_IN_ID = "id"
    }

    private val collapsingToolbarLayout by lazy { findViewById<XCollapsingToolbarLayout>(AppResIds.IdRes.ctl_bar) }
    private val toolbar by lazy { findViewById<Toolbar>(AppResIds.IdRes.tb_title) }
    private val tvTitleName by lazy { findViewById<TextView>(AppResIds.IdRes.tv_title_name) }
    private val srlBody by lazy { findViewById<ShapeRelativeLayout>(AppResIds.IdRes.srlBody) }
    private val ivAvatar by lazy { findViewById<ImageView>(AppResIds.IdRes.iv_avatar) }
    private val tvName by lazy { findViewById<TextView>(AppResIds.IdRes.tv_name) }
    private val tvCode by lazy { findViewById<TextView>(AppResIds.IdRes.tv_code) }
    private val tvNumFans by lazy { findViewById<TextView>(AppResIds.IdRes.tvNumFans) }//粉丝数量
    private val tvNumAi by lazy { findViewById<TextView>(AppResIds.IdRes.tvNumAi) }//AI数量
    private val tvNumMessage by lazy { findViewById<TextView>(AppResIds.IdRes.tvNumMessage) }//帖子数量
    private val tvPersonalitySignature by lazy { findViewById<TextView>(AppResIds.IdRes.tv_personality_signature) }//个性签名
    private val stvBtnFollow by lazy { findViewById<ShapeTextView>(AppResIds.IdRes.stvBtnFollow) }//关注按钮

    private val tabView by lazy { findViewById<RecyclerView>(AppResIds.IdRes.rv_tab) }
    private val viewPager by lazy { findViewById<AppViewPager>(AppResIds.IdRes.vp_pager) }


    private var pagerAdapter: AppPagerAdapter<AppFragment<*>>? = null
    private var tabAdapter: MessageMapper? = null


    override fun getLayoutId(): Int =AppResIds.LayoutRes.author_personal_data_activity

    override fun initView() {
        setOnClickListener(AppResIds.IdRes.iv_btn_back,AppResIds.IdRes.tv_code,AppResIds.IdRes.iv_btn_copy,AppResIds.IdRes.stvBtnFollow)
        ImmersionBar.setTitleBar(this, toolbar)
        val statusHeight = ImmersionBar.getStatusBarHeight(this)
        // Top padding is replaced by the status bar height so the header starts below the status
        // bar; the other three paddings are kept as they are.
        srlBody?.setPadding(srlBody?.paddingLeft?:0, statusHeight, srlBody?.paddingRight?:0, srlBody?.paddingBottom?:0)

        collapsingToolbarLayout?.setOnScrimsStateChangeListener(this)


        // Only one page exists: the author's list fragment, created with the same id and the
        // argument "0" and titled author_agent. The tab adapter below gets one matching tab, so
        // tab and page positions line up by index.
        pagerAdapter= AppPagerAdapter<AppFragment<*>>(this)
        pagerAdapter?.addFragment(
            AuthorPersonalDataListFragment.create(getString(INTENT_KEY_IN_ID),"0"),
            getString(AppResIds.StringRes.author_agent)
        )

        viewPager?.adapter = pagerAdapter
        viewPager?.addOnPageChangeListener(this)

        tabAdapter = MessageMapper(this, 4, false)

        tabView?.adapter = tabAdapter

        tabAdapter?.add(getString(AppResIds.StringRes.author_agent))

        tabAdapter?.setOnTabListener(this)



    }

    override fun initData() {

        getData(getString(INTENT_KEY_IN_ID))
    }
    /**
     * Views are filled only when the reply reports success and carries a bean; a failed or empty
     * reply leaves every view at its layout value, including the follow button's text.
     */
    private fun getData(id:String?){
        EasyHttp.post(this)
            .api(
                AuthorInfoApi().apply {
                    setId(id)
                })
            .request(object : HttpCallbackProxy<HttpData<AuthorInfoApi.Bean>>(this){
                override fun onHttpSuccess(data: HttpData<AuthorInfoApi.Bean>) {
                    if (data.isSuccess()){
                        val datas = data.getData()
                        if (datas!=null){
                            tvName?.text=datas.name
                            tvTitleName?.text=datas.name
                            tvCode?.text=datas.code
                            tvNumFans?.text=datas.fansNum
                            tvNumAi?.text=datas.aiNum
                            tvNumMessage?.text=datas.messageNum

                            // An empty signature is replaced with the nothing_behind string
                            // through orIfEmpty, and the view is made visible in either case.
                            tvPersonalitySignature?.text=datas.signature.orIfEmpty(getString(AppResIds.StringRes.nothing_behind))
                            tvPersonalitySignature?.isVisible=true
                            ImageLoader.loadAvatar(
                                this@AuthorPersonalDataActivity,
                                ivAvatar,
                                datas.avatar
                            )

                            setFollowView(datas.followStatus)
                        }

                    }
                }

                // Start and end are overridden with empty bodies here, unlike the follow and
                // unfollow callbacks, which do not override them.
                override fun onHttpStart(api: IRequestApi) {

                }

                override fun onHttpEnd(api: IRequestApi) {

                }
            })

    }
    /**
     * "1" shows the subscribed style (transparent fill, gradient stroke). Any other value, null
     * included, shows the subscribe style (gradient fill, transparent stroke).
     */
    private fun setFollowView(followStatus:String?){
        if (followStatus=="1"){
            stvBtnFollow?.shapeDrawableBuilder?.setSolidGradientColors(
                ColorUtils.getColor(getContext(), AppResIds.ColorRes.transparent),
                ColorUtils.getColor(getContext(), AppResIds.ColorRes.transparent)
            )?.setStrokeGradientColors(
                ColorUtils.getColor(getContext(), AppResIds.ColorRes.cr_1a73e8),
                ColorUtils.getColor(getContext(), AppResIds.ColorRes.cr_673ab7)
            )?.intoBackground()
            // This text is what onClick compares against to decide between follow and unFollow.
            stvBtnFollow?.text=getString(AppResIds.StringRes.author_subscribed)
        }else{

            stvBtnFollow?.shapeDrawableBuilder?.setSolidGradientColors(
                ColorUtils.getColor(getContext(), AppResIds.ColorRes.cr_1a73e8),
                ColorUtils.getColor(getContext(), AppResIds.ColorRes.cr_673ab7)
            )?.setStrokeGradientColors(
                ColorUtils.getColor(getContext(), AppResIds.ColorRes.transparent),
                ColorUtils.getColor(getContext(), AppResIds.ColorRes.transparent)
            )?.intoBackground()
            stvBtnFollow?.text=getString(AppResIds.StringRes.author_subscription)

        }

    }

    override fun onClick(view: View) {
        when (view.id) {
            AppResIds.IdRes.iv_btn_back ->{
                finish()
            }
            AppResIds.IdRes.iv_btn_copy,AppResIds.IdRes.tv_code->{
                ClipboardUtils.copyToClipboard(this,tvCode?.text.toString())
            }
            AppResIds.IdRes.stvBtnFollow->{
                // The button's current text, not a stored flag, picks the action: only the
                // author_subscription text triggers follow, and any other text triggers unFollow.
                if (stvBtnFollow?.text == getString(AppResIds.StringRes.author_subscription)){
                    follow()
                }else{
                    unFollow()
                }
            }
        }

    }

    /**
     * Sends the unfollow request for the author id. Only a successful reply switches the button to
     * the subscribe style and calls StateManager, so after a failure the button keeps its text and
     * a second tap sends the same request again.
     */
    private fun unFollow(){
        EasyHttp.post(this)
            .api(
                UserUnFollowUserApi().apply {
                    setUserId(getString(INTENT_KEY_IN_ID))
                })
            .request(object : HttpCallbackProxy<HttpData<Any>>(this){
                override fun onHttpSuccess(data: HttpData<Any>) {
                    if (data.isSuccess()){
                        setFollowView("0")
                        StateManager.notifyFollowChanged()
                    }
                }
            })

    }

    /**
     * Works like unFollow in the other direction: a successful reply gives the button the
     * subscribed style ("1") and StateManager is notified.
     */
    private fun follow(){
        EasyHttp.post(this)
            .api(
                UserFollowUserApi().apply {
                    setUserId(getString(INTENT_KEY_IN_ID))
                })
            .request(object : HttpCallbackProxy<HttpData<Any>>(this){
                override fun onHttpSuccess(data: HttpData<Any>) {
                    if (data.isSuccess()){
                        setFollowView("1")
                        StateManager.notifyFollowChanged()
                    }
                }
            })

    }


    /**
     * Clears the adapter and both listeners attached in initView, so the pager and tab adapter
     * stop calling back into this finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewPager?.adapter = null
        viewPager?.removeOnPageChangeListener(this)
        tabAdapter?.setOnTabListener(null)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Swiping the pager moves the tab highlight, and onTabSelected does the reverse, so both stay
     * on the same index.
     */
    override fun onPageSelected(position: Int) {
        tabAdapter?.setSelectedPosition(position)
    }

    override fun onTabSelected(recyclerView: RecyclerView?, position: Int): Boolean {
        viewPager?.currentItem=position
        return true
    }

    override fun onTabSelectedRepeat(recyclerView: RecyclerView?, position: Int) {
        super.onTabSelectedRepeat(recyclerView, position)
    }

    /**
     * The title name is hidden while the scrim is not shown and becomes visible once the scrim
     * appears.
     */
    override fun onScrimsStateChange(layout: XCollapsingToolbarLayout?, shown: Boolean) {
        tvTitleName?.isGone=!shown

    }
}
