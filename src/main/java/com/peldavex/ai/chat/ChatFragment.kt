/*
 * Drives one AI conversation screen: its arguments carry the conversation id, names, images, model
 * and memory values, and user actions become ChatContract intents handed to ChatViewModel.
 * initView builds the view model, adapters, keyboard listener and observers, and initData then
 * uses that view model to send Init and set the model label, so initView has to run first. Results
 * come back on viewModel.events, which are collected only while the fragment is started, and are
 * turned into scrolling, toasts, list updates and dialogs. The background is either a local image,
 * when that file exists and image permission is granted, or the remote image with an optional
 * cached video that repeats. A UiStateHolder relays changes to background, model, memory and
 * restart, and each one is applied only when it names this conversation's id.
 */
package com.peldavex.ai.chat

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import animation.AutoScroller
import animation.MenuAnimator
import audio.AudioPlayer
import app.base.BaseRecyclerAdapter as BaseAdapter
import app.base.BaseDialog
import app.chat.adapter.ChatAdapter
import app.resource.R
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.app.TitleBarFragment
import com.peldavex.ai.common.activity.ImagePreviewActivity
import com.peldavex.ai.db.DbHelper
import com.peldavex.ai.extendedfunction.fadeIn
import com.peldavex.ai.extendedfunction.fadeOut
import com.peldavex.ai.extendedfunction.getContentSize
import com.peldavex.ai.extendedfunction.orIfEmpty
import com.peldavex.ai.http.api.GetChatModelListApi
import com.peldavex.ai.ui.activity.AiDetailsActivity
import com.peldavex.ai.ui.activity.ChatModelSelActivity
import com.peldavex.ai.ui.activity.HomeActivity
import com.peldavex.ai.ui.activity.UserIdentitySettingsActivity
import com.peldavex.ai.ui.dialog.MessageDialogs
import com.peldavex.ai.ui.dialog.RewriteDialogs
import com.peldavex.ai.ui.dialogfragment.ChatMoreRightSlideDialogFragment
import com.peldavex.ai.state.flow.CollectMode
import com.peldavex.ai.state.flow.observe
import com.peldavex.ai.ui.dialogfragment.TextDetailsDialogFragment
import com.peldavex.ai.util.AutoHideBar
import com.peldavex.ai.util.BuyMessageDialogUtils
import com.peldavex.ai.util.ClipboardUtils
import com.peldavex.ai.util.DownloadUtils
import com.peldavex.ai.util.HashUtil
import com.peldavex.ai.widget.PlayerView
import com.peldavex.ai.widget.TouchableRecyclerView
import com.hjq.permissions.XXPermissions
import com.hjq.shape.drawable.ShapeGradientOrientation
import com.hjq.shape.layout.ShapeFrameLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.bugly.crashreport.CrashReport
import eightbitlab.com.blurview.BlurTarget
import eightbitlab.com.blurview.BlurView
import app.chat.event.ChatEvent
import app.storage.FileHelper
import helper.ChatFragmentReviewCounter
import app.settings.ClickFilter
import helper.KeyboardHelper
import app.glide.ImageLoader
import app.adapter.ChatInspirationAdapter
import kotlinx.coroutines.launch
import app.core.ActivityStack
import app.chat.message.ChatMessage
import popup.ChatMessagePopupWindow
import skeleton.SkeletonHelper
import skeleton.SkeletonScreen
import app.state.UiStateHolder

/**
 * Serves as the soft keyboard listener, which changes the blur, the navigation bar and the scroll
 * position when the keyboard opens and closes. It also serves as the listener of the right slide
 * "more" dialog, whose AI info, memory and model clicks go to onAiInfoClick, onMemoryClick and
 * onModelClick below.
 */
