/*
 * Shows one featured chat character on the home page: background image or looping cached video,
 * opening remark with a synthesized voice clip, introduction, author, counters, and entry points
 * to the chat, details and author pages. All inputs arrive as string arguments written by
 * newInstance and read back through getters using the same keys, while two state observers can
 * replace the chat-model and memory-permission values that toChat forwards. Tapping the audio
 * button either plays a cached clip or requests speech synthesis, downloads the returned file and
 * re-enters the same click handler to play it, with isLoadingSound and isPlaying choosing the
 * Lottie icon in updateAudioView. The background is chosen in a coroutine between a locally stored
 * path and the remote URL, and a local background keeps the video player hidden. The shared
 * AudioPlayer stops on pause, and video resumes on activity or fragment resume only when the
 * player is visible, unpaused and not released.
 */
package com.peldavex.ai.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import audio.AudioPlayer
import com.airbnb.lottie.LottieAnimationView
import app.resource.R
import com.peldavex.ai.app.AppFragment
import com.peldavex.ai.chat.ChatActivity
import com.peldavex.ai.db.DbHelper
import com.peldavex.ai.extendedfunction.fadeIn
import com.peldavex.ai.extendedfunction.fadeOut
import com.peldavex.ai.extendedfunction.gradientQuotes
import com.peldavex.ai.extendedfunction.orIfEmpty
import com.peldavex.ai.http.api.AiSpeechSynthesisApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.state.flow.CollectMode
import com.peldavex.ai.state.flow.observe
import com.peldavex.ai.ui.activity.AiDetailsActivity
import com.peldavex.ai.ui.activity.AuthorPersonalDataActivity
import com.peldavex.ai.ui.activity.HomeActivity
import com.peldavex.ai.ui.dialogfragment.TextDetailsDialogFragment
import com.peldavex.ai.util.DownloadUtils
import com.peldavex.ai.util.HashUtil
import com.peldavex.ai.util.audio.streaming.PlaybackIconController
import com.peldavex.ai.util.audio.streaming.PlaybackState
import com.peldavex.ai.widget.CollapsibleTextView
import com.peldavex.ai.widget.PlayerView
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.hjq.shape.drawable.ShapeGradientOrientation
import com.hjq.shape.layout.ShapeFrameLayout
import com.hjq.shape.layout.ShapeLinearLayout
import app.glide.ImageLoader
import kotlinx.coroutines.launch
import manager.AppManager
import app.settings.SaveDataHelper
import app.state.UiStateHolder
import app.storage.FileHelper

/**
 * description：首页精选列表Fragment
 */
class HomeFeaturedListFragment : AppFragment<HomeActivity>() {

