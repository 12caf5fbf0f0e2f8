/*
 * Shows the detail page of one AI role, loaded by the id passed in the launching intent. initData
 * calls getInfo, whose success callback stores the bean in mBean, fills the header through
 * setInfoView and adds a CommentFragment to the pager. Later clicks for follow, author and chat
 * read their values from mBean, so they depend on that request having succeeded first. When the
 * bean has a video, it is downloaded into a cache file before playback and then loops, with the
 * still background image faded out once playback starts and faded back in on a playback error. The
 * collapsing toolbar's scrim state switches the title's visibility and the icon variants.
 */
package com.peldavex.ai.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.action.StatusAction
import app.adapter.TagAdapter
import com.peldavex.ai.util.ColorUtils
import app.glide.ImageLoader
import app.pager.AppPagerAdapter
import app.resource.R
import app.settings.AppConfig
import app.settings.ClickFilter
import app.storage.FileHelper
import androidx.viewpager.widget.ViewPager as PagerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.appbar.AppBarLayout
import com.gyf.immersionbar.ImmersionBar
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.app.AppFragment
import com.peldavex.ai.chat.ChatActivity
import com.peldavex.ai.comment.ui.CommentFragment
import com.peldavex.ai.extendedfunction.fadeIn
import com.peldavex.ai.extendedfunction.fadeOut
import com.peldavex.ai.extendedfunction.orIfEmpty
import com.peldavex.ai.http.api.AiFollowAiApi
import com.peldavex.ai.http.api.AiInfoApi
import com.peldavex.ai.http.api.AiUnFollowAiApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.state.StateManager
import com.peldavex.ai.util.ClipboardUtils
import com.peldavex.ai.util.DownloadUtils
import com.peldavex.ai.util.HashUtil
import com.peldavex.ai.widget.PlayerView
import com.peldavex.ai.widget.StatusLayout
import com.peldavex.ai.widget.XCollapsingToolbarLayout
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.hjq.http.model.CacheMode
import com.hjq.shape.layout.ShapeLinearLayout

class AiDetailsActivity : AppActivity(), XCollapsingToolbarLayout.OnScrimsStateChangeListener, StatusAction {

    /**
     * Created in initView and filled with tag names in setInfoView.
     */
    private var adapterTag: TagAdapter? = null

    private val appBarLayout: AppBarLayout? by lazy { findViewById(R.id.ablBar) }
    private val hlHint: StatusLayout? by lazy { findViewById(R.id.hlHint) }
    private val ctlBar: XCollapsingToolbarLayout? by lazy { findViewById(R.id.ctlBar) }
    private val ivImageBg: ImageView? by lazy { findViewById(R.id.ivImageBg) }
    private val tbTitle: Toolbar? by lazy { findViewById(R.id.tbTitle) }
    private val tvTitle: TextView? by lazy { findViewById(R.id.tvTitle) }
    private val ivBtnBack: ImageView? by lazy { findViewById(R.id.ivBtnBack) }
    private val ivBtnShare: ImageView? by lazy { findViewById(R.id.ivBtnShare) }
    private val rvTags: RecyclerView? by lazy { findViewById(R.id.rvTags) }
    private val vpPager: PagerView? by lazy { findViewById(R.id.vpPager) }
    private val tvName: TextView? by lazy { findViewById(R.id.tvName) }
    private val ivSex: ImageView? by lazy { findViewById(R.id.ivSex) }
    private val tvAuthorName: TextView? by lazy { findViewById(R.id.tvAuthorName) }
    private val tvMsgNum: TextView? by lazy { findViewById(R.id.tvMsgNum) }
    private val tvFanNum: TextView? by lazy { findViewById(R.id.tvFanNum) }
    private val tvTalkedNum: TextView? by lazy { findViewById(R.id.tvTalkedNum) }
    private val tvIntroduction: TextView? by lazy { findViewById(R.id.tvIntroduction) }
    private val ivFollow: ImageView? by lazy { findViewById(R.id.ivFollow) }
    private val sllBtnToChat: ShapeLinearLayout? by lazy { findViewById(R.id.sllBtnToChat) }
    private val tvNumComment: TextView? by lazy { findViewById(R.id.tvNumComment) }
    private val playerView: PlayerView? by lazy { findViewById(R.id.playerView) }

    private var pagerAdapter: AppPagerAdapter<AppFragment<*>>? = null

    /**
     * A value of 1 means followed; any other value, including null, is treated as not followed by
     * onClick and setFollowView. It stays 0 until the info request returns.
     */
    private var isFollow: Int? = 0

