/*
 * Lets the user pick one or more timbres from tabbed lists, shape them as a single voice or a
 * weighted mix with two setting rows, preview the result and hand an AddSoundBean back to the host
 * activity. initData reads the arguments and seeds the setting rows from any passed bean. It then
 * asks the activity for the timbre lists, and updateViewPagerData pre-selects timbres and builds
 * one page per non-empty list. selectIdSet is the shared selection that the panels, the preview
 * and the confirm result are all built from. Previews run through onAudioClicked, and
 * isLoadingSound and isPlaying decide what updateAudioView shows.
 */
package com.peldavex.ai.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.SoundRemixingSetAdapter
import app.adapter.TimbreAdapter
import app.resource.R
import audio.AudioPlayer
import app.base.BaseRecyclerAdapter
import app.pager.AppPagerAdapter as ViewPagerAdapter
import com.airbnb.lottie.LottieAnimationView
import com.peldavex.ai.app.AppFragment
import com.peldavex.ai.bean.AddSoundBean
import com.peldavex.ai.bean.AddSoundRemixingSetBean
import com.peldavex.ai.bean.TimberWeightsBean
import com.peldavex.ai.extendedfunction.dpToPx
import com.peldavex.ai.extendedfunction.orIfEmpty
import com.peldavex.ai.extendedfunction.parseIntOrDefault
import com.peldavex.ai.http.api.TimbreMixTimbreApi
import com.peldavex.ai.http.api.TimbresApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.ui.activity.AddSoundActivity
import com.peldavex.ai.util.DownloadUtils
import com.peldavex.ai.util.HashUtil
import com.peldavex.ai.widget.NonScrollRecyclerView
import com.peldavex.ai.widget.StatusLayout
import com.hjq.gson.factory.GsonFactory
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.tencent.bugly.crashreport.CrashReport
import androidx.viewpager.widget.ViewPager
import app.action.StatusAction
import app.storage.FileHelper
import adapter.TabAdapter as MessageMapper

/**
 * Also serves as the tab, page and child-click listener for its own tab adapter, pager and mix
 * list, so those callbacks arrive directly in this class.
 */