    companion object {

        /**
         * Every argument is stored as a string, including counts, flags and durations, so callers
         * pass preformatted values; a null argument is stored as null and only the getters that
         * add an orIfEmpty fallback give it a default.
         */
        fun newInstance(
            id: String?,  //会话Id
            name: String?,  //角色名称
            openRemark: String?, // 开场白
            openRemarkDuration: String?, // 开场白音频时长
            openRemarkReadContent: String?, // 网络音频播放文本
            introduction: String?,  // 介绍
            nameAuthor: String?,  //作者名称
            numMessage: String?,  //消息量
            numFriend: String?, //聊天过的人数
            imageBg: String?, //背景图片
            headImage: String?,  //头像图片
            isFollow: String?, //关注状态
            memoryPermBought: String?, //开通记忆状态
            memoryPermStatus: String?, //记忆状态
            chatModelName: String?,  //聊天模型名称
            chatModelShortName: String?,  //聊天模型短名称
            timbreId: String?,   //音色Id
            mixTimbreId: String?,   //合成音色Id
            createUser: String?,  // 作者Id
            videoUrl: String?,  // 视频Url
            memoryNum: String?, // 记忆量
            memoryNumLimit: String?, // 记忆量限制
        ): HomeFeaturedListFragment {
            val fragment = HomeFeaturedListFragment()
            val bundle = Bundle()
            bundle.putString(INTENT_KEY_IN_ID, id)
            bundle.putString(INTENT_KEY_IN_NAME, name)
            bundle.putString(INTENT_KEY_IN_OPEN_REMARK, openRemark)
            bundle.putString(INTENT_KEY_IN_OPEN_REMARK_DURATION, openRemarkDuration)
            bundle.putString(INTENT_KEY_IN_OPEN_REMARK_READ_CONTENT, openRemarkReadContent)
            bundle.putString(INTENT_KEY_IN_INTRODUCTION, introduction)
            bundle.putString(INTENT_KEY_IN_NAME_AUTHOR, nameAuthor)
            bundle.putString(INTENT_KEY_IN_NUM_MESSAGE, numMessage)
            bundle.putString(INTENT_KEY_IN_NUM_FRIENDS, numFriend)
            bundle.putString(INTENT_KEY_IN_IMAGE_BG, imageBg)
            bundle.putString(INTENT_KEY_IN_IMAGE_HEAD, headImage)
            bundle.putString(INTENT_KEY_IN_IS_FOLLOW, isFollow)
            bundle.putString(INTENT_KEY_IN_MEMORY_PERM_BOUGHT, memoryPermBought)
            bundle.putString(INTENT_KEY_IN_MEMORY_PERM_STATUS, memoryPermStatus)
            bundle.putString(INTENT_KEY_IN_CHAT_MODEL_NAME, chatModelName)
            bundle.putString(INTENT_KEY_IN_CHAT_MODEL_SHORT_NAME, chatModelShortName)
            bundle.putString(INTENT_KEY_IN_TIMBRE_ID, timbreId)
            bundle.putString(INTENT_KEY_IN_MIX_TIMBRE_ID, mixTimbreId)
            bundle.putString(INTENT_KEY_IN_CREATE_USER, createUser)
            bundle.putString(INTENT_KEY_IN_VIDEO_URL, videoUrl)
            bundle.putString(INTENT_KEY_IN_MEMORY_NUM, memoryNum)
            bundle.putString(INTENT_KEY_IN_MEMORY_NUM_LIMIT, memoryNumLimit)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Bundle keys shared by newInstance and the argument getters below; renaming one side
         * alone makes the matching getter read the wrong entry.
         */
        private const val INTENT_KEY_IN_CREATE_USER: String = "create_user"
        private const val INTENT_KEY_IN_ID: String = "chat_id"
        private const val INTENT_KEY_IN_NAME: String = "nickname"
        private const val INTENT_KEY_IN_OPEN_REMARK: String = "openRemark"
        private const val INTENT_KEY_IN_OPEN_REMARK_DURATION: String = "openRemarkDuration"
        private const val INTENT_KEY_IN_OPEN_REMARK_READ_CONTENT: String = "openRemarkReadContent"
        private const val INTENT_KEY_IN_INTRODUCTION: String = "introduction"
        private const val INTENT_KEY_IN_NAME_AUTHOR: String = "authorName"
        private const val INTENT_KEY_IN_NUM_MESSAGE: String = "message_num"
        private const val INTENT_KEY_IN_NUM_FRIENDS: String = "friends_num"
        private const val INTENT_KEY_IN_IMAGE_BG: String = "image_bg"
        private const val INTENT_KEY_IN_IMAGE_HEAD: String = "image_head"
        private const val INTENT_KEY_IN_IS_FOLLOW: String = "is_follow"
        private const val INTENT_KEY_IN_MEMORY_PERM_BOUGHT: String = "memory_perm_bought"
        private const val INTENT_KEY_IN_MEMORY_PERM_STATUS: String = "memory_perm_status"
        private const val INTENT_KEY_IN_CHAT_MODEL_NAME: String = "chat_model_name"
        private const val INTENT_KEY_IN_CHAT_MODEL_SHORT_NAME: String = "chat_model_short_name"
        private const val INTENT_KEY_IN_TIMBRE_ID: String = "timbre_id"
        private const val INTENT_KEY_IN_MIX_TIMBRE_ID: String = "mix_timbre_id"
        private const val INTENT_KEY_IN_VIDEO_URL: String = "video_url"
        private const val INTENT_KEY_IN_MEMORY_NUM: String = "memory_num"
        private const val INTENT_KEY_IN_MEMORY_NUM_LIMIT: String = "memory_num_limit"
    }

    /**
     * Views are found lazily on first access and lazy keeps that first result, so each must first
     * be touched after the layout exists; all are nullable and every use goes through ?. so a
     * missing id does nothing.
     */
    private val ivChatBg: AppCompatImageView? by lazy {
        findViewById(R.id.ivChatBg)
    }

    private val sflLayoutInputBottom: ShapeFrameLayout? by lazy {
        findViewById(R.id.sflLayoutInputBottom)
    }

    private val tvOpenRemark: TextView? by lazy {
        findViewById(R.id.tvOpenRemark)
    }

    private val ctvIntroduction: CollapsibleTextView? by lazy {
        findViewById(R.id.ctvIntroduction)
    }

    private val ivBtnExpand: ImageView? by lazy {
        findViewById(R.id.ivBtnExpand)
    }

    /** 展开内简介 */
    private val ivBtnExpandIntroduction: ImageView? by lazy {
        findViewById(R.id.ivBtnExpandIntroduction)
    }

    private val tvOpenRemarkDuration: TextView? by lazy {
        findViewById(R.id.tvOpenRemarkDuration)
    }

    private val lavAudioView: LottieAnimationView? by lazy {
        findViewById(R.id.lavAudioView)
    }

    private val llBtnAudio: ShapeLinearLayout? by lazy {
        findViewById(R.id.llBtnAudio)
    }

    private val tvName: TextView? by lazy {
        findViewById(R.id.tvName)
    }

    private val tvAuthorName: TextView? by lazy {
        findViewById(R.id.tvAuthorName)
    }

    private val tvNumMessage: TextView? by lazy {
        findViewById(R.id.tvNumMessage)
    }

    private val tvNumHot: TextView? by lazy {
        findViewById(R.id.tvNumHot)
    }

    private val tvInput: TextView? by lazy {
        findViewById(R.id.tvInput)
    }

    private val playerView: PlayerView? by lazy {
        findViewById(R.id.playerView)
    }

    /**
     * The four field and getter pairs below hold values pushed by addCommonObserver and combine
     * them with the original arguments through orIfEmpty; toChat reads only these getters, so
     * updates received while this page is alive reach the chat screen.
     */
    private var chatModelName: String? = null
    private fun getChatModelName(): String? =
        chatModelName orIfEmpty getString(INTENT_KEY_IN_CHAT_MODEL_NAME)

    private var chatModelShortName: String? = null
    private fun getChatModelShortName(): String? =
        chatModelShortName orIfEmpty getString(INTENT_KEY_IN_CHAT_MODEL_SHORT_NAME)

    private var memoryPermBought: String? = null
    private fun getMemoryPermBought(): String? =
        memoryPermBought orIfEmpty getString(INTENT_KEY_IN_MEMORY_PERM_BOUGHT)

    private var memoryPermStatus: String? = null
    private fun getMemoryPermStatus(): String? =
        memoryPermStatus orIfEmpty getString(INTENT_KEY_IN_MEMORY_PERM_STATUS)

    /**
     * Argument getters read the Bundle on every access rather than caching; duration, message
     * count and friend count use "0" as their orIfEmpty fallback for the labels set in initData.
     */
    private val conversationId
        get() = getString(INTENT_KEY_IN_ID)
    private val openRemark
        get() = getString(INTENT_KEY_IN_OPEN_REMARK)
    private val openRemarkDuration
        get() = getString(INTENT_KEY_IN_OPEN_REMARK_DURATION) orIfEmpty "0"
    private val openRemarkReadContent
        get() = getString(INTENT_KEY_IN_OPEN_REMARK_READ_CONTENT)
    private val introduction
        get() = getString(INTENT_KEY_IN_INTRODUCTION)
    private val nameAuthor
        get() = getString(INTENT_KEY_IN_NAME_AUTHOR)
    private val numMessage
        get() = getString(INTENT_KEY_IN_NUM_MESSAGE) orIfEmpty "0"
    private val numFriend
        get() = getString(INTENT_KEY_IN_NUM_FRIENDS) orIfEmpty "0"
    private val name
        get() = getString(INTENT_KEY_IN_NAME)
    private val imageBg
        get() = getString(INTENT_KEY_IN_IMAGE_BG)
    private val headImage
        get() = getString(INTENT_KEY_IN_IMAGE_HEAD)
    private val timbreId
        get() = getString(INTENT_KEY_IN_TIMBRE_ID)
    private val mixTimbreId
        get() = getString(INTENT_KEY_IN_MIX_TIMBRE_ID)
    private val createUser
        get() = getString(INTENT_KEY_IN_CREATE_USER)
    private val videoUrl
        get() = getString(INTENT_KEY_IN_VIDEO_URL)
    private val memoryNum
        get() = getString(INTENT_KEY_IN_MEMORY_NUM)
    private val memoryNumLimit
        get() = getString(INTENT_KEY_IN_MEMORY_NUM_LIMIT)

    /**
     * Written only through updatePlaybackState; the controller is created in initData once
     * lavAudioView is available.
     */
    private var playbackState: PlaybackState = PlaybackState.COMPLETED
    private var lottieController: PlaybackIconController? = null
    /**
     * isPlaying stays true from starting a cached clip until its last chained part ends, and
     * isLoadingSound stays true while synthesis and download are pending and makes onAudioClicked
     * return early.
     */
    private var isPlaying: Boolean = false
    private var isLoadingSound: Boolean = false
    /**
     * True only when the background came from the locally stored path; set in setChatBgImageView
     * and read by the video start callback to keep the player hidden.
     */
    private var isLocalBg: Boolean = false

    /**
     * Created per fragment; addCommonObserver subscribes to its tripleB and tripleC streams.
     */
    private var commonViewModel: UiStateHolder = UiStateHolder()

    /**
     * Each emission is a triple whose first item is a conversation id; only emissions matching
     * this fragment's conversationId are copied into the override fields, and all others are
     * ignored.
     */
    private fun addCommonObserver() {
        commonViewModel.tripleB.observe(
            this,
            CollectMode.DISTINCT,
            sticky = false
        ) { (id, modelName, modelShortName) ->
            if (id == conversationId) {
                chatModelName = modelName
                chatModelShortName = modelShortName
            }
        }
        commonViewModel.tripleC.observe(
            this,
            CollectMode.DISTINCT,
            sticky = false
        ) { (id, permBought, permStatus) ->
            if (id == conversationId) {
                memoryPermBought = permBought
                memoryPermStatus = permStatus
            }
        }
    }

    /**
     * Asks the speech synthesis API to voice msg with mixTimbreId, then downloads the returned URL
     * to path. Every failure branch, whether HTTP error, unsuccessful result, empty URL or
     * download error, ends in onDownloadFail so the loading icon is cleared.
     */
    private fun getAudioFileUrl(msg: String, path: String) {
        val api = AiSpeechSynthesisApi()
        api.text = msg
        api.voiceId = mixTimbreId
        api.format = "1"
        EasyHttp.post(this)
            .api(api)
            .request(object : HttpCallbackProxy<HttpData<AiSpeechSynthesisApi.Bean?>>(this) {

                override fun onHttpFail(throwable: Throwable) {
                    super.onHttpFail(throwable)
                    onDownloadFail()
                }

                override fun onHttpStart(api: IRequestApi) {

                }

                override fun onHttpEnd(api: IRequestApi) {

                }

                override fun onHttpSuccess(result: HttpData<AiSpeechSynthesisApi.Bean?>) {
                    if (result.isSuccess) {
                        if (result.data?.url?.isNotEmpty() == true) {
                            // The downloaded file is played by calling onAudioClicked again, which
                            // now finds the file at path and takes the play branch.
                            DownloadUtils.downloadFile(this@HomeFeaturedListFragment,
                                result.data?.url, path, object : DownloadUtils.DownloadCallback {
                                    override fun onStart() {
                                        super.onStart()
                                    }

                                    override fun onSuccess(exactUrl: String?) {
                                        // Cleared before re-entering onAudioClicked, whose first
                                        // line returns while isLoadingSound is true.
                                        isLoadingSound = false
                                        // A success callback without a file at path is treated as
                                        // corruption: a toast is shown and the icon returns to
                                        // idle without playing.
                                        if (FileHelper.exists(path)) {
                                            onAudioClicked()
                                        } else {
                                            toast(getString(R.string.toast_file_corruption))
                                            updateAudioView()
                                        }
                                    }

                                    override fun onError(message: String?) {
                                        toastWait(message)
                                        isLoadingSound = false
                                        onDownloadFail()
                                    }

                                    override fun onFinish() {
                                        super.onFinish()
                                    }
                                })
                        } else {
                            // A successful response without a URL shows the server message, or a
                            // generic text when that message is null.
                            toastWait(result.message ?: getString(R.string.toast_null))
                            onDownloadFail()
                        }
                    } else {
                        toastWait(result.message ?: getString(R.string.toast_failure))
                        onDownloadFail()
                    }
                }
            })
    }

    /**
     * Configures the background video: it loops by seeking to 0 on every end, hides itself and
     * fades the image back in on error, and has its back, progress and lock controls disabled.
     */
    private fun initPlayerView() {
        playerView?.bindLifecycle(this)
        playerView?.setListener(object : PlayerView.PlayerListener {
            override fun onClickBack(player: PlayerView) {
                super.onClickBack(player)
            }

            override fun onClickLock(player: PlayerView) {
                super.onClickLock(player)
            }

            override fun onClickPlay(player: PlayerView) {
                super.onClickPlay(player)
            }

            override fun onPlayEnd(player: PlayerView) {
                super.onPlayEnd(player)
                playerView?.seekTo(0)
                playerView?.play()
            }

            // On a playback error the player is hidden and the background image is faded in.
            override fun onPlayError(player: PlayerView) {
                super.onPlayError(player)
                playerView?.visibility = View.GONE
                ivChatBg?.fadeIn()
            }

            override fun onPlayProgress(player: PlayerView) {
                super.onPlayProgress(player)
            }

            override fun onPlayStart(player: PlayerView) {
                super.onPlayStart(player)
                // With a local background the player stays hidden even after playback starts, so
                // the chosen image remains visible.
                if (!isLocalBg) {
                    playerView?.visibility = View.VISIBLE
                    // Fades the background image out 400 ms after playback starts.
                    postDelayed({
                        ivChatBg?.fadeOut()
                    }, 400)
                }
            }
        })
        playerView?.setBackEnabled(false)
        playerView?.setProgressEnabled(false)
        playerView?.setLockEnabled(false)
    }

    /**
     * Works as a toggle for the opening-remark clip. Example: while this page's clip plays, a tap
     * stops the player and, because the current path contains this path, returns without
     * restarting; if a different clip was playing, it is stopped and this clip is played or
     * fetched.
     */
    private fun onAudioClicked() {
        if (isLoadingSound) return
        context?.let {
            // The cache file name hashes a fixed prefix, the text to read, the author name, the
            // conversation id and both timbre ids, so changing any of them selects a different
            // file; a null value is concatenated as the text "null" rather than skipped.
            val path = FileHelper.getAudioDir(it) + HashUtil.hash(
                "普通$openRemarkReadContent"
                        + nameAuthor
                        + conversationId
                        + mixTimbreId
                        + timbreId
            )
            AudioPlayer.instance.let { audioPlayer ->
                if (audioPlayer.isPlaying || isPlaying) {
                    audioPlayer.stop()
                    if (audioPlayer.getCurrentPath() != null) {
                        if (audioPlayer.getCurrentPath()?.contains(path) == true) {
                            return
                        }
                    }
                }
            }
            // A cached clip plays from part index 0, which is the path itself; otherwise
            // isLoadingSound is set before the request so further taps return early until it
            // finishes.
            if (FileHelper.exists(path)) {
                isPlaying = true
                updateAudioView()
                startPlay(path, 0, path)
            } else {
                isLoadingSound = true
                updateAudioView()
                getAudioFileUrl(openRemarkReadContent ?: "", path)
            }
        }
    }

    /**
     * Shared reset for every synthesis or download failure: clears the loading flag and redraws
     * the icon.
     */
    private fun onDownloadFail() {
        isLoadingSound = false
        updateAudioView()
    }


    /**
     * The local background lookup is a suspend database call, so the choice runs in
     * lifecycleScope. The stored path is used only if it is non-empty, the file exists and
     * READ_MEDIA_IMAGES is granted; otherwise the remote imageBg URL is loaded.
     */
    private fun setChatBgImageView() {
        // 设置图片路径
        lifecycleScope.launch {
            val path = getImageBgLocal()
            val actualPath = if (!path.isNullOrEmpty() && FileHelper.exists(path)
                && XXPermissions.isGranted(AppManager.getInstance().getContext(), Permission.READ_MEDIA_IMAGES)
            ) {
                path
            } else {
                imageBg
            }
            ImageLoader.loadWithPaletteFadeDirect(context, ivChatBg, actualPath, {})
            // Example: a stored path whose file exists but without the permission falls back to
            // imageBg, so actualPath differs from path and isLocalBg becomes false.
            isLocalBg = !path.isNullOrEmpty() && actualPath == path
            getNonNullContext()?.let {
                val color = ContextCompat.getColor(
                    it,
                    R.color.common_primary_color
                )
                // Paints the input area with a bottom-to-top linear gradient from the primary
                // color to transparent, with its center set at 0.85.
                sflLayoutInputBottom?.shapeDrawableBuilder
                    ?.setSolidGradientColors(color, color, Color.TRANSPARENT)
                    ?.setSolidGradientOrientation(ShapeGradientOrientation.BOTTOM_TO_TOP)
                    ?.setSolidGradientCenterY(0.85f)
                    ?.setSolidGradientType(GradientDrawable.LINEAR_GRADIENT)
                    ?.intoBackground()
            }
            // Video starts only when a URL exists and no local background was chosen, so the local
            // image is never covered by the video.
            if (videoUrl.isNullOrEmpty() || isLocalBg) {
                playerView?.visibility = View.GONE
            } else {
                startPlayerView()
            }
        }
    }

    /**
     * Plain text is shown first; post then replaces it after layout with the gradientQuotes
     * version, which takes the TextView's measured width as gradientDirection, a width that is 0
     * before layout; 1000 is used when the view reference is null.
     */
    private fun setOpenRemarkView() {
        tvOpenRemark?.text = openRemark
        tvOpenRemark?.post {
            tvOpenRemark?.text = openRemark?.gradientQuotes(
                context = getNonNullContext()!!,
                colorRes = R.color.cr_1a73e8,
                colorRes2 = R.color.white,
                textPaint = tvOpenRemark?.paint,
                gradientDirection = tvOpenRemark?.width ?: 1000
            )
        }
    }

    /**
     * Plays a clip stored as numbered parts. Example with basePath B: B plays at index 0; on
     * completion B1 is checked and played at index 1, then B2, and so on. The chain stops at the
     * first missing part or when the listener reports not completed, and only then is isPlaying
     * cleared and the icon reset.
     */
    private fun startPlay(basePath: String, index: Int, path: String) {
        AudioPlayer.instance.play(
            path,
            object : AudioPlayer.PlayStateListener {
                override fun onPlayStateChanged(completed: Boolean) {
                    val i = index + 1
                    val nextFilePath = "$basePath$i"
                    if (FileHelper.exists(nextFilePath) && completed) {
                        startPlay(basePath, i, nextFilePath)
                    } else {
                        isPlaying = false
                        updateAudioView()
                    }
                }
            }
        )
    }

    /**
     * Plays the video from a cache file named by hashing conversationId and videoUrl. When the
     * file is missing it is downloaded and this method calls itself on success, now taking the
     * play branch; the error callback is empty, so a failed download shows no video from this
     * call.
     */
    private fun startPlayerView() {
        getNonNullContext()?.let {
            val path = FileHelper.getVideoCachePath(it) + HashUtil.hash(
                conversationId + videoUrl
            )
            if (!FileHelper.exists(path)) {
                DownloadUtils.downloadVideo(this, videoUrl, path, it,
                    object : DownloadUtils.DownloadCallback {
                        override fun onStart() {
                            super.onStart()
                        }

                        override fun onSuccess(exactUrl: String?) {
                            startPlayerView()
                        }

                        override fun onError(message: String?) {
                        }

                        override fun onFinish() {
                            super.onFinish()
                        }
                    })
                return
            }
            playerView?.setVideoPath(path)
            playerView?.play()
            playerView?.visibility = View.VISIBLE
        }
    }

    /**
     * Opens the chat screen with this page's arguments; model and memory values go through the
     * override getters so observer updates are included.
     */
    private fun toChat() {
        ChatActivity.startDetailed(
            context = getNonNullContext(),
            id = conversationId,
            nickname = name,
            imageBg = imageBg,
            imageHead = headImage,
            memoryPermBought = getMemoryPermBought(),
            memoryPermStatus = getMemoryPermStatus(),
            chatModelName = getChatModelName(),
            chatModelShortName = getChatModelShortName(),
            videoUrl = videoUrl,
            memoryNum = memoryNum,
            memoryNumLimit = memoryNumLimit
        )
    }

    /**
     * Chooses the icon by priority: loading wins over playing, and the static play icon appears
     * only when both flags are false. Each branch cancels the running animation first so a
     * previous animation does not keep running underneath.
     */
    private fun updateAudioView() {
        if (isLoadingSound) {
            lavAudioView?.cancelAnimation()
            lavAudioView?.setAnimation(R.raw.home_voice_loading)
            lavAudioView?.playAnimation()
        } else if (isPlaying) {
            lavAudioView?.cancelAnimation()
            lavAudioView?.setAnimation(R.raw.home_voice_play)
            // Rewinds the play animation to its start before playing it.
            lavAudioView?.progress = 0f
            lavAudioView?.playAnimation()
        } else {
            // 重置Lottie动画
            lavAudioView?.cancelAnimation()
            lavAudioView?.setImageDrawable(
                context?.resources?.let {
                    ResourcesCompat.getDrawable(
                        it,
                        R.drawable.home_voice_play_icon,
                        null
                    )
                }
            )
        }
    }

    /**
     * 根据状态更新图标
     */
    private fun updatePlaybackState(state: PlaybackState) {
        // Keeps the last state and forwards it to the icon controller; before initData creates the
        // controller only the field changes.
        playbackState = state
        lottieController?.showState(state)
    }

    /**
     * Looks up the background stored locally for this conversation; setChatBgImageView treats a
     * null or empty result as none.
     */
    suspend fun getImageBgLocal(): String? {
        return DbHelper.getChatLocalBg(conversationId ?: "")
    }

    override fun getLayoutId(): Int = R.layout.home_featured_list_fragment

    /**
     * Fills all views from the arguments, starts the background selection and creates the icon
     * controller in the COMPLETED state. The suppression covers the concatenated duration and
     * author labels.
     */
    @SuppressLint("SetTextI18n")
    override fun initData() {
        // 重置收缩状态
        ctvIntroduction?.reset()
        setOpenRemarkView()
        ctvIntroduction?.text = introduction
        // The duration argument is shown as given with the ″ mark appended; for a missing value
        // the getter supplies "0".
        tvOpenRemarkDuration?.text = openRemarkDuration + "″"
        tvName?.text = name
        tvInput?.hint = getString(R.string.fragment_send_news, name)
        tvAuthorName?.text = "@$nameAuthor"
        tvNumMessage?.text = numMessage
        tvNumHot?.text = numFriend
        setChatBgImageView()
        lavAudioView?.let { iconView ->
            lottieController = PlaybackIconController(iconView)
            updatePlaybackState(PlaybackState.COMPLETED)
        }

    }

    /**
     * Registers clicks for every handled id and ties the introduction's expand state to the
     * visibility of ivBtnExpandIntroduction; the state observers and the player listener are
     * attached here.
     */
    override fun initView() {
        setOnClickListener(
            R.id.llBtnAudio,
            R.id.tvName,
            R.id.llBtnAuthor,
            R.id.ivBtnExpand,
            R.id.ivBtnExpandIntroduction,
            R.id.tvOpenRemark,
            R.id.ctvIntroduction,
            R.id.sflLayoutInput
        )
        // 重置收缩状态
        ctvIntroduction?.reset()
        ctvIntroduction?.setCollapsibleListener(object : CollapsibleTextView.CollapsibleListener {
            override fun onExpandChanged(isExpanded: Boolean) {
                // The expand-introduction button is shown only while the text reports expanded,
                // and onClick relies on that visibility for taps on the text itself.
                if (isExpanded) {
                    if (ivBtnExpandIntroduction?.visibility != View.VISIBLE) {
                        ivBtnExpandIntroduction?.visibility = View.VISIBLE
                    }
                } else {
                    if (ivBtnExpandIntroduction?.visibility != View.GONE) {
                        ivBtnExpandIntroduction?.visibility = View.GONE
                    }
                }
            }

        })
        addCommonObserver()
        initPlayerView()
    }

    /**
     * Resumes the video only when a URL exists and the player is unpaused, visible and not
     * released; the background image is made visible first and playback restarts from the current
     * position.
     */
    override fun onActivityResume() {
        super.onActivityResume()
        if (!videoUrl.isNullOrEmpty()) {
            if (playerView?.isPaused == false) {
                if (playerView?.isVisible == true && playerView?.isReleased == false) {
                    ivChatBg?.visibility = View.VISIBLE
                    playerView?.seekTo(playerView?.currentPosition ?: 0)
                    playerView?.play()
                }
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.llBtnAudio -> {
                onAudioClicked()
            }

            R.id.tvName -> {
                AiDetailsActivity.start(context = getNonNullContext(), id = conversationId)
            }

            R.id.llBtnAuthor -> {
                AuthorPersonalDataActivity.start(
                    context = getNonNullContext(),
                    id = createUser
                )
            }

            // ivBtnExpand opens the chat; taps on the opening remark are routed here too through
            // onClick.
            R.id.ivBtnExpand,
                -> {
                toChat()
            }

            R.id.ivBtnExpandIntroduction -> {
                getNonNullContext()?.let {
                    val dialog = TextDetailsDialogFragment.Builder(it)
                        .setContent(introduction)
                        .build()
                    // Showing a dialog after the state is saved would throw, so the tap is ignored
                    // in that case.
                    if (!childFragmentManager.isStateSaved){
                        dialog.show(childFragmentManager, "TextDetailsDialogFragment")
                    }
                }
            }

            R.id.tvOpenRemark -> {
                ivBtnExpand?.let { onClick(it) }
            }

            // A tap on the introduction opens the full-text dialog only while the
            // expand-introduction button is visible.
            R.id.ctvIntroduction -> {
                ivBtnExpandIntroduction?.let {
                    if (it.visibility == View.VISIBLE) {
                        onClick(it)
                    }
                }
            }

            R.id.sflLayoutInput -> {
                toChat()
            }

            else -> {}
        }
    }

    /**
     * The introduction is reset here as well as in initView, initData and onDestroyView, so each
     * newly created view starts from the reset state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 重置收缩状态
        ctvIntroduction?.reset()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ctvIntroduction?.reset()
    }

    /**
     * On the first resume the opening-remark clip plays automatically only if
     * SaveDataHelper.isAutoPlayAndVoice() returns true; later resumes apply the same video-resume
     * rule as onActivityResume.
     */
    override fun onFragmentResume(first: Boolean) {
        super.onFragmentResume(first)
        if (first) {
            if (!SaveDataHelper.isAutoPlayAndVoice()) return
            onAudioClicked()
        } else {
            if (!videoUrl.isNullOrEmpty()) {
                if (playerView?.isPaused == false) {
                    if (playerView?.isVisible == true && playerView?.isReleased == false) {
                        ivChatBg?.visibility = View.VISIBLE
                        playerView?.seekTo(playerView?.currentPosition ?: 0)
                        playerView?.play()
                    }
                }
            }
        }
    }

    /**
     * Stops the shared AudioPlayer so the opening remark does not keep playing after this page is
     * paused.
     */
    override fun onPause() {
        super.onPause()
        AudioPlayer.instance.stop()
    }

}