class ChatFragment : TitleBarFragment<AppActivity>(), KeyboardHelper.Listener,
    ChatMoreRightSlideDialogFragment.Listener {

    companion object {
        /**
         * Argument keys. createFragment writes each one, and the getters and initData read the
         * value back under the same key.
         */
        private const val INTENT_KEY_IN_CHAT_MODEL_NAME = "chat_model_name"
        private const val INTENT_KEY_IN_CHAT_MODEL_SHORT_NAME = "chat_model_short_name"
        private const val INTENT_KEY_IN_ID = "chat_id"
        private const val INTENT_KEY_IN_IMAGE_BG = "image_bg"
        private const val INTENT_KEY_IN_IMAGE_HEAD = "image_head"
        private const val INTENT_KEY_IN_IS_FROM_CHAT_ACTIVITY = "is_from_chat_activity"
        private const val INTENT_KEY_IN_MEMORY_NUM = "memory_num"
        private const val INTENT_KEY_IN_MEMORY_NUM_LIMIT = "memory_num_limit"
        private const val INTENT_KEY_IN_MEMORY_PERM_BOUGHT = "memory_perm_bought"
        private const val INTENT_KEY_IN_MEMORY_PERM_STATUS = "memory_perm_status"
        private const val INTENT_KEY_IN_NAME = "nickname"
        private const val INTENT_KEY_IN_VIDEO_URL = "video_url"

        /**
         * Same as createFragment with an empty isFromChatActivity, so isFromChatActivity is false
         * and the back button stays hidden.
         */
        fun newInstance(
            conversationId: String?,
            nickname: String?,
            imageUrl: String?,
            headImage: String?,
            status: String?,
            status2: String?,
            status3: String?,
            status4: String?,
            videoUrl: String?,
            status5: String?,
            status6: String?,
        ): ChatFragment {
            return createFragment(
                conversationId,
                nickname,
                imageUrl,
                headImage,
                status,
                status2,
                status3,
                status4,
                videoUrl,
                status5,
                status6,
                ""
            )
        }

        /**
         * Stores every parameter as a string argument. The generic names map like this: status to
         * memory perm bought, status2 to memory perm status, status3 to model name, status4 to
         * model short name, status5 to memory count and status6 to memory limit. Only an
         * isFromChatActivity of exactly "1" shows the back button.
         */
        fun createFragment(
            conversationId: String?,
            nickname: String?,
            imageUrl: String?,
            headImage: String?,
            status: String?,
            status2: String?,
            status3: String?,
            status4: String?,
            videoUrl: String?,
            status5: String?,
            status6: String?,
            isFromChatActivity: String?
        ): ChatFragment {
            val chatFragment = ChatFragment()
            val args = Bundle()
            args.putString(INTENT_KEY_IN_ID, conversationId)
            args.putString(INTENT_KEY_IN_NAME, nickname)
            args.putString(INTENT_KEY_IN_IMAGE_BG, imageUrl)
            args.putString(INTENT_KEY_IN_IMAGE_HEAD, headImage)
            args.putString(INTENT_KEY_IN_MEMORY_PERM_BOUGHT, status)
            args.putString(INTENT_KEY_IN_MEMORY_PERM_STATUS, status2)
            args.putString(INTENT_KEY_IN_CHAT_MODEL_NAME, status3)
            args.putString(INTENT_KEY_IN_CHAT_MODEL_SHORT_NAME, status4)
            args.putString(INTENT_KEY_IN_VIDEO_URL, videoUrl)
            args.putString(INTENT_KEY_IN_MEMORY_NUM, status5)
            args.putString(INTENT_KEY_IN_MEMORY_NUM_LIMIT, status6)
            args.putString(INTENT_KEY_IN_IS_FROM_CHAT_ACTIVITY, isFromChatActivity)
            chatFragment.setArguments(args)
            return chatFragment
        }
    }


    /**
     * initData fills these from the arguments. The common observers and the more dialog can
     * overwrite them later, and showChatMoreRightSlideDialogFragment passes their current values.
     */
    private var memoryPermStatus: String? = null
    private var memoryPermBought: String? = null
    private var chatModelName: String? = null
    private var memoryNumLimit: String? = null
    private var memoryNum: String? = null
    /**
     * Set by setChatBgImageView when it chose the local image. While it is true, onPlayStart keeps
     * the still image, and later background runs stop the video instead of starting it.
     */
    private var isLocalBg: Boolean = false
    /**
     * Built in initView only when the container, label and icon views are all found. Otherwise it
     * stays null and toggleModelLayout does nothing.
     */
    private var modelLayoutAnimator: AutoHideBar? = null
    /**
     * Created on the first long press menu and reused until onDestroyView dismisses and clears it.
     */
    private var chatMessagePopupWindow: ChatMessagePopupWindow? = null
    private var skeletonScreen: SkeletonScreen? = null
    /**
     * Ticked once for each message toSend actually sends. It stays null if initView had no
     * context.
     */
    private var reviewMessageCounter: ChatFragmentReviewCounter? = null

    /**
     * Assigned in initView. initData, setChatModelShortView and every intent handler need it to be
     * assigned first.
     */
    internal lateinit var viewModel: ChatViewModel

    /**
     * Each view is looked up once on first access, and the lazy delegate keeps that result, null
     * included. Every use goes through ?. calls.
     */
    private val blurTarget by lazy<BlurTarget?> { findViewById(R.id.blurTarget) }
    private val ivChatBg by lazy<AppCompatImageView?> { findViewById(R.id.ivChatBg) }
    private val sflLayoutInputBottom by lazy<ShapeFrameLayout?> { findViewById(R.id.sflLayoutInputBottom) }
    private val ivAvatar by lazy<ImageView?> { findViewById(R.id.ivAvatar) }
    private val tvName by lazy<TextView?> { findViewById(R.id.tvName) }
    private val ivBtnBack by lazy<ImageView?> { findViewById(R.id.ivBtnBack) }
    internal val refreshLayout by lazy<SmartRefreshLayout?> { findViewById(R.id.rlRefresh) }
    private val rvChatMessages by lazy<TouchableRecyclerView?> { findViewById(R.id.rvChatMessages) }
    private val blurViewInput by lazy<BlurView?> { findViewById(R.id.blurViewInput) }
    private val edtInput by lazy<EditText?> { findViewById(R.id.edtInput) }
    private val ivBtnInspiration by lazy<ImageView?> { findViewById(R.id.ivBtnInspiration) }
    private val ivBtnSend by lazy<ImageView?> { findViewById(R.id.ivBtnSend) }
    private val flChatMessages by lazy<FrameLayout?> { findViewById(R.id.flChatMessages) }
    internal val rvInspirationList by lazy<RecyclerView?> { findViewById(R.id.rvInspirationList) }
    private val llLayoutInput by lazy<LinearLayout?> { findViewById(R.id.llLayoutInput) }
    private val llModelContainer by lazy<LinearLayout?> { findViewById(R.id.llModelContainer) }
    private val ivModelIcon by lazy<ImageView?> { findViewById(R.id.ivModelIcon) }
    private val tvModelText by lazy<TextView?> { findViewById(R.id.tvModelText) }
    private val playerView by lazy<PlayerView?> { findViewById(R.id.playerView) }
    /**
     * A new holder for each fragment. addCommonObserver watches its flows.
     */
    private val commonViewModel: UiStateHolder = UiStateHolder()

    /**
     * Both adapters are created in setupViews, which initView calls.
     */
    internal lateinit var adapter: ChatAdapter
    internal lateinit var adapterChatInspiration: ChatInspirationAdapter

    override fun getLayoutId(): Int = R.layout.chat_fragment

    /**
     * Inverts whatever the base class returns.
     */
    override fun isStatusBarEnabled(): Boolean = !super.isStatusBarEnabled()

    /**
     * Sends Init, then loads the avatar and title and the background in first-run mode, which also
     * paints the input gradient and may start the video. It then copies the memory and model
     * arguments into fields. The model label goes through setChatModelShortView, which also writes
     * into the view model's current AI info.
     */
    override fun initData() {
        viewModel.handleIntent(ChatContract.ChatIntent.Init)
        
        ImageLoader.loadAvatar(context, ivAvatar, imageHead)
        setChatBgImageView(true)
        val titleBar = getTitleBar()
        titleBar?.setTitle(nickname)
        // The back button is shown only when the argument is "1".
        ivBtnBack?.visibility = if (isFromChatActivity) View.VISIBLE else View.GONE


        memoryPermBought = getString(INTENT_KEY_IN_MEMORY_PERM_BOUGHT)
        memoryPermStatus = getString(INTENT_KEY_IN_MEMORY_PERM_STATUS)
        chatModelName = getString(INTENT_KEY_IN_CHAT_MODEL_NAME)
        memoryNum = getString(INTENT_KEY_IN_MEMORY_NUM)
        memoryNumLimit = getString(INTENT_KEY_IN_MEMORY_NUM_LIMIT)
        val chatModelShortName = getString(INTENT_KEY_IN_CHAT_MODEL_SHORT_NAME)
        // The hint is the fragment_send_news string with the nickname formatted into it.
        edtInput?.hint = getString(R.string.fragment_send_news, nickname)
        setChatModelShortView(chatModelName, chatModelShortName)
    }

    /**
     * Order matters here: the view model must exist before setupViews wires listeners that call
     * it, and before observeViewModel collects its state and events.
     */
    override fun initView() {
        setOnClickListener(
            R.id.ivBtnBack,
            R.id.ivBtnChatMore,
            R.id.ivBtnSend,
            R.id.ivBtnInspiration,
            R.id.llModelContainer,
            R.id.tvModelText
        )
        // 16 or 2 gives 18, which is resize plus hidden state. The same mode is set again when the
        // more dialog is dismissed.
        setKeyboardEnableMode(16, 2)
        // Registers the keyboard listener 500 ms later, and only if the fragment still has an
        // activity at that moment.
        postDelayed({
            attachActivity?.let { KeyboardHelper.attach(it).register(this@ChatFragment) }
        }, 500L)
        llModelContainer?.let { containerView ->
            tvModelText?.let { labelView ->
                ivModelIcon?.let { iconView ->
                    modelLayoutAnimator = AutoHideBar(
                        containerView,
                        labelView,
                        iconView
                    )
                }
            }
        }

        // Initialize MVI architecture
        val database = DbHelper.getDatabase()
        val repository = ChatRepository(database)
        // A missing conversation id becomes an empty string here and in every intent below.
        viewModel = ChatViewModel(this, repository, conversationId ?: "")
        reviewMessageCounter = context?.let { ChatFragmentReviewCounter(it) }

        // Setup RecyclerView and adapters
        setupViews()

        // Observe ViewModel events
        observeViewModel()

        // Add common observer
        addCommonObserver()

        // Called with no distances here, while the keyboard callbacks pass their own values.
        AutoScroller.scroll(rvChatMessages)

        // Initialize PlayerView listeners
        initPlayerView()
    }

    /**
     * Read from the arguments on every access; the value is not cached.
     */
    internal val conversationId: String?
        get() = getString(INTENT_KEY_IN_ID)

    private val nickname: String?
        get() = getString(INTENT_KEY_IN_NAME)

    private val imageBg: String?
        get() = getString(INTENT_KEY_IN_IMAGE_BG)

    private val imageHead: String?
        get() = getString(INTENT_KEY_IN_IMAGE_HEAD)

    private val videoUrl: String?
        get() = getString(INTENT_KEY_IN_VIDEO_URL)

    /**
     * Only the exact string "1" counts, so null or the empty value that newInstance passes gives
     * false.
     */
    private val isFromChatActivity: Boolean
        get() = getString(INTENT_KEY_IN_IS_FROM_CHAT_ACTIVITY) == "1"

    /**
     * Callback form: it launches on lifecycleScope and hands the stored local background path, or
     * null, to callback when the lookup finishes.
     */
    private fun getImageBgLocal(callback: (String?) -> Unit) {
        lifecycleScope.launch {
            val localPath = DbHelper.getChatLocalBg(conversationId ?: "")
            callback(localPath)
        }
    }

    /**
     * Suspending form that setChatBgImageView awaits inside its own coroutine.
     */
    suspend fun getImageBgLocal(): String? {
        return DbHelper.getChatLocalBg(conversationId ?: "")
    }

    /**
     * Binds the player to this fragment's lifecycle and switches between the video and the still
     * image. Repetition is done by hand: setLoop is false, so onPlayEnd seeks to 0 and plays
     * again, and the video restarts until it is stopped.
     */
    private fun initPlayerView() {
        playerView?.bindLifecycle(this)
        playerView?.setListener(object : PlayerView.PlayerListener {
            override fun onPlayStart(view: PlayerView) {
                super.onPlayStart(view)
                // 视频缓存开始，隐藏chat背景图，显示视频View
                if (isLocalBg) return
                playerView?.visibility = View.VISIBLE
                // The image fades out 400 ms after the player is made visible, so the two overlap
                // briefly.
                postDelayed({
                    ivChatBg?.fadeOut()
                }, 400)
            }

            override fun onPlayError(view: PlayerView) {
                super.onPlayError(view)
                // 视频播放错误，隐藏视频View，显示chat背景图
                playerView?.visibility = View.GONE
                ivChatBg?.fadeIn()
            }

            override fun onPlayEnd(view: PlayerView) {
                super.onPlayEnd(view)
                // 视频播放结束，重置为初次播放形态
                playerView?.seekTo(0)
                playerView?.play()
            }
        })

        // 设置播放参数
        playerView?.setAutoPlay(false)
        playerView?.setLoop(false)
        playerView?.setMute(false)
    }

    override fun onLeftClick(view: View) {
        finish()
    }

    override fun onTitleClick(view: View) {
        toRoleDetailsActivity()
    }

    /**
     * A fast repeated click is rejected with a toast, except on the model container, so the model
     * bar can always be toggled.
     */
    override fun onClick(view: View) {
        if (view.id != R.id.llModelContainer && ClickFilter.isFastClick(view)) {
            toast(getString(R.string.toast_error_fast))
            return
        }
        when (view.id) {
            R.id.ivBtnBack -> finish()
            R.id.ivBtnChatMore -> showChatMoreRightSlideDialogFragment()
            R.id.ivBtnSend -> toSend()
            R.id.ivBtnInspiration -> toInspiration()
            R.id.llModelContainer -> toggleModelLayout()
            R.id.tvModelText -> toSelChatModel()
        }
    }

    /**
     * Wires the message list, pull-up loading, the input box and the inspiration list. Each
     * adapter event is routed to exactly one handler below.
     */
    private fun setupViews() {
        adapter = ChatAdapter().apply {
            setEventListener { event: ChatEvent ->
                when (event) {
                    is ChatEvent.Retry -> handleRetryMessageClick(event)
                    is ChatEvent.Tips -> handleTipsClick(event)
                    is ChatEvent.Text -> handleTextClick(event)
                    is ChatEvent.Introduction -> handleIntroductionClick(event)
                    is ChatEvent.Audio -> handleOnAudioClicked(event)
                    is ChatEvent.Image -> handleImageClick(event)
                    is ChatEvent.ContinueChat -> handleContinueChatClick(event)
                    is ChatEvent.ShareForward -> handleShareForward(event)
                    is ChatEvent.ItemPopMenu -> handleShowItemPopMenu(event)
                    is ChatEvent.AudioButtonClick -> handleAudioButtonClick(event)
                    is ChatEvent.StatusClick -> handleStatusClick(event)
                    is ChatEvent.TextEdited -> adapter.notifyItemChanged(event.position)
                }
            }
        }

        rvChatMessages?.let {
            it.adapter = adapter
            val layoutManager = LinearLayoutManager(it.context)
            // stackFromEnd keeps a short list anchored at the bottom, next to the input box. Item
            // animations are turned off.
            layoutManager.stackFromEnd = true
            it.layoutManager = layoutManager
            it.itemAnimator = null
            it.addOnScrollListener(ScrollStateListener())
            // Any touch on the message list hides the keyboard, the inspiration list and the input
            // blur.
            it.setTouchListener(object : TouchableRecyclerView.TouchListener {
                override fun dispatchTouchEvent(ev: MotionEvent) {
                    hideKeyboard(activity?.currentFocus)
                    setShowRvInspirationListView(false)
                    setBlurViewInputView(false)
                }
            })
        }

        // Pull-down refresh is off and only pull-up load-more is used. Load-more asks the view
        // model for older messages, and the FinishRefresh event closes the indicator.
        refreshLayout?.setEnableRefresh(false)
        refreshLayout?.setEnableAutoLoadMore(false)
        refreshLayout?.setEnableLoadMore(true)
        refreshLayout?.setEnableOverScrollDrag(true)
        refreshLayout?.setOnLoadMoreListener {
            viewModel.loadMoreMessages(conversationId ?: "")

        }
        // This listener only closes both indicators.
        refreshLayout?.setOnRefreshListener {
            refreshLayout?.finishRefresh()
            refreshLayout?.finishLoadMore()

        }

        edtInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) {
            }

            // The buttons depend on the trimmed text, so whitespace-only input hides the send
            // button.
            override fun afterTextChanged(s: Editable?) {
                val content = s?.toString()?.trim()
                if (!content.isNullOrEmpty()) {
                    setShowIvBtnMore(false)
                    setShowIvBtnSend(true)
                } else {
                    setShowIvBtnSend(false)
                    setShowIvBtnMore(true)
                }
                // Limits input to 1000 characters. Pasting 1200 characters keeps the first 1000
                // and puts the cursor at the end. setText runs this method again, but the length
                // is then 1000, so the branch is skipped and there is no loop.
                if (s != null && s.length > 1000) {
                    edtInput?.setText(s.subSequence(0, 1000))
                    edtInput?.setSelection(1000)
                }

            }
        })

        // Inspiration rows. Tapping a row sends its text at once, the write button copies the text
        // into the input box, and the details button shows it in a dialog.
        adapterChatInspiration = ChatInspirationAdapter(attachActivity!!)
        adapterChatInspiration.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
                // Null or empty items are ignored. Otherwise the keyboard, the list and the blur
                // are closed before the text is sent.
                if (!(adapterChatInspiration.getItem(position) as CharSequence?).isNullOrEmpty()) {
                    hideKeyboard(activity?.currentFocus)
                    setShowRvInspirationListView(false)
                    setBlurViewInputView(false)
                    viewModel.handleIntent(
                        ChatContract.ChatIntent.SendMessage(
                            conversationId ?: "",
                            adapterChatInspiration.getItem(position) as String? ?: ""
                        )
                    )
                }
            }
        })
        adapterChatInspiration.setOnChildClickListener(
            R.id.ivBtnWrite,
            object : BaseAdapter.OnChildClickListener {
                override fun onChildClick(
                    recyclerView: RecyclerView?,
                    childView: View?,
                    position: Int
                ) {
                    // setText fires the text watcher, so the send button appears when the text is
                    // not blank.
                    edtInput?.let { edtInput ->
                        edtInput.setText(adapterChatInspiration.getItem(position) as CharSequence?)
                    }
                }
            })
        adapterChatInspiration.setOnChildClickListener(
            R.id.ivBtnDetails,
            object : BaseAdapter.OnChildClickListener {
                override fun onChildClick(
                    recyclerView: RecyclerView?,
                    childView: View?,
                    position: Int
                ) {
                    getNonNullContext()?.let { context ->
                        val dialog = TextDetailsDialogFragment.Builder(context).setContent(
                            adapterChatInspiration.getItem(position) as CharSequence?
                        ).build()
                        // Skipped once the state is saved, because showing a DialogFragment
                        // commits a transaction, and a commit is not allowed after that point.
                        if (!childFragmentManager.isStateSaved) {
                            dialog.show(childFragmentManager, "TextDetailsDialogFragment")
                        }
                    }
                }
            })
        rvInspirationList?.adapter = adapterChatInspiration
    }

    /**
     * 设置聊天背景图片
     */
    private fun setChatBgImageView(isFirst: Boolean = false) {
        lifecycleScope.launch {
            val localBg = getImageBgLocal()
            // The local path wins only if it is non-empty, the file exists and READ_MEDIA_IMAGES
            // is granted; otherwise the remote imageBg is used. Example: if the stored path's file
            // was deleted, imageBg is loaded and isLocalBg becomes false.
            val imageUrl =
                if (!localBg.isNullOrEmpty() && FileHelper.exists(localBg) && XXPermissions.isGranted(
                        ActivityStack.getInstance().getApplication(),
                        "android.permission.READ_MEDIA_IMAGES"
                    )
                ) localBg else imageBg
            // Both sides can be null. A missing or empty local path never counts as a local
            // background, so the video branches below still run.
            isLocalBg = !localBg.isNullOrEmpty() && imageUrl == localBg
            ImageLoader.loadWithPaletteFadeDirect(context, ivChatBg, imageUrl) {}
            // The first run also paints the input area with a gradient, from the primary colour at
            // the bottom to transparent at the top, with its centre at 0.85.
            if (isFirst) {
                getNonNullContext()?.let { context: Context ->
                    ContextCompat.getColor(
                        context, R.color.common_primary_color
                    )
                }?.let { primaryColor: Int ->
                    sflLayoutInputBottom?.shapeDrawableBuilder?.setSolidGradientColors(
                        primaryColor, primaryColor, Color.TRANSPARENT
                    )
                        ?.setSolidGradientOrientation(
                            ShapeGradientOrientation.BOTTOM_TO_TOP
                        )?.setSolidGradientCenterY(0.85f)
                        ?.setSolidGradientType(GradientDrawable.LINEAR_GRADIENT
                        )?.intoBackground()
                }
                // First run: the video starts only when there is a video URL and no local image.
                // Otherwise the player is hidden.
                if (!videoUrl.isNullOrEmpty() && !isLocalBg) {
                    startPlayerView()
                } else {
                    playerView?.visibility = View.GONE
                }
            } else {
                // Later runs: a local image stops any playing video and fades the image back in.
                // Without a local image, the video restarts if a URL exists, and the player is
                // hidden if not.
                if (isLocalBg) {
                    if (playerView?.isPlaying == true) playerView?.stop()
                    playerView?.visibility = View.GONE
                    ivChatBg?.fadeIn()
                } else {
                    if (!videoUrl.isNullOrEmpty()) {
                        startPlayerView()
                    } else playerView?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * 设置视频播放View
     */
    private fun startPlayerView() {
        getNonNullContext()?.let { context ->
            val videoPath = FileHelper.getCacheDir(context) + HashUtil.hash(conversationId + videoUrl)
            if (!FileHelper.exists(videoPath)) {
                DownloadUtils.downloadVideo(
                    owner = this,
                    url = videoUrl,
                    dstPath = videoPath,
                    context = context,
                    callback = object : DownloadUtils.DownloadCallback {
                        override fun onSuccess(path: String?) {
                            startPlayerView()
                        }

                        override fun onError(msg: String?) {}
                    })

                return
            }
            playerView?.setVideoPath(videoPath)
            playerView?.play()
            playerView?.visibility = View.VISIBLE
        }
    }

    internal fun setFollowView(num: Int?) {

    }

    /** The free chats with the chat model [message] (its id) are used up: offer another model. */
    internal fun showChatFreeNumIsZeroDialog(message: String?) {
        getNonNullContext()?.let { context ->
            MessageDialogs.MessageDialog(context)
                .setTitle(getString(R.string.chat_free_num_zero))
                .setMessageText(getString(R.string.chat_free_num_zero_content))
                .setCancel(getString(R.string.common_cancel))
                .setConfirmText(getString(R.string.chat_free_num_zero_switch))
                .setListener(object : MessageDialogs.OnMessageClickListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        toSelChatModel()
                    }
                })
                .show()
        }
    }

    /**
     * 设置Input BlurView View
     */
    internal fun setBlurViewInputView(isVisible: Boolean) {
        try {
            if (isVisible) {
                context?.let { context ->
                    blurTarget?.let { blurTarget ->
                        blurViewInput?.setupWith(blurTarget)
                            ?.setOverlayColor(
                                ContextCompat.getColor(context, R.color.black50)
                            )
                            ?.setBlurRadius(25f)
                            ?.setBlurAutoUpdate(true)
                    }
                }
            } else {
                blurTarget?.let { blurViewInput?.setBlurEnabled(false) }
            }
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
    }

    /**
     * 设置模型View
     */
    private fun setChatModelShortView(chatModelName: String?, chatModelShortName: String?) {
        viewModel.getCurrentAiInfo()?.chat_model_name = chatModelName
        viewModel.getCurrentAiInfo()?.chat_model_short_name = chatModelShortName
        this.chatModelName = chatModelName
        tvModelText?.text = chatModelShortName
    }

    /**
     * 设置发送按钮View
     */
    private fun setShowIvBtnSend(isVisible: Boolean) {
        ivBtnSend?.let {        // 自动处理 null 检查
            if (isVisible) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * 设置更多View
     */
    private fun setShowIvBtnMore(isVisible: Boolean) {
    }

    /**
     * Has an effect only when the host is a HomeActivity.
     */
    private fun setShowNavigationView(flag: Boolean) {
        (attachActivity as? HomeActivity)?.setShowNavigationView(flag)

    }

    private fun setShowRvInspirationListView(isVisible: Boolean) {
        rvInspirationList?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Jumps to the last item without animation.
     */
    internal fun scrollToEnd() {
        rvChatMessages?.scrollToPosition(adapter.itemCount - 1)
    }

    /**
     * Passes the current AI info, memory and model values to the dialog. Dismissing it sets the 16
     * or 2 soft input mode again, and a new memory limit reported by the dialog is kept for the
     * next time it opens.
     */
    private fun showChatMoreRightSlideDialogFragment() {
        getNonNullContext()?.let { context ->
            val dialog = ChatMoreRightSlideDialogFragment.Builder(context)
                .setInfo(viewModel.getCurrentAiInfo())
                .setMemoryPermBought(memoryPermBought)
                .setMemoryPermStatus(memoryPermStatus)
                .setChatModelName(chatModelName)
                .setMemoryNum(memoryNum)
                .setMemoryNumLimit(memoryNumLimit)
                .setListener(this@ChatFragment)
                .setOnDismiss { setKeyboardEnableMode(16, 2) }
                .setOnMemoryNumLimit { memoryNumLimit = it }
                .build()
            if (!childFragmentManager.isStateSaved) {
                dialog.show(
                    childFragmentManager, "ChatMoreRightSlideDialogFragment"
                )
            }
        }
    }

    /**
     * When the keyboard opens: blur the input area, hide the navigation bar and the inspiration
     * list, jump to the end, then scroll with AutoScroller.
     */
    override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
        setBlurViewInputView(true)
        setShowNavigationView(false)
        setShowRvInspirationListView(false)
        scrollToEnd()
        AutoScroller.scroll(rvChatMessages, 500f, 600f)
    }

    override fun onSoftKeyboardClosed() {
        setBlurViewInputView(false)
        setShowNavigationView(true)
        // The scroll runs 200 ms after the keyboard closes.
        postDelayed({
            AutoScroller.scroll(
                rvChatMessages, 100f, 200f
            )
        }, 200)
    }

    /**
     * Refused with a toast while a reply is in progress. Blank text is not sent and stays in the
     * box. Otherwise the text is sent, the box is cleared and the review counter ticks once.
     */
    private fun toSend() {
        val message = edtInput?.text.toString()
        
        if (viewModel.isSendingMessage()) {
            toast(getString(R.string.toast_replying))
            return
        }
        
        if (message.isNotBlank()) {
            viewModel.handleIntent(ChatContract.ChatIntent.SendMessage(conversationId ?: "", message))
            edtInput?.text?.clear()
            reviewMessageCounter?.tick()
        }
    }
    
    /**
     * Needs the AI info to be loaded, and shows a wait toast otherwise. Each AI field is passed
     * through orIfEmpty together with the matching argument value, and IdentityChoiceListener
     * receives the info object.
     */
    private fun handleTipsClick(event: ChatEvent.Tips) {
        val activity = attachActivity ?: return
        val aiInfo = viewModel.getCurrentAiInfo() ?: run {
            toast(getString(R.string.toast_waite))
            return
        }
        
        UserIdentitySettingsActivity.start(
            activity,
            aiInfo.id.toString().orIfEmpty(conversationId),
            aiInfo.nickname.orIfEmpty(nickname),
            aiInfo.head_image.orIfEmpty(imageHead),
            aiInfo.user_identity,
            IdentityChoiceListener(aiInfo))
    }
    
    private fun handleTextClick(event: ChatEvent.Text) {
    }
    
    /**
     * A message that is not an introduction gives a null title and content.
     */
    private fun handleIntroductionClick(event: ChatEvent.Introduction) {
        getNonNullContext()?.let { context ->
            val chatMessage = event.message as? ChatMessage.IntroductionMessage
            val dialog = TextDetailsDialogFragment.Builder(context)
                .setTitle(chatMessage?.nikeName)
                .setSubtitle(getString(R.string.ai_intro))
                .setContent(chatMessage?.content)
                .build()
            if (!childFragmentManager.isStateSaved) {
                dialog.show(childFragmentManager, "TextDetailsDialogFragmenthandleIntroductionClick")
            }
        }
    }
    
    private fun handleOnAudioClicked(event: ChatEvent.Audio) {
        viewModel.handleIntent(ChatContract.ChatIntent.PlayAudio(event.url, event.id))
    }
    
    private fun handleImageClick(event: ChatEvent.Image) {
        context?.let { ImagePreviewActivity.start(it, event.url) }
    }
    
    private fun handleContinueChatClick(event: ChatEvent.ContinueChat) {
        viewModel.handleIntent(ChatContract.ChatIntent.ContinueChat)
    }
    
    private fun handleRetryMessageClick(event: ChatEvent.Retry) {
        viewModel.handleIntent(ChatContract.ChatIntent.Retry(conversationId ?: "", event.id))
    }
    
    private fun handleAudioButtonClick(event: ChatEvent.AudioButtonClick) {
        // The voice button plays the row's voice the same way an audio event does.
        val message = event.message as? ChatMessage.AudioAndTextMessage ?: return
        viewModel.handleIntent(ChatContract.ChatIntent.PlayAudio(message.audioUrl, message.id))
    }

    private fun handleStatusClick(event: ChatEvent.StatusClick) {
        // The failed-status icon resends the message, like a retry event.
        viewModel.handleIntent(ChatContract.ChatIntent.Retry(conversationId ?: "", event.message.id))
    }

    override fun onAiInfoClick() {
        toRoleDetailsActivity()
    }

    override fun onMemoryClick() {
        // Memory slots are bought for this AI (purchase type "10"); the bought slot count is
        // written back into the loaded AI info.
        val context = context ?: return
        BuyMessageDialogUtils.showBuyMessageDialog(
            context, this, PurchaseResultCallback(this), "10", conversationId
        )
    }

    override fun onModelClick() {
        toSelChatModel()
    }

    /** Sets the window's soft input mode: adjust (e.g. 16, resize) combined with state (e.g. 2, hidden). */
    private fun setKeyboardEnableMode(adjust: Int, state: Int) {
        activity?.window?.setSoftInputMode(adjust or state)
    }

    private fun handleShareForward(event: ChatEvent.ShareForward) {
        toShareForward(true)
    }
    
    /**
     * Shows the long press menu for a message. The popup is sized to the activity's content width
     * and height.
     */
    private fun handleShowItemPopMenu(event: ChatEvent.ItemPopMenu) {
        val (width, height) = attachActivity!!.getContentSize()
        // When no window exists yet, the ?. call yields null and the let block builds the window
        // once and shows it. Later presses reuse the same window.
        chatMessagePopupWindow?.show(event.view, event.anchor, event.message) ?: let {
            chatMessagePopupWindow =
                ChatMessagePopupWindow(event.view.context, width, height, object : ChatMessagePopupWindow.OnMenuClickListener {
                    // Entries are matched by comparing their label text with string resources,
                    // after MenuAnimator is reset. Delete, withdraw, rewrite, regenerate and
                    // backtrack run 250 ms later, while share, memory and copy run at once.
                    override fun onItemSelected(index: Int, text: String, message: ChatMessage?) {
                        MenuAnimator.reset()
                        message?.let { msg ->
                            if (text == getString(R.string.dialog_delete)) {
                                postDelayed({ toChatDelete(msg) }, 250)
                            } else if (text == getString(R.string.chat_msg_share)) {
                                toShareForward(true)
                            } else if (text == getString(R.string.chat_msg_memory)) {
                                viewModel.handleIntent(ChatContract.ChatIntent.AddMemory(msg))
                            } else if (text == getString(R.string.chat_msg_copy)) {
                                context?.let { ClipboardUtils.copyToClipboard(it, msg.content, "message") }
                            } else if (text == getString(R.string.chat_msg_withdraw)) {
                                postDelayed({ toChatRetract(msg) }, 250)
                            } else if (text == getString(R.string.chat_msg_rewrite)) {
                                postDelayed({ toRewrite(msg) }, 250)
                            } else if (text == getString(R.string.chat_msg_regenerate)) {
                                postDelayed({ toChatRebuild(msg) }, 250)
                            } else if (text == getString(R.string.chat_msg_backtrack)) {
                                postDelayed({ toChatBacktrack(msg) }, 250)
                            }
                        }
                    }
                })
            chatMessagePopupWindow?.show(event.view, event.anchor, event.message)
        }
    }
    
    /**
     * Asks for confirmation first. On confirm the input is cleared, then ChatAction is sent with
     * the message.
     */
    private fun toChatBacktrack(messsage: ChatMessage) {
        context?.let { context ->
            MessageDialogs.MessageDialog(context).setTitle(getString(R.string.chat_msg_backtrack_title))
                .setMessageText(getString(R.string.chat_msg_backtrack_content))
                .setMessageGravity(Gravity.START)
                .setConfirmText(getString(R.string.confirm))
                .setListener(object : MessageDialogs.OnMessageClickListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        viewModel.handleIntent(ChatContract.ChatIntent.ClearInput)
                        viewModel.handleIntent(ChatContract.ChatIntent.ChatAction(messsage))
                    }
                })
                .show()
        }
    }
    
    /**
     * Asks for confirmation first. On confirm the input is cleared, then DeleteMessage is sent.
     */
    private fun toChatDelete(messsage: ChatMessage) {
        context?.let { context ->
            MessageDialogs.MessageDialog(context).setTitle(getString(R.string.fragment_delete))
                .setMessageText(getString(R.string.chat_msg_delete_content))
                .setMessageGravity(Gravity.START)
                .setConfirmText(getString(R.string.confirm))
                .setListener(object : MessageDialogs.OnMessageClickListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        viewModel.handleIntent(ChatContract.ChatIntent.ClearInput)
                        viewModel.handleIntent(ChatContract.ChatIntent.DeleteMessage(messsage))
                    }
                })
                .show()
        }
    }
    
    /**
     * Asks for confirmation first. On confirm the input is cleared, then Retract is sent.
     */
    private fun toChatRetract(chatMessage: ChatMessage) {
        context?.let { context ->
            MessageDialogs.MessageDialog(context).setTitle(getString(R.string.chat_msg_withdraw_title))
                .setMessageText(getString(R.string.chat_msg_withdraw_content))
                .setMessageGravity(Gravity.START)
                .setConfirmText(getString(R.string.confirm))
                .setListener(object : MessageDialogs.OnMessageClickListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        viewModel.handleIntent(ChatContract.ChatIntent.ClearInput)
                        viewModel.handleIntent(ChatContract.ChatIntent.Retract(chatMessage))
                    }
                })
                .show()
        }
    }
    
    /**
     * Unlike delete, withdraw and backtrack, this runs without confirmation.
     */
    private fun toChatRebuild(chatMessage: ChatMessage) {
        viewModel.handleIntent(ChatContract.ChatIntent.ClearInput)
        viewModel.handleIntent(ChatContract.ChatIntent.ReSay(chatMessage))
    }
    
    /**
     * Shows the inspiration list with skeleton rows and requests items. The InspirationLoaded or
     * InspirationLoadFailed event later hides the skeleton.
     */
    private fun toInspiration() {
        hideKeyboard(activity?.currentFocus)
        setShowRvInspirationListView(true)
        showLoadingSkeletonScreenChatInspiration()
        viewModel.handleIntent(ChatContract.ChatIntent.Inspiration)
    }
    
    /**
     * Both callers pass true. With false, the adapter's pending item updates are cleared before
     * the view model is told.
     */
    private fun toShareForward(isVisible: Boolean) {
        if (!isVisible) adapter.getItemUpdates().clear()
        viewModel.updateMessage(isVisible)
    }
    
    /**
     * Only an AudioAndTextMessage fills the input text; other types open the dialog with null
     * text.
     */
    private fun toRewrite(chatMessage: ChatMessage) {
        getNonNullContext()?.let { context ->
            RewriteDialogs.RewriteDialog(context).setInputText((chatMessage as? ChatMessage.AudioAndTextMessage)?.content)
                .setListener(object : RewriteDialogs.RewriteListener {
                    override fun onClose(dialog: BaseDialog?) {}
                    
                    override fun onSend(dialog: BaseDialog?, text: String) {
                        viewModel.handleIntent(ChatContract.ChatIntent.Rewrite(chatMessage, text ?: ""))
                    }
                }).show()
        }
    }
    
    private fun toRoleDetailsActivity() {
        getNonNullContext()?.let { context ->
            AiDetailsActivity.start(context, conversationId)
        }
    }
    
    /**
     * Refused with a toast while a reply is in progress. A chosen model updates the label and the
     * stored model name through setChatModelShortView.
     */
    private fun toSelChatModel() {
        if (viewModel.isSendingMessage()) {
            toast(getString(R.string.toast_replying))
            return
        }
        
        attachActivity?.let {
            ChatModelSelActivity.start(it, conversationId, object : ChatModelSelActivity.SelectListener {
                override fun onSelected(chatModel: GetChatModelListApi.BeanItem?) {
                    setChatModelShortView(chatModel?.name, chatModel?.short_name)
                }
            })
        }
    }

    /**
     * 显示加载占位Ui
     */
    private fun showLoadingSkeletonScreenChatInspiration() {
        rvInspirationList?.let {
            skeletonScreen = SkeletonHelper.bind(it)
                .load(adapterChatInspiration)
                .setShimmer(true)
                .setShimmerAngle(20)
                .setFrozen(false)
                .setDuration(1200)
                .setCount(3)
                .setLayoutId(R.layout.layout_default_item_skeleton)
                .show()
        }
    }

    /**
     * 隐藏加载占位Ui
     */
    internal fun hideLoadingSkeletonScreenChatInspiration() {
        // Hidden 250 ms later, after the loaded items have been set.
        rvInspirationList?.postDelayed({
            skeletonScreen?.hide()
        }, 250)
    }

    private fun toggleModelLayout(isVisible: Boolean? = null) {
        modelLayoutAnimator?.setShown(isVisible)
    }



    /**
     * Restarts a video that was left stopped while it was still meant to be showing.
     */
    override fun onResume() {
        super.onResume()
        
        // Resume video playback
        if (!videoUrl.isNullOrEmpty() && playerView?.isPlaying == false && playerView?.visibility == View.VISIBLE && playerView?.isPaused == false) {
            ivChatBg?.visibility = View.VISIBLE
            playerView?.seekTo(playerView?.getCurrentPosition() ?: 0)
            playerView?.play()
        }
    }

    /**
     * Stops the shared AudioPlayer before pausing, so voice playback does not continue off screen.
     */
    override fun onPause() {
        AudioPlayer.getInstance().stop()
        super.onPause()
    }

    /**
     * Cancels the model bar animations and then calls removeCommonObserver.
     */
    override fun onDestroy() {
        super.onDestroy()
        modelLayoutAnimator?.cancelAll()
        removeCommonObserver()
    }

    /**
     * The popup belongs to views of this layout, so it is dismissed and dropped, and the next long
     * press builds a new one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        chatMessagePopupWindow?.dismiss()
        chatMessagePopupWindow = null
    }

    /**
     * 恢复到初始Ai
     *
     * @param isRestart 释放重启确认弹窗
     */
    private fun resetAi(isRestart: Boolean) {
        // false restarts at once; true asks for confirmation first. Both paths clear the input
        // before sending Restart.
        if (!isRestart) {
            viewModel.handleIntent(ChatContract.ChatIntent.ClearInput)
            viewModel.handleIntent(ChatContract.ChatIntent.Restart)
            return
        }
        // Reset AI using Intent
        context?.let {
            MessageDialogs.MessageDialog(it)
                .setTitle(getString(R.string.chat_msg_operation))
                .setMessageText(getString(R.string.chat_msg_restart))
                .setConfirmText(getString(R.string.chat_msg_reboot))
                .setListener(object : MessageDialogs.OnMessageClickListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        viewModel.handleIntent(ChatContract.ChatIntent.ClearInput)
                        viewModel.handleIntent(ChatContract.ChatIntent.Restart)
                    }
                }).show()
        }
    }

    private fun removeCommonObserver() {
    }


    /**
     * 显示金币不足弹窗
     */
    internal fun showNotEnoughCandyDialog() {
        // The confirm button is handled by WalletLaunchListener with this context.
        getNonNullContext()?.let { context ->
            MessageDialogs.MessageDialog(context)
                .setTitle(getString(R.string.chat_gold_little))
                .setMessageText(getString(R.string.chat_gold_little_content))
                .setCancel(getString(R.string.common_cancel))
                .setConfirmText(getString(R.string.chat_gold_little_pay))
                .setListener(WalletLaunchListener(context))
                .show()
        }
    }


    /**
     * Each flow carries a conversation id, and values for other conversations are ignored.
     * nameText refreshes the background in later-run mode, and tripleB sets the model name and
     * short name. pairA checks its second value and passes whether its first value is "1" to
     * resetAi. pairB sets the memory count, and tripleC updates the memory purchase fields.
     */
    private fun addCommonObserver() {
        commonViewModel.nameText.observe(this) { value ->
            if (value == conversationId) {
                setChatBgImageView()
            }
        }
        commonViewModel.tripleB.observe(this) { (value, status2, status3) ->
            if (value == conversationId) {
                setChatModelShortView(status2, status3)
            }
        }
        commonViewModel.pairA.observe(this) { (value, status5) ->
            if (status5 == conversationId) {
                resetAi(value == "1")
            }
        }
        commonViewModel.pairB.observe(this) { (value, status6) ->
            if (value == conversationId) {
                memoryNum = status6
            }
        }
        // Uses CollectMode.DISTINCT with sticky false, while the other flows use the default
        // observe options.
        commonViewModel.tripleC.observe(this, CollectMode.DISTINCT, sticky = false) { (value, permBought, permStatus) ->
            if (value == conversationId) {
                memoryPermBought = permBought
                memoryPermStatus = permStatus
            }
        }
    }

    /**
     * State collection is handed to ViewModelStateCollectCoroutine. Events are collected only
     * while the lifecycle is at least STARTED, and collection starts again each time it returns to
     * STARTED.
     */
    private fun observeViewModel() {
        lifecycleScope.launch { ViewModelStateCollectCoroutine(this@ChatFragment).run() }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { event ->
                    when (event) {
                        is ChatContract.ChatEvent.CardOpenProfile -> toRoleDetailsActivity()

                        is ChatContract.ChatEvent.CardPlayAudio -> {
                            // CardPlayAudio goes back into the view model as a PlayAudio intent.
                            viewModel.handleIntent(ChatContract.ChatIntent.PlayAudio(event.audioUrl, event.messageId))
                        }

                        is ChatContract.ChatEvent.BannerOpenProfile -> toRoleDetailsActivity()

                        is ChatContract.ChatEvent.MessageSent -> {
                            scrollToEnd()
                        }

                        is ChatContract.ChatEvent.MessageSendFailed -> {
                            toast(event.errorMessage)
                        }

                        is ChatContract.ChatEvent.AiResponseReceived -> {
                            scrollToEnd()
                        }

                        is ChatContract.ChatEvent.MessageDeleted -> {
                        }

                        is ChatContract.ChatEvent.MessageUpdated -> {
                        }

                        is ChatContract.ChatEvent.MemoryAdded -> {
                            toast(getString(R.string.toast_memory_success))
                        }

                        is ChatContract.ChatEvent.InspirationLoaded -> {
                            // The emoji list becomes the inspiration items, and a null list is
                            // passed on as null.
                            adapterChatInspiration.setItems(event.emojis?.toMutableList())
                            hideLoadingSkeletonScreenChatInspiration()
                        }

                        is ChatContract.ChatEvent.InspirationLoadFailed -> {
                            hideLoadingSkeletonScreenChatInspiration()
                        }

                        is ChatContract.ChatEvent.AiInfoLoaded -> {
                        }

                        is ChatContract.ChatEvent.ModelChanged -> {
                        }

                        is ChatContract.ChatEvent.FinishRefresh -> {
                            refreshLayout?.finishRefresh()
                            refreshLayout?.finishLoadMore()
                        }

                        is ChatContract.ChatEvent.IntentProcessed -> {
                            // Shows a toast on failure only when an error message is given.
                            if (!event.success) {
                                event.errorMessage?.let { toast(it) }
                            }
                        }

                        is ChatContract.ChatEvent.ShowToast -> {
                            toast(event.message)
                        }

                        is ChatContract.ChatEvent.Error -> {
                            toast(event.message)
                        }

                        else -> ChatEventCollector(this@ChatFragment).emit(event)
                    }
                }
            }
        }
    }
}