    /**
     * Null until getInfo succeeds; before that, click handlers pass null fields along.
     */
    private var mBean: AiInfoApi.Bean? = null

    override fun getLayoutId(): Int {
        return R.layout.ai_details_activity
    }

    override fun getStatusLayout(): StatusLayout? {
        return hlHint
    }

    override fun initData() {
        // The id comes from the extra written by startWithHomeFlag.
        getInfo(getString(INTENT_KEY_IN_ID))
    }

    override fun initView() {
        setOnClickListener(
            R.id.ivBtnBack, R.id.ivBtnShare, R.id.llAuthor, R.id.sflBtnFollow,
            R.id.sflBtnComment, R.id.sllBtnToChat
        )
        // Adjusts the toolbar for the status bar height so it is not drawn under it.
        ImmersionBar.setTitleBar(this, tbTitle)

        ctlBar?.apply {
            setOnScrimsStateChangeListener(this@AiDetailsActivity)
        }

        adapterTag = TagAdapter(this, "")
        rvTags?.apply {
            // A wrapping row layout, so tags flow left to right and continue on a new line when
            // the width runs out.
            FlexboxLayoutManager(context).apply {
                flexWrap = FlexWrap.WRAP
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.FLEX_START
                layoutManager = this
            }
            adapter = adapterTag
            isNestedScrollingEnabled = false
        }

        pagerAdapter = AppPagerAdapter(this)
        vpPager?.apply {
            setAdapter(pagerAdapter)
        }
        initPlayerView()
    }