class AddSoundFragment : AppFragment<AddSoundActivity>(), StatusAction,
    MessageMapper.OnTabSelectedListener, ViewPager.OnPageChangeListener,
    BaseRecyclerAdapter.OnChildClickListener {

    companion object {
        private const val INTENT_KEY_IN_ID: String = "id"
        private const val INTENT_KEY_IN_BEAN: String = "bean"
        private const val INTENT_KEY_IN_TYPE: String = "type"
        /**
         * All three arguments may be null; initData falls back to model "3" for a missing or empty
         * type, and a null bean makes it skip seeding the setting rows.
         */
        fun newInstance(
            id: String? = null, bean: AddSoundBean? = null, type: String? = null
        ): AddSoundFragment {
            return AddSoundFragment().apply {
                arguments = Bundle().apply {
                    putString(INTENT_KEY_IN_ID, id)
                    putString(INTENT_KEY_IN_TYPE, type)
                    putParcelable(INTENT_KEY_IN_BEAN, bean)
                }
            }
        }
    }

    /**
     * Sent with each mix request and passed to the activity's getList; stays "3" until initData
     * replaces it from the type argument.
     */
    private var model: String = "3"

    /**
     * Timbre id from the arguments; updateViewPagerData uses it to pre-select a timbre only when
     * no bean was passed.
     */
    private var id: String? = null

    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hl_status_hint) }
    private val tvSoundRemixingTips: TextView? by lazy { findViewById(R.id.tvSoundRemixingTips) }
    private val rlSoundRemixing: RelativeLayout? by lazy { findViewById(R.id.rlSoundRemixing) }
    private val ivPlayCollapse: ImageView? by lazy { findViewById(R.id.ivPlayCollapse) }
    private val lavSoundLottieCollapse: LottieAnimationView? by lazy { findViewById(R.id.lavSoundLottieCollapse) }
    private val tvNameCollapse: TextView? by lazy { findViewById(R.id.tvNameCollapse) }
    private val tvContentCollapse: TextView? by lazy { findViewById(R.id.tvContentCollapse) }
    private val vBtnPlayCollapse: View? by lazy { findViewById(R.id.vBtnPlayCollapse) }
    private val llSoundRemixing: LinearLayout? by lazy { findViewById(R.id.llSoundRemixing) }
    private val llBtnSoundRemixingAudition: LinearLayout? by lazy { findViewById(R.id.llBtnSoundRemixingAudition) }
    private val ivPlayAudition: ImageView? by lazy { findViewById(R.id.ivPlayAudition) }
    private val lavSoundLottieAudition: LottieAnimationView? by lazy { findViewById(R.id.lavSoundLottieAudition) }
    private val tvNameAudition: TextView? by lazy { findViewById(R.id.tvNameAudition) }
    private val flSoundRemixingOne: FrameLayout? by lazy { findViewById(R.id.flSoundRemixingOne) }
    private val tvSoundRemixingOneName: TextView? by lazy { findViewById(R.id.tvSoundRemixingOneName) }
    private val tabView: RecyclerView? by lazy { findViewById(R.id.rv_tab) }
    private val rvSoundRemixingList: NonScrollRecyclerView? by lazy { findViewById(R.id.rvSoundRemixingList) }
    private val rvSoundRemixingSetList: NonScrollRecyclerView? by lazy { findViewById(R.id.rvSoundRemixingSetList) }
    private val ivBtnCollapse: ImageView? by lazy { findViewById(R.id.ivBtnCollapse) }
    private val ivBtnCollapse2: ImageView? by lazy { findViewById(R.id.ivBtnCollapse2) }
    private val viewPager: ViewPager? by lazy { findViewById(R.id.vp_pager) }
    /**
     * Created in initView and filled by updateViewPagerData; this class only adds pages and tabs
     * to them, it never removes any.
     */
    private var pagerAdapter: ViewPagerAdapter<AppFragment<*>>? = null
    private var tabAdapter: MessageMapper? = null

    /**
     * Mix rows shown for two or more timbres; the weight of each item is what the preview and the
     * confirm result send.
     */
    private var adapterAddSoundRemixingList: TimbreAdapter? = null
    private var adapterAddSoundRemixingSetList: SoundRemixingSetAdapter? = null

    /**
     * Bean passed in by the caller; it seeds the setting rows and the initial selection.
     */
    private var mBean: AddSoundBean? = null

    /**
     * Result built on confirm; it stays null when nothing is selected.
     */
    private var addSoundBean: AddSoundBean? = null

    /**
     * Current selection keyed by timbre id, with values stored as Any and cast to
     * TimbresApi.SystemTimbre when read. As a HashMap, firstOrNull() on its values returns
     * whichever entry iteration yields first, which need not be the first one selected.
     */
    val selectIdSet = HashMap<Int, Any>()

    /**
     * Asks the server to render the mix and downloads the returned URL to soundPath, where
     * AudioDownloadCallback resumes playback. An empty URL or a failed request calls
     * onDownloadFail so the loading look is cleared.
     */
    private fun getAudioFile(
        timbreTitle: String?,
        volume: String?,
        pitch: String?,
        extra: String?,
        weights: ArrayList<TimberWeightsBean>,
        soundPath: String,
        isAudition: Boolean = false
    ) {
        EasyHttp.post(this).api(TimbreMixTimbreApi().apply {
            setTimbreTitle(timbreTitle)
            setVolume(volume)
            setPitch(pitch)
            setWeights(weights)
            setModel(model)
        }).request(object : HttpCallbackProxy<HttpData<TimbreMixTimbreApi.Bean>>(this) {
            override fun onHttpSuccess(result: HttpData<TimbreMixTimbreApi.Bean>) {
                if (result.isSuccess()) {
                    if (result.isSuccess()) {
                        // Only a non-empty URL leads to a download; an empty one shows the server
                        // message, or a fallback string, and restores the play view.
                        if (!result.getData()?.getUrl().isNullOrEmpty()) {
                            DownloadUtils.downloadFile(
                                this@AddSoundFragment,
                                result.getData()!!.getUrl(),
                                soundPath,
                                AudioDownloadCallback(
                                    this@AddSoundFragment,
                                    soundPath,
                                    isAudition
                                )
                            )
                        } else {
                            toastWait(result.getMessage() ?: getString(R.string.toast_null))
                            //播放失败
                            this@AddSoundFragment.onDownloadFail(isAudition)
                        }
                    } else {
                        toastWait(
                            result.getMessage() ?: getString(R.string.toast_file_corruption)
                        )

                        //播放失败
                        this@AddSoundFragment.onDownloadFail(isAudition)
                        return
                    }
                }
            }

            // A failed request also ends the loading state so the play icon comes back.
            override fun onHttpFail(throwable: Throwable) {
                super.onHttpFail(throwable)

                //播放失败
                this@AddSoundFragment.onDownloadFail(isAudition)
            }

            // Start and end are overridden with empty bodies, so the proxy's own start and end
            // handling does not run for this request.
            override fun onHttpStart(api: IRequestApi) {
            }

            override fun onHttpEnd(api: IRequestApi) {
            }
        })
    }

    /**
     * Download callback for the mix preview; it keeps the fragment and target path so a finished
     * download can re-enter onAudioClicked.
     */
    private class AudioDownloadCallback(
        private val fragment: AddSoundFragment,
        private val soundPath: String,
        private val isAudition: Boolean
    ) :
        DownloadUtils.DownloadCallback {
        /**
         * isLoadingSound must be cleared before onAudioClicked is called, because that method
         * returns at once while the flag is true. The existence check catches a download that
         * reported success but left no file.
         */
        override fun onSuccess(fileName: String?) {
            //下载完成
            fragment.isLoadingSound = false
            if (!FileHelper.exists(soundPath)) {
                fragment.toast(fragment.getString(R.string.toast_file_corruption))

                //播放失败
                fragment.onDownloadFail(isAudition)
                return
            }
            // Second pass through onAudioClicked: if selection and settings are unchanged, the
            // same parameters hash to soundPath, the file now exists and playback starts directly.
            fragment.onAudioClicked(isAudition)
        }

        /**
         * Shows the downloader's message, or a fallback string, and restores the idle play view.
         */
        override fun onError(throwable: String?) {
            fragment.toastWait(throwable ?: fragment.getString(R.string.toast_file_corruption))

            //播放失败
            fragment.onDownloadFail(isAudition)
            return
        }
    }


    /**
     * Loads the timbre lists through the host activity. The empty callback shows the empty state,
     * and the success callback builds the pages via updateViewPagerData. The failure callback
     * shows an error whose retry listener calls this method again.
     */
    fun getList() {
        // The loading indicator is posted with a 400 ms delay rather than shown at once.
        postDelayed({
            showLoading(true)
        }, 400L)
        getAttachActivity()?.getList(model, {
            showEmpty()
        }, { allTimbres: List<TimbresApi.SystemTimbre>,
             newManTimbres: List<TimbresApi.SystemTimbre>,
             newGirlTimbres: List<TimbresApi.SystemTimbre> ->
            updateViewPagerData(id, mBean, allTimbres, newManTimbres, newGirlTimbres)
        }, {
            showError(RetryListener(this))
        })
    }

    //音频播放按钮点击
    private fun onAudioClicked(isAudition: Boolean = false) {
        // Preview toggle for the mix. While a download is in flight the tap is ignored, so a
        // second request for the same preview is not started.
        if (isLoadingSound) return
        val bean = selectIdSet.values.firstOrNull() as? TimbresApi.SystemTimbre
        // The title comes from the first selected timbre; a blank title is replaced by a string
        // resource and a missing timbre leaves it null.
        val timbreTitle: String? = bean?.getTimbreTitle()?.let { title ->
            if (title.isBlank()) {
                getString(R.string.tv_string1)
            } else {
                title
            }
        }
        var volume: String? = "0"
        var pitch: String? = "1.0"
        // Row 0 of the settings list supplies volume and every later row supplies pitch; empty
        // values fall back to "0" and "1.0". initView creates exactly two rows.
        adapterAddSoundRemixingSetList?.getItems()?.forEachIndexed { index, s ->
            if (index == 0) {
                volume = s.value.orIfEmpty("0")
            } else {
                pitch = s.value.orIfEmpty("1.0")
            }
        }
        val timberWeightsBeanList = ArrayList<TimberWeightsBean>()
        // A single selection always gets weight "100"; with more, the weights come from the mix
        // list items, which carry the slider weights setRemixingView copied. Example: one selected
        // timbre with id 7 becomes a single entry with weight "100", whatever weight it stores.
        if (selectIdSet.size == 1) {
            val bean = selectIdSet.values.firstOrNull() as? TimbresApi.SystemTimbre
            timberWeightsBeanList.add(
                TimberWeightsBean(
                    bean?.getId()?.toString(),
                    bean?.getVoiceId(),
                    "100"
                )
            )
        } else {
            adapterAddSoundRemixingList?.getItems()
                ?.forEach { bean: TimbresApi.SystemTimbre? ->
                    timberWeightsBeanList.add(
                        TimberWeightsBean(
                            bean?.getId()?.toString(),
                            bean?.getVoiceId(),
                            bean?.getWeight()?.toString()
                        )
                    )
                }
        }
        // The JSON of the weights feeds the cache key, so the path below is a hash of title,
        // volume, pitch and weights. Changing any of them, such as one weight from 30 to 40, names
        // a different file, while repeating the same mix reuses the cached one.
        val weights = GsonFactory.getSingletonGson()
            .toJson(timberWeightsBeanList)

        //缓存文件到本地音频文件夹
        val path = FileHelper.getAudioDir(getNonNullContext()!!) +
                HashUtil.hash("${timbreTitle}$volume$pitch${weights}")

        // A tap while audio plays stops it first; if the playing file is this same preview, the
        // tap only acts as stop, clears isPlaying and returns.
        AudioPlayer.instance.let {
            if (it.isPlaying()) {
                it.stop()
                if (TextUtils.equals(it.getCurrentPath(), path)) {
                    //播放停止
                    this@AddSoundFragment.isPlaying = false
                    this@AddSoundFragment.updateAudioView(isAudition)
                    return
                }
            }
        }

        //判断文件是否存在
        if (!FileHelper.exists(path)) {
            //文件不存在
            //网络获取音频文件数据
            this@AddSoundFragment.isLoadingSound = true
            // With isLoadingSound just set, this shows the loading animation; the flag stays set
            // until AudioDownloadCallback or onDownloadFail clears it.
            this@AddSoundFragment.updateAudioView(isAudition)
            getAudioFile(
                timbreTitle, volume, pitch, weights, timberWeightsBeanList,
                path.toString(), isAudition
            )
            return
        }

        //文件存在
        //播放音频
        this@AddSoundFragment.isPlaying = true
        // Cached file: isPlaying is set before the redraw so the wave animation shows, and
        // playback starts at index 0 of the chain that PlayLoopListener follows.
        this@AddSoundFragment.updateAudioView(isAudition)
        this@AddSoundFragment.startPlay(
            path.toString(), 0,
            isAudition
        )
    }

    /**
     * True from the start of a preview request until the download ends or fails. While it is set,
     * onAudioClicked ignores taps and updateAudioView shows the loading state, which wins over
     * isPlaying.
     */
    internal var isLoadingSound = false
    /**
     * True while a preview chain plays; cleared by a stop tap, by the close button on a mix row,
     * or when PlayLoopListener finds no next file.
     */
    private var isPlaying = false

    //播放失败
    private fun onDownloadFail(isAudition: Boolean = false) {
        // Clears the loading flag and redraws the chosen play view.
        this@AddSoundFragment.isLoadingSound = false
        this@AddSoundFragment.updateAudioView(isAudition)
    }

    //单个音频文件播放
    private fun onSoundClicked(isAudition: Boolean = false) {
        // Plays the sample of the first selected timbre, cached under a hash of its id, name and
        // description. A tap on the file already playing only stops it. A missing file is
        // downloaded from the timbre URL and the method runs again on success, while a failed
        // download does nothing.
        val bean = selectIdSet.values.firstOrNull() as? TimbresApi.SystemTimbre
        val path =
            FileHelper.getAudioDir(getNonNullContext()!!) + HashUtil.hash(
                "${bean?.getId()}${bean?.getName()}${bean?.getDescription()}"
            )

        //播放停止
        AudioPlayer.instance.let {
            if (it.isPlaying()) {
                it.stop()
                if (TextUtils.equals(it.getCurrentPath(), path)) {
                    return
                }
            }
        }

        //判断文件是否存在
        if (!FileHelper.exists(path)) {
            //文件不存在
            //网络获取音频文件数据
            DownloadUtils.downloadFile(
                this, bean?.getUrl(),
                path.toString(), object : DownloadUtils.DownloadCallback {
                    override fun onSuccess(fileName: String?) {
                        this@AddSoundFragment.onSoundClicked(isAudition)
                    }

                    override fun onError(msg: String?) {
                    }
                }
            )
            return
        }

        //文件存在
        if (isAudition) {
            // Shows the wave animation in place of the play icon, starting it only if it is not
            // already running.
            this@AddSoundFragment.ivPlayAudition?.setVisibility(View.INVISIBLE)
            this@AddSoundFragment.lavSoundLottieAudition?.let {
                it.setVisibility(View.VISIBLE)
                it.setAnimation(R.raw.sound_wave)
                val isAnimating = it.isAnimating()
                isAnimating.takeIf { !it }?.let { _ ->
                    it.playAnimation()
                }
            }
            this@AddSoundFragment.tvNameAudition?.setVisibility(View.GONE)
        } else {
            this@AddSoundFragment.ivPlayCollapse?.setVisibility(View.INVISIBLE)
            this@AddSoundFragment.lavSoundLottieCollapse?.let {
                it.setVisibility(View.VISIBLE)
                it.setAnimation(R.raw.sound_wave)
                val isAnimating = it.isAnimating()
                isAnimating.takeIf { !it }?.let { _ ->
                    it.playAnimation()
                }
            }
        }

        //播放音频
        AudioPlayer.instance.play(
            path.toString(),
            PlayStopListener(isAudition, this@AddSoundFragment)
        )
    }


    /**
     * Resets the chosen play view on any state change, completed or not: the animation is hidden
     * and cancelled, the play icon shown, and in audition mode the name shown again.
     */
    private class PlayStopListener(
        private val isAudition: Boolean,
        private val fragment: AddSoundFragment
    ) : AudioPlayer.PlayStateListener {
        override fun onPlayStateChanged(isCompleted: Boolean) {
            if (isAudition) {
                fragment.lavSoundLottieAudition?.let {
                    it.setVisibility(View.GONE)
                    val isAnimating = it.isAnimating()
                    if (isAnimating) {
                        it.cancelAnimation()
                    }
                }
                fragment.ivPlayAudition?.setVisibility(View.VISIBLE)
                fragment.tvNameAudition?.setVisibility(View.VISIBLE)
            } else {
                fragment.lavSoundLottieCollapse?.let {
                    it.setVisibility(View.GONE)
                    val isAnimating = it.isAnimating()
                    if (isAnimating) {
                        it.cancelAnimation()
                    }
                }
                fragment.ivPlayCollapse?.setVisibility(View.VISIBLE)
            }
        }
    }

    //设置音频View宽度
    private fun setAudioViewWH(
        size: Int,
        isAudition: Boolean = false,
    ) {
        // size is in dp, and dpToPx turns it into the pixel width set on the chosen animation
        // view; updateAudioView passes 20 for loading and idle and 28 for playing.
        val pxToDp: Int = size.dpToPx(getNonNullContext()!!)
        if (isAudition) {
            val layoutParams = lavSoundLottieAudition?.getLayoutParams()
            layoutParams?.width = pxToDp
            lavSoundLottieAudition?.setLayoutParams(layoutParams)
        } else {
            val layoutParams = lavSoundLottieCollapse?.getLayoutParams()
            layoutParams?.width = pxToDp
            lavSoundLottieCollapse?.setLayoutParams(layoutParams)
        }
    }

    // 播放完成后按序号继续播放同名续接文件
    private class PlayLoopListener(
        private val index: Int,
        private val filePath: String,
        private val fragment: AddSoundFragment,
        private val isAudition: Boolean
    ) : AudioPlayer.PlayStateListener {
        /**
         * When a file finishes, the next path is this listener's path with index + 1 appended, so
         * base path P at index 0 is followed by P1. If that file is missing the chain ends,
         * isPlaying is cleared and the view redrawn; non-completion changes are ignored.
         */
        override fun onPlayStateChanged(isCompleted: Boolean) {
            //播放完成
            if (isCompleted) {
                val indexNext = index + 1
                val fileNextPath = filePath + indexNext
                if (!FileHelper.exists(fileNextPath)) {
                    //无更多循环文件，播放停止
                    fragment.isPlaying = false
                    //停止动画
                    fragment.updateAudioView(isAudition)
                    return
                }
                //文件存在，播放下一个循环文件
                if (isCompleted) {
                    fragment.startPlay(fileNextPath, indexNext, isAudition)
                }
            }
        }
    }

    /**
     * Each file in the chain gets its own PlayLoopListener carrying its index and path, which is
     * how the next suffix is computed.
     */
    private fun startPlay(
        path: String,
        index: Int,
        isAudition: Boolean = false
    ) {
        AudioPlayer.instance.play(
            path, PlayLoopListener(
                index, path, this@AddSoundFragment, isAudition
            )
        )
    }

    //更新音频View
    internal fun updateAudioView(isAudition: Boolean = false) {
        // Chooses one of three looks for either the audition button or the collapsed bar. Loading
        // shows a 20 dp loading animation, playing restarts a 28 dp wave from progress 0, and idle
        // hides the animation and brings back the play icon. Loading is checked first, so it wins
        // when both flags are true.
        if (this@AddSoundFragment.isLoadingSound) {
            if (isAudition) {
                ivPlayAudition?.setVisibility(View.INVISIBLE)
                setAudioViewWH(20, isAudition = true)
                lavSoundLottieAudition?.let {
                    it.setVisibility(View.VISIBLE)
                    // Cancelling first stops the previous composition before the loading one is
                    // set; playAnimation then runs only if nothing is animating.
                    it.cancelAnimation()
                    it.setAnimation(R.raw.home_voice_loading)
                    val isAnimating = it.isAnimating()
                    isAnimating.takeIf { !it }?.let { _ ->
                        it.playAnimation()
                    }
                }
            } else {
                ivPlayCollapse?.setVisibility(View.INVISIBLE)
                setAudioViewWH(20, isAudition = false)
                lavSoundLottieCollapse?.let {
                    it.setVisibility(View.VISIBLE)
                    it.cancelAnimation()
                    it.setAnimation(R.raw.home_voice_loading)
                    val isAnimating = it.isAnimating()
                    isAnimating.takeIf { !it }?.let { _ ->
                        it.playAnimation()
                    }
                }
            }
        } else if (isPlaying) {
            if (isAudition) {
                ivPlayAudition?.setVisibility(View.INVISIBLE)
                setAudioViewWH(28, isAudition = true)
                lavSoundLottieAudition?.let {
                    it.setVisibility(View.VISIBLE)
                    it.cancelAnimation()
                    it.setAnimation(R.raw.sound_wave)
                    // Resetting progress makes the wave start from its beginning on every play.
                    it.setProgress(0f)
                    val isAnimating = it.isAnimating()
                    isAnimating.takeIf { !it }?.let { _ ->
                        it.playAnimation()
                    }
                }
                tvNameAudition?.setVisibility(View.GONE)
            } else {
                ivPlayCollapse?.setVisibility(View.INVISIBLE)
                setAudioViewWH(28, isAudition = false)
                lavSoundLottieCollapse?.let {
                    it.setVisibility(View.VISIBLE)
                    it.cancelAnimation()
                    it.setAnimation(R.raw.sound_wave)
                    it.setProgress(0f)
                    val isAnimating = it.isAnimating()
                    isAnimating.takeIf { !it }?.let { _ ->
                        it.playAnimation()
                    }
                }
            }
        } else if (isAudition) {
            // The idle audition look also brings back the name label hidden while playing.
            setAudioViewWH(20, isAudition = true)
            lavSoundLottieAudition?.let {
                it.setVisibility(View.GONE)
                val isAnimating = it.isAnimating()
                if (isAnimating) {
                    it.cancelAnimation()
                }
            }
            lavSoundLottieAudition?.setImageResource(R.drawable.role_create_voice_play_icon)
            ivPlayAudition?.setVisibility(View.VISIBLE)
            tvNameAudition?.setVisibility(View.VISIBLE)
        } else {
            setAudioViewWH(20, isAudition = false)
            lavSoundLottieCollapse?.let {
                it.setVisibility(View.GONE)
                val isAnimating = it.isAnimating()
                if (isAnimating) {
                    it.cancelAnimation()
                }
            }
            ivPlayCollapse?.setVisibility(View.VISIBLE)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.add_sound_fragment
    }

    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    /**
     * Reads the arguments, seeds the setting rows from the passed bean, then loads the lists. With
     * no bean it goes straight to getList and the rows keep their initial values.
     */
    override fun initData() {
        // Falls back to "3" for a missing or empty type.
        model = getString(INTENT_KEY_IN_TYPE).orIfEmpty("3") ?: "3"
        id = getString(INTENT_KEY_IN_ID)
        this.mBean = getParcelable(INTENT_KEY_IN_BEAN)
        if (this.mBean == null) {
            getList()
            return
        }
        // Row 0 takes the bean's pitch unless it is empty or "0", and row 1 takes its speed unless
        // it is empty or "1.0". Each block reports exceptions through CrashReport, so loading
        // still reaches getList. If the settings adapter is still null, the safe calls skip both
        // writes.
        try {
            mBean?.getPitch()?.let {
                this.mBean?.getPitch()?.takeIf {
                    it.isNotEmpty()
                }?.let {
                    this.mBean?.getPitch()?.takeIf {
                        it != "0"
                    }?.let {
                        adapterAddSoundRemixingSetList?.set(
                            0,
                            AddSoundRemixingSetBean(
                                type = "0",
                                value = mBean?.getPitch()
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
        try {
            mBean?.getSpeed()?.let {
                mBean?.getSpeed()?.takeIf {
                    it.isNotEmpty()
                }?.let {
                    mBean?.getSpeed()?.takeIf {
                        it != "1.0"
                    }?.let {
                        adapterAddSoundRemixingSetList?.set(
                            1,
                            AddSoundRemixingSetBean(
                                type = "1",
                                value = mBean?.getSpeed()
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }

        getList()
    }

    /**
     * Hides the error hint and reloads the lists.
     */
    private class RetryListener(private val fragment: AddSoundFragment) : StatusLayout.OnRetryListener {
        override fun onRetry(layout: StatusLayout) {
            fragment.hintLayout?.setHintVisible(false)
            fragment.getList()
        }
    }

    /**
     * Wires the clicks and creates the pager and tab adapters that updateViewPagerData fills. It
     * also builds the mix list and the two-row settings list.
     */
    override fun initView() {
        setOnClickListener(
            R.id.tv_btn_confirm, // 完成
            R.id.ivBtnCollapse, // 折叠
            R.id.ivBtnCollapse2, // 折叠
            R.id.ivBtnClose, // 取消
            R.id.llBtnSoundRemixingAudition, // 试听混音
            R.id.vBtnPlayCollapse // 播放
        )

        pagerAdapter = ViewPagerAdapter(this)
        // Page changes come back through onPageSelected, and tab taps through onTabSelected.
        viewPager?.addOnPageChangeListener(this)

        tabAdapter = MessageMapper(getNonNullContext()!!, 1, false)
        tabAdapter?.setOnTabListener(this)

        // Only user slides are recorded: the weight is progress + 1 keyed by the seek bar's tag,
        // so progress 0 stores 1 and progress 99 stores 100. setRemixingView looks entries up by
        // the timbre id as a string, so an entry applies only when the tag text equals that id.
        adapterAddSoundRemixingList =
            TimbreAdapter(getAttachActivity()!!, this, { seekBar, progress, isSlide ->
                if (isSlide) {
                    val tag = seekBar?.getTag()?.toString()
                    weightSeekBarSet.put(tag, progress + 1)
                }
            }).apply {
                // The close button in each mix row is routed to onChildClick.
                setOnChildClickListener(R.id.ivBtnCloseItem, this@AddSoundFragment)
            }
        rvSoundRemixingList?.setAdapter(adapterAddSoundRemixingList)
        rvSoundRemixingList?.setNestedScrollingEnabled(false)
        rvSoundRemixingList?.setScrollable(false)

        adapterAddSoundRemixingSetList = SoundRemixingSetAdapter(getAttachActivity()!!)
        rvSoundRemixingSetList?.setAdapter(adapterAddSoundRemixingSetList)
        rvSoundRemixingSetList?.setNestedScrollingEnabled(false)
        rvSoundRemixingSetList?.setScrollable(false)
        // Row 0 has type "0" and row 1 has type "1"; preview and confirm read index 0 as volume
        // and the other index as pitch, and initData overwrites these rows by index.
        adapterAddSoundRemixingSetList?.setItems(
            ArrayList<AddSoundRemixingSetBean>().apply {
                add(
                    AddSoundRemixingSetBean(
                        type = "0"
                    )
                )
                add(
                    AddSoundRemixingSetBean(
                        type = "1"
                    )
                )
            }
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onChildClick(recyclerView: RecyclerView?, childView: View?, position: Int) {
        when (childView?.id) {
            // Removes one timbre from the mix: playback stops and both play views reset, the
            // timbre leaves selectIdSet and the visible list page is told to unmark it.
            R.id.ivBtnCloseItem -> {
                //停止播放
                AudioPlayer.instance.stop()
                isPlaying = false
                updateAudioView(isAudition = true)
                updateAudioView(isAudition = false)

                adapterAddSoundRemixingList?.getItem(position)
                    ?.let { it as TimbresApi.SystemTimbre }
                    ?.getId()?.let {
                        selectIdSet.remove(it)
                    }
                (pagerAdapter?.getCurrentFragment() as? AddSoundListFragment)
                    ?.setSelectRemove(
                        (adapterAddSoundRemixingList?.getItem(position)
                                as TimbresApi.SystemTimbre?)?.getId()
                    )

                // The row is removed only after both lookups above have read it by position;
                // removing it first would shift that position onto another row.
                adapterAddSoundRemixingList?.removeAt(position)

                // Sets the selection-changed flag shared through AddSoundListFragment.
                AddSoundListFragment.setSelectChanged(true)

                // After 200 ms the panels are rebuilt for the remaining count: none restores the
                // tip and hides both panels, and one switches to the single-name view. With two or
                // more, removeAt has already dropped the row, so only the collapsed text is
                // refreshed.
                postDelayed({
                    if (selectIdSet.isEmpty()) {
                        adapterAddSoundRemixingList?.clear()
                        tvSoundRemixingTips?.setVisibility(View.VISIBLE)
                        rlSoundRemixing?.setVisibility(View.GONE)
                        llSoundRemixing?.setVisibility(View.GONE)
                        ivBtnCollapse?.setVisibility(View.GONE)
                    } else if (selectIdSet.size == 1) {
                        tvSoundRemixingOneName?.let {
                            val bean = selectIdSet.values.firstOrNull() as? TimbresApi.SystemTimbre
                            tvSoundRemixingOneName?.setText(
                                bean?.getName()
                            )
                        }
                        tvSoundRemixingTips?.setVisibility(View.GONE)
                        rlSoundRemixing?.setVisibility(View.GONE)
                        rvSoundRemixingList?.setVisibility(View.GONE)
                        flSoundRemixingOne?.setVisibility(View.VISIBLE)
                        llSoundRemixing?.setVisibility(View.VISIBLE)
                        ivBtnCollapse?.setVisibility(View.GONE)
                    }

                    //设置折叠View播放内容
                    (selectIdSet.size >= 1).takeIf { it }?.let {
                        tvNameCollapse?.setText(
                            getString(
                                R.string.sound_select_three_string, selectIdSet.size
                            )
                        )
                        // Joins the selected names with "丨" in map iteration order, so A and B
                        // give "A丨B"; a single selection gives just its name.
                        tvContentCollapse?.setText(
                            selectIdSet.entries.let {
                                var content: String? = ""
                                it.forEach { (id, any) ->
                                    val bean = any as? TimbresApi.SystemTimbre
                                    content = if (!content.isNullOrEmpty()) {
                                        content + "丨" + bean?.getName()
                                    } else {
                                        bean?.getName()
                                    }
                                }
                                content
                            }
                        )
                    }
                }, 200L)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Builds the result like the preview: the setting rows give volume and pitch, and a
            // single selection gets weight "100". Otherwise the mix list items supply ids and
            // weights, and timberCreateBeanList carries the timbres themselves next to their
            // weights.
            R.id.tv_btn_confirm -> {
                var volume: String? = "0"
                var pitch: String? = "1.0"
                adapterAddSoundRemixingSetList?.getItems()?.forEachIndexed { index, s ->
                    if (index == 0) {
                        volume = s.value.orIfEmpty("0")
                    } else {
                        pitch = s.value.orIfEmpty("1.0")
                    }
                }

                val timberWeightsBeanList = ArrayList<TimberWeightsBean>()
                val timberCreateBeanList = ArrayList<TimbresApi.SystemTimbre?>()
                if (selectIdSet.size == 1) {
                    val bean = selectIdSet.values.firstOrNull() as? TimbresApi.SystemTimbre
                    timberWeightsBeanList.add(
                        TimberWeightsBean(
                            timbre_id = bean?.getId()?.toString(),
                            voice_id = bean?.getVoiceId(),
                            weight = "100"
                        )
                    )
                    timberCreateBeanList.add(bean)
                } else {
                    adapterAddSoundRemixingList?.getItems()
                        ?.forEach { bean: TimbresApi.SystemTimbre? ->
                            timberWeightsBeanList.add(
                                TimberWeightsBean(
                                    timbre_id = bean?.getId()?.toString(),
                                    voice_id = bean?.getVoiceId(),
                                    weight = bean?.getWeight()?.toString()
                                )
                            )
                            timberCreateBeanList.add(bean)
                        }
                }

                // With no selection addSoundBean is null, and that null is what toSetResult
                // receives; otherwise the bean also carries the current model.
                addSoundBean = selectIdSet.isNotEmpty().takeIf { it }?.let {
                    AddSoundBean(volume, pitch, timberWeightsBeanList, timberCreateBeanList, false, model)
                }

                getAttachActivity()?.toSetResult(addSoundBean)
            }

            // Collapses when the expanded panel is visible and expands otherwise;
            // setRemixingViewCollapse returns Unit, so the elvis branch runs only when the
            // visibility test fails.
            R.id.ivBtnCollapse, R.id.ivBtnCollapse2 -> {
                (rlSoundRemixing?.getVisibility() == View.VISIBLE).takeIf { it }?.let {
                    setRemixingViewCollapse(
                        false
                    )
                } ?: setRemixingViewCollapse(
                    true
                )
            }

            // Stops playback, empties selectIdSet, tells the visible list page to clear its marks
            // and returns the panels to the empty-selection look.
            R.id.ivBtnClose -> {
                //停止播放
                AudioPlayer.instance.stop()

                selectIdSet.clear()
                (pagerAdapter?.getCurrentFragment() as? AddSoundListFragment)?.setSelectClear()

                AddSoundListFragment.setSelectChanged(true)

                tvSoundRemixingTips?.setVisibility(View.VISIBLE)
                rlSoundRemixing?.setVisibility(View.GONE)
                llSoundRemixing?.setVisibility(View.GONE)
                ivBtnCollapse?.setVisibility(View.GONE)
            }

            R.id.llBtnSoundRemixingAudition -> {
                onAudioClicked(isAudition = true)
            }

            R.id.vBtnPlayCollapse -> {
                onAudioClicked()
            }
        }
    }

    /**
     * Stops the shared player and detaches the pager adapter and the listeners registered in
     * initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        AudioPlayer.instance.stop()
        viewPager?.setAdapter(null)
        viewPager?.removeOnPageChangeListener(this)
        tabAdapter?.setOnTabListener(null)
    }

    /**
     * Any page switch stops playback and keeps the tab highlight in step with the pager.
     */
    override fun onPageSelected(position: Int) {
        //停止播放
        AudioPlayer.instance.stop()

        tabAdapter?.setSelectedPosition(position)
    }

    /**
     * Playback stops whenever the fragment pauses.
     */
    override fun onPause() {
        //停止播放
        AudioPlayer.instance.stop()

        super.onPause()
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    /**
     * Tab taps stop playback and move the pager, which then reports the new page through
     * onPageSelected.
     */
    override fun onTabSelected(recyclerView: RecyclerView?, position: Int): Boolean {
        //停止播放
        AudioPlayer.instance.stop()

        this@AddSoundFragment.viewPager?.setCurrentItem(position)
        return true
    }

    /**
     * Runs when the activity delivers the lists, and seeds the selection only when the full list
     * is non-empty. A mixed bean selects each timbre named in its weights and fills the mix list,
     * and an unmixed bean selects its own timbres. With no bean, the timbre matching id is
     * selected. Pages then follow for the all, man and girl lists with type codes "0", "1" and
     * "2".
     */
    private fun updateViewPagerData(
        id: String?,
        bean: AddSoundBean?,
        systemTimbreAll: List<TimbresApi.SystemTimbre>,
        systemTimbreManList: List<TimbresApi.SystemTimbre>,
        systemTimbreGirlList: List<TimbresApi.SystemTimbre>,
    ) {
        if (!systemTimbreAll.isNullOrEmpty()) {
            //所有声音
            if (bean != null) {
                if (bean.isMixed()) {
                    //混合声音
                    val timber = ArrayList<TimbresApi.SystemTimbre?>()
                    val timberWeightsBeanList = ArrayList<TimbresApi.SystemTimbre?>()
                    bean.getTimberWeights()?.forEach { weightsBean ->
                        systemTimbreAll.find {
                            // Weight entries are matched to the loaded list by parsed id, and
                            // entries with no match are dropped. Example: weights for ids 3 and 9,
                            // with only 3 loaded, select just timbre 3 with its stored weight.
                            it.getId() == weightsBean.timbre_id.parseIntOrDefault()
                        }?.let { bean2 ->
                            bean2.setWeight(weightsBean.weight.parseIntOrDefault())
                            // The bean's timbre list is filled from these matches only when it
                            // arrived empty.
                            selectIdSet[bean2.getId()] = bean2
                            //待创建混合音频的总音色列表
                            if (bean.getTimbres().isNullOrEmpty()) {
                                timber.add(bean2)
                            }
                            //混音列表
                            timberWeightsBeanList.add(bean2)
                        }
                    }
                    bean.setTimbres(timber)
                    adapterAddSoundRemixingList?.setItems(timberWeightsBeanList)
                } else {
                    bean.getTimbres()?.forEachIndexed { index, it ->
                        it?.let { selectIdSet[it.getId()] = it }
                    }
                }
            } else if (!id.isNullOrEmpty()) {
                systemTimbreAll.forEachIndexed { index, timbre ->
                    if (id == timbre.getId().toString()) {
                        selectIdSet[timbre.getId()] = timbre
                    }
                }
            }

            // The as? cast hands the page null when the list is not an ArrayList.
            pagerAdapter?.addFragment(
                AddSoundListFragment.newInstance(
                    "0",
                    systemTimbreAll as? ArrayList<TimbresApi.SystemTimbre>
                ), getString(R.string.sound_all)
            )
            tabAdapter?.add(getString(R.string.sound_all))
        }

        if (!systemTimbreManList.isNullOrEmpty()) {
            //男声
            pagerAdapter?.addFragment(
                AddSoundListFragment.newInstance(
                    "1",
                    systemTimbreManList as? ArrayList<TimbresApi.SystemTimbre>
                ), getString(R.string.sound_man)
            )
            tabAdapter?.add(getString(R.string.sound_man_gander))
        }

        if (!systemTimbreGirlList.isNullOrEmpty()) {
            //女声
            pagerAdapter?.addFragment(
                AddSoundListFragment.newInstance(
                    "2",
                    systemTimbreGirlList as? ArrayList<TimbresApi.SystemTimbre>
                ), getString(R.string.sound_women)
            )
            tabAdapter?.add(getString(R.string.sound_women_gander))
        }

        // Adapters are attached only after all pages are added, then the status layout is switched
        // to complete.
        viewPager?.setAdapter(pagerAdapter)
        tabView?.setAdapter(tabAdapter)
        showComplete()
    }

    /**
     * Rebuilds the selection panels from selectIdSet, keeping whichever of the expanded panel or
     * collapsed bar is open. Empty clears the mix list and shows the tip, and one timbre shows its
     * name alone. Two or more rebuild the mix list with any slider weights from weightSeekBarSet
     * applied.
     */
    @SuppressLint("SetTextI18n")
    fun setRemixingView() {
        if (selectIdSet.isEmpty()) {
            adapterAddSoundRemixingList?.clear()
            tvSoundRemixingTips?.setVisibility(View.VISIBLE)
            rlSoundRemixing?.setVisibility(View.GONE)
            llSoundRemixing?.setVisibility(View.GONE)
            ivBtnCollapse?.setVisibility(View.GONE)
        } else if (selectIdSet.size == 1) {
            tvSoundRemixingOneName?.let {
                val bean = selectIdSet.values.firstOrNull() as? TimbresApi.SystemTimbre
                tvSoundRemixingOneName?.setText(bean?.getName())
            }

            // If the expanded panel is open, only its inner view swaps to the single name;
            // otherwise the collapsed bar shows with no collapse button, which appears only for
            // two or more timbres.
            if (rlSoundRemixing?.getVisibility() == View.VISIBLE) {
                rvSoundRemixingList?.setVisibility(View.GONE)
                flSoundRemixingOne?.setVisibility(View.VISIBLE)
            } else {
                tvSoundRemixingTips?.setVisibility(View.GONE)
                rlSoundRemixing?.setVisibility(View.GONE)
                rvSoundRemixingList?.setVisibility(View.GONE)
                flSoundRemixingOne?.setVisibility(View.VISIBLE)
                llSoundRemixing?.setVisibility(View.VISIBLE)
                ivBtnCollapse?.setVisibility(View.GONE)
            }
        } else {
            val timberCreateBeanList = ArrayList<TimbresApi.SystemTimbre?>()
            selectIdSet.entries.forEach { (id, any) ->
                val bean: TimbresApi.SystemTimbre? = any as? TimbresApi.SystemTimbre
                // A stored slider weight overrides the timbre's weight, so a slide to progress 59
                // lists the timbre with weight 60; timbres never slid keep the weight they already
                // have.
                if (weightSeekBarSet[bean?.getId()?.toString()] != null && bean != null) {
                    bean.setWeight(weightSeekBarSet[bean.getId().toString()] ?: 0)
                }
                timberCreateBeanList.add(bean)
            }

            // The mix list follows map iteration order, not the order of selection.
            adapterAddSoundRemixingList?.setItems(timberCreateBeanList)

            //Remixing
            if (rlSoundRemixing?.getVisibility() == View.VISIBLE) {
                flSoundRemixingOne?.setVisibility(View.GONE)
                rvSoundRemixingList?.setVisibility(View.VISIBLE)
            } else {
                tvSoundRemixingTips?.setVisibility(View.GONE)
                rlSoundRemixing?.setVisibility(View.GONE)
                flSoundRemixingOne?.setVisibility(View.GONE)
                rvSoundRemixingList?.setVisibility(View.VISIBLE)
                llSoundRemixing?.setVisibility(View.VISIBLE)
                ivBtnCollapse?.setVisibility(View.VISIBLE)
            }
        }

        //设置折叠View播放内容
        (selectIdSet.size >= 1).takeIf { it }?.let {
            // The selection count fills the format string, so three selected timbres give it 3.
            tvNameCollapse?.setText(
                getString(R.string.sound_select_three_string, selectIdSet.size)
            )
            tvContentCollapse?.setText(
                selectIdSet.entries.let {
                    var content: String? = ""
                    it.forEach { (id, any) ->
                        val bean = any as? TimbresApi.SystemTimbre
                        content = if (!content.isNullOrEmpty()) {
                            content + "丨" + bean?.getName()
                        } else {
                            bean?.getName()
                        }
                    }
                    content
                }
            )
        }
    }

    /**
     * isExpand true shows the expanded panel and hides the collapsed bar and tip; false does the
     * reverse and shows the collapse button only for two or more timbres. With an empty selection
     * nothing changes.
     */
    fun setRemixingViewCollapse(isExpand: Boolean) {
        if (selectIdSet.isEmpty()) {
            return
        }

        if (isExpand) {
            rlSoundRemixing?.setVisibility(View.VISIBLE)
            llSoundRemixing?.setVisibility(View.GONE)
            tvSoundRemixingTips?.setVisibility(View.GONE)
            ivBtnCollapse?.setVisibility(View.GONE)
        } else {
            rlSoundRemixing?.setVisibility(View.GONE)
            tvSoundRemixingTips?.setVisibility(View.GONE)
            llSoundRemixing?.setVisibility(View.VISIBLE)
            if (selectIdSet.size > 1) {
                ivBtnCollapse?.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Slider weights keyed by seek bar tag. Entries are only ever added, so a weight set for a
     * timbre applies again if that timbre is selected later.
     */
    private val weightSeekBarSet = HashMap<String?, Int>()
}