    override fun onClick(view: View) {
        // Taps that ClickFilter judges too fast are dropped, so a double tap cannot send two
        // follow requests.
        if (ClickFilter.isFastClick(view)) return
        when (view.id) {
            R.id.ivBtnBack -> {
                finish()
            }

            R.id.ivBtnShare -> {
                ClipboardUtils.copyToClipboard(this, AppConfig.getShareText(), "")
            }

            R.id.llAuthor -> {
                AuthorPersonalDataActivity.start(this, mBean?.create_user)
            }

            R.id.sflBtnFollow -> {
                // Toggles from the stored state; the icon and isFollow change only after the
                // server confirms, in setFollowView.
                if (isFollow == 1) {
                    unFollow()
                } else {
                    follow()
                }
            }

            R.id.sflBtnComment -> {
                (pagerAdapter?.getCurrentFragment() as? AppFragment<*>).let {
                    if (it is CommentFragment) it
                    else null
                }?.toComment()
            }

            R.id.sllBtnToChat -> {
                // When opened from the home flow with flag "1", the chat button just closes this
                // screen instead of starting another chat screen.
                if (isFromHome()) {
                    finish()
                    return
                }
                // The original background image is preferred and bg_image is used when it is
                // empty.
                ChatActivity.startDetailed(
                    this, mBean?.id, mBean?.nickname,
                    mBean?.bg_image_original.orIfEmpty(mBean?.bg_image), mBean?.head_image,
                    mBean?.memory_perm_bought, mBean?.memory_perm_status, mBean?.chat_model_name,
                    mBean?.chat_model_short_name, mBean?.video_url,
                    mBean?.memory_num, mBean?.memory_num_limit
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        vpPager?.apply {
            setAdapter(null)
        }
    }

    override fun onResume() {
        super.onResume()
        // Playback resumes only when the bean has a video, the player is not already playing, and
        // the player is visible, which startPlayerView sets once it has a cached file.
        if (mBean?.video_url.isNullOrEmpty()) return
        if (playerView?.isPlaying() == true) return
        if (playerView?.visibility == View.VISIBLE) {
            // The still image is shown again over the resumed video; onPlayStart fades it out 400
            // ms later.
            ivImageBg?.visibility = View.VISIBLE
            playerView?.seekTo(playerView?.currentPosition ?: 0)
            playerView?.play()
        }
    }

    /**
     * A shown scrim means the bar is collapsed: the title appears and the variant 2 icons are
     * used; expanded, the title hides and variant 1 icons return.
     */
    override fun onScrimsStateChange(layout: XCollapsingToolbarLayout?, isScrimShown: Boolean) {
        if (isScrimShown) {
            tvTitle?.visibility = View.VISIBLE
            ivBtnBack?.setImageResource(R.drawable.role_center_back_2_icon)
            ivBtnShare?.setImageResource(R.drawable.role_center_share_2_icon)
        } else {
            tvTitle?.visibility = View.GONE
            ivBtnBack?.setImageResource(R.drawable.role_center_back_1_icon)
            ivBtnShare?.setImageResource(R.drawable.role_center_share_1_icon)
        }
    }

    fun getInfo(id: String?) {
        EasyHttp.post(this)
            .api(AiInfoApi().apply {
                // If the network request fails, a cached response is used when one exists.
                setCacheMode(CacheMode.USE_CACHE_AFTER_FAILURE)
                setId(id)
            }).request(object : HttpCallbackProxy<HttpData<AiInfoApi.Bean>>(this) {
                override fun onHttpFail(throwable: Throwable) {
                    super.onHttpFail(throwable)
                    // The status layout is given the primary color for the error and empty states
                    // and made transparent while loading.
                    setStatusLayoutBackground(ColorUtils.getColor(this@AiDetailsActivity, R.color.common_primary_color))
                    // Tapping retry shows loading again and repeats the request with the same id.
                    showError { showLoading(); getInfo(id) }
                }

                override fun onHttpStart(api: IRequestApi) {
                    setStatusLayoutBackground(ColorUtils.getColor(this@AiDetailsActivity, R.color.transparent))
                    // The loading indicator appears only 400 ms after the request starts.
                    postDelayed({
                        showLoading(true)
                    }, 400)
                }

                override fun onHttpSuccess(result: HttpData<AiInfoApi.Bean>) {
                    // A reply whose isSuccess is false shows the server message as a toast and
                    // switches to the empty state.
                    if (result.isSuccess) {
                        mBean = result.getData()
                        setInfoView(result.getData())
                        // The comment page is added only after the data arrives, so it can read
                        // the bean through dataInfo.
                        pagerAdapter?.addFragment(CommentFragment(), getString(R.string.tv_comment))
                        showComplete()
                    } else {
                        toast(result.message)
                        setStatusLayoutBackground(ColorUtils.getColor(this@AiDetailsActivity, R.color.common_primary_color))
                        showEmpty()
                    }
                }
            })
    }

    private fun follow() {
        EasyHttp.post(this)
            .api(AiFollowAiApi().apply {
                setId(mBean?.id)
            }).request(object : HttpCallbackProxy<HttpData<Any>>(this) {
                override fun onHttpSuccess(result: HttpData<Any>) {
                    // On success the icon and isFollow switch to followed and StateManager.refresh
                    // is called; on failure this code changes nothing.
                    if (result.isSuccess) {
                        toastSuccess(getString(R.string.tv_focus_success))
                        setFollowView(1)
                        StateManager.refresh()
                    }
                }
            })
    }

    private fun unFollow() {
        EasyHttp.post(this)
            .api(AiUnFollowAiApi().apply {
                setId(mBean?.id)
            }).request(object : HttpCallbackProxy<HttpData<Any>>(this) {
                override fun onHttpSuccess(result: HttpData<Any>) {
                    // Mirrors follow: only a successful reply clears the follow state and calls
                    // StateManager.refresh.
                    if (result.isSuccess) {
                        setFollowView(0)
                        StateManager.refresh()
                    }
                }
            })
    }


    /**
     * Keeps isFollow and the follow icon in step; 1 selects the followed icon and every other
     * value, null included, selects the not-followed one.
     */
    private fun setFollowView(isFollow: Int?) {
        this.isFollow = isFollow
        if (isFollow == 1) {
            ivFollow?.setImageResource(R.drawable.role_center_chat_follow_icon)
        } else {
            ivFollow?.setImageResource(R.drawable.role_center_chat_not_follow_icon)
        }
    }


    private fun setInfoView(bean: AiInfoApi.Bean?) {
        // A null bean leaves all views as they were.
        bean ?: return

        ImageLoader.loadOverrideFade(
            this@AiDetailsActivity,
            ivImageBg,
            bean.bg_image_original.orIfEmpty(
                bean.bg_image
            )
        )
        tvName?.text = bean.nickname
        tvTitle?.text = bean.nickname
        tvIntroduction?.text = bean.introduction

        // One sex value selects the male icon and another the female icon; any other value,
        // including null, gets the other-gender icon.
        if (bean.sex == "男") {
            ivSex?.setImageResource(R.drawable.role_center_gender_male_icon)
        } else if (bean.sex == "女") {
            ivSex?.setImageResource(R.drawable.role_center_gender_female_icon)
        } else {
            ivSex?.setImageResource(R.drawable.role_center_gender_other_icon)
        }

        tvAuthorName?.text = bean.author_name
        // The counts arrive as strings and are shown unchanged.
        tvMsgNum?.text = bean.message_num
        tvFanNum?.text = bean.followed_num
        tvTalkedNum?.text = bean.friends_num

        setFollowView(bean.is_follow)


        // Tags are hidden when the list is null or empty; tags without a name are left out.
        if (bean.role_tags.isNullOrEmpty()) {
            rvTags?.visibility = View.GONE
        } else {
            val list = ArrayList<String>()
            bean.role_tags?.forEach {
                // For tags named A, null and B, the list becomes [A, B].
                it?.name?.let { name -> list.add(name) }
            }
            adapterTag?.setItems(list)
            rvTags?.visibility = View.VISIBLE
        }

        // Without a video the player is hidden and only the background image shows.
        if (bean.video_url.isNullOrEmpty()) {
            playerView?.visibility = View.GONE
        } else {
            startPlayerView(bean.id, bean.video_url)
        }
    }

    private fun startPlayerView(id: String?, url: String?) {
        val fileHelper = FileHelper
        // The file name is the hash of id and url joined, so a new url for the same id maps to a
        // new file; for id "7" and url "u" the hashed text is "7u".
        val path = "${fileHelper.getCacheDir(this)}${HashUtil.hash("$id$url")}"
        // The video is played from a cached file; download it first and retry once it is there
        if (!fileHelper.exists(path)) {
            // After a successful download this method runs again, finds the file and plays it; on
            // error nothing is done, so no playback starts.
            DownloadUtils.downloadVideo(this, url, path, this, object : DownloadUtils.DownloadCallback {
                override fun onFinish() {
                    super.onFinish()
                }

                override fun onSuccess(filePath: String?) {
                    startPlayerView(id, url)
                }

                override fun onError(message: String?) {
                }

                override fun onStart() {
                    super.onStart()
                }
            })
            return
        }
        playerView?.setVideoPath(path)
        playerView?.play()
        // onResume uses this visibility to decide whether to restart playback.
        playerView?.visibility = View.VISIBLE
    }

    private fun initPlayerView() {
        // Ties the player to this activity's lifecycle.
        playerView?.bindLifecycle(this)
        playerView?.setListener(object : PlayerView.PlayerListener {
            override fun onPlayProgress(view: PlayerView) {
                super.onPlayProgress(view)
            }

            override fun onPlayEnd(view: PlayerView) {
                super.onPlayEnd(view)

                // Seeking to 0 and playing again makes the video loop.
                playerView?.seekTo(0)
                playerView?.play()


            }

            override fun onPlayError(view: PlayerView) {
                super.onPlayError(view)
                // On a playback error the player is hidden and the background image fades back in.
                playerView?.visibility = View.GONE
                ivImageBg?.let {
                    it.fadeIn()
                }
            }

            override fun onClickPlay(view: PlayerView) {
                super.onClickPlay(view)
            }

            override fun onClickLock(view: PlayerView) {
                super.onClickLock(view)
            }

            override fun onClickBack(view: PlayerView) {
                super.onClickBack(view)
            }

            override fun onPlayStart(view: PlayerView) {
                super.onPlayStart(view)
                playerView?.visibility = View.VISIBLE
                // The image fades out 400 ms after playback starts.
                postDelayed({
                    ivImageBg?.let {
                        it.fadeOut()
                    }
                }, 400)


            }
        })
        // Lock and back controls are turned off and autoPlay is false, so playback starts only
        // from startPlayerView or onResume.
        playerView?.setLockEnabled(false)
        playerView?.setBackEnabled(false)
        playerView?.autoPlay = false
    }

    /**
     * Lets hosted fragments read the loaded bean; it is null before getInfo succeeds.
     */
    val dataInfo: AiInfoApi.Bean? get() = mBean

    /**
     * Fills the comment count into the tv_comment_number format string.
     */
    fun setTabCommentNum(num: String?) {
        tvNumComment?.text = getString(R.string.tv_comment_number, num)
    }

    private fun isFromHome() :Boolean {
        // Only the exact string "1" counts; a missing extra or "" means not from home.
        return getString(INTENT_KEY_IN_IS_FROM_HOME) == "1"
    }

    companion object {
        private const val INTENT_KEY_IN_ID = "id"
        private const val INTENT_KEY_IN_IS_FROM_HOME = "is_from_home"
        fun start(context: Context?, id: String?) {
            // Passes "" so isFromHome returns false.
            startWithHomeFlag(context, id, "")
        }

        fun startFromHome(context: Context?, id: String?) {
            startWithHomeFlag(context, id, "1")
        }

        fun startWithHomeFlag(context: Context?, id: String?, isFromHome: String?) {
            // A null context launches nothing.
            if (context == null) {
                return
            }
            val intent = Intent(context, AiDetailsActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_ID, id)
            intent.putExtra(INTENT_KEY_IN_IS_FROM_HOME, isFromHome)
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
