/*
 * Builds a bottom-sheet dialog that asks a server for AI-generated images and shows them in a
 * horizontal, single-selection list. The builder hands the chosen image URL to a ResultListener.
 * When the builder is constructed it binds its views, restores cached images saved within the last
 * day, and appends a footer item that serves as the status cell at the end of the list. Showing
 * the dialog calls requestImage. Its callbacks set the shared fields progress, requesting and
 * networkError, and updateStatus and tickProgress read them to run a simulated progress counter.
 * Two parallel sets of loading and failure views exist: dialog-level ones used while the list is
 * empty, and footer ones used once it has items. Cancelling saves the list as a draft, and
 * confirming reports the selected URL.
 */
package com.peldavex.ai.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.BaseListAdapter
import app.adapter2.SelectableAdapter
import app.base.BaseDialog
import app.base.BaseRecyclerAdapter.OnItemClickListener
import app.base.BottomDialog
import com.hjq.http.exception.ResultException
import app.glide.ImageLoader
import app.resource.R
import app.settings.ClickFilter
import app.settings.LoadingFooter
import app.settings.LoadingHeader
import app.settings.SaveDataHelper
import app.storage.FileHelper
import com.peldavex.ai.bean.FullImageDialogInfoBean
import com.peldavex.ai.common.activity.ImagePreviewActivity
import com.peldavex.ai.http.api.PhotoToPhotoApi
import com.peldavex.ai.http.api.TextToPhotoApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.widget.layout.WrapRecyclerView
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.OnHttpListener
import com.hjq.shape.layout.ShapeFrameLayout
import com.tencent.bugly.crashreport.CrashReport
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.File

class FullImageDialog {
    /**
     * Registers itself as its own item click listener, so a tap on any item only changes the
     * selection and never opens anything.
     */
    class ImageAdapter(context: Context) :
        SelectableAdapter<FullImageDialogInfoBean>(context), OnItemClickListener {
        init {
            setOnItemClickListener(this)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            return ImageViewHolder()
        }

        // 点击时交由选择器处理选中状态
        override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
            val item: FullImageDialogInfoBean = getItem(position)
            selection.select(position, item, size2())
        }

        /**
         * Each view is found lazily on first access and then kept for the life of the holder, so
         * recycled holders do not repeat the lookup.
         */
        inner class ImageViewHolder :
            BaseListAdapter<FullImageDialogInfoBean>.BaseViewHolder(R.layout.full_image_dialog_item) {
            private val shapeLayout: ShapeFrameLayout? by lazy {
                findViewById<ShapeFrameLayout>(
                    R.id.sflParent
                )
            }
            private val image: ImageView? by lazy {
                findViewById<ImageView>(
                    R.id.ivImage
                )
            }
            private val detailsButton: ImageView? by lazy {
                findViewById<ImageView>(
                    R.id.ivBtnDetails
                )
            }
            val emptyLayout: LinearLayout? by lazy {
                findViewById<LinearLayout>(
                    R.id.llEmpty
                )
            }
            val emptyIcon: ImageView? by lazy {
                findViewById<ImageView>(
                    R.id.ivEmptyTip
                )
            }
            val emptyText: TextView? by lazy {
                findViewById<TextView>(
                    R.id.tvEmptyTip
                )
            }
            val loadingLayout: LinearLayout? by lazy {
                findViewById<LinearLayout>(
                    R.id.llLoading
                )
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun bind(position: Int) {
                val item: FullImageDialogInfoBean = getItem(position)
                if (item.typeValue == 1) {
                    detailsButton?.setVisibility(View.GONE)
                } else {
                    emptyLayout?.setVisibility(View.GONE)
                    ImageLoader.loadRoundedWithRetry(
                        context, image, item.imageUrl,
                        context.getResources()
                            .getDimensionPixelSize(app.resource.R.dimen.dp_12)
                    )
                    detailsButton?.setVisibility(View.VISIBLE)
                    image?.setVisibility(View.VISIBLE)
                }

                // The stroke is rebuilt on every bind, because holders are reused. A selected item
                // gets a blue-to-purple gradient border, and an unselected one gets a transparent
                // pair, which clears a border left over from an earlier item.
                if (isSelected(position)) {
                    shapeLayout?.getShapeDrawableBuilder()
                        ?.setStrokeGradientColors(
                            ContextCompat.getColor(
                                context,
                                R.color.cr_1a73e8
                            ), ContextCompat.getColor(
                                context,
                                R.color.cr_673ab7
                            )
                        )?.intoBackground()
                } else {
                    shapeLayout?.getShapeDrawableBuilder()
                        ?.setStrokeGradientColors(
                            ContextCompat.getColor(
                                context,
                                R.color.transparent
                            ), ContextCompat.getColor(
                                context,
                                R.color.transparent
                            )
                        )?.intoBackground()
                }

                // The listener is replaced on each bind, so a recycled holder always previews its
                // current item's URL.
                detailsButton?.setOnClickListener(
                    View.OnClickListener { view: View? ->
                        ImagePreviewActivity.start(
                            context,
                            item.imageUrl
                        )
                    })
            }
        }
    }


    class Builder(context: Context) : BaseDialog.Builder<Builder>(context) {
        /**
         * The request parameters default to empty strings and are filled by the chained setters
         * before the dialog is shown.
         */
        private var negativePrompt: String? = ""
        private var imageData: String? = ""
        private var ratio: String? = ""
        private var prompt: String? = ""
        private var listView: WrapRecyclerView? = null
        private var loadingContainer: LinearLayout? = null
        private var liveContainer: SmartRefreshLayout? = null
        private var loadingProgressText: TextView? = null
        private var failButtonLayout: LinearLayout? = null
        private var confirmText: TextView? = null
        private var failTipText: TextView? = null
        private var failRebuildText: TextView? = null
        /**
         * The adapter is created together with the builder, so cached items can be loaded into it
         * during init.
         */
        private val adapter = ImageAdapter(getContext())

        private var autoStart: Boolean = true
        /**
         * -1 means the last request failed, 0 to 99 means the simulated counter is running, and
         * 100 means a result arrived.
         */
        private var progress: Int = 0
        /**
         * Blocks startGeneration from starting an overlapping request. It is cleared when a
         * request succeeds or fails.
         */
        private var requesting: Boolean = false

        /** 列表尾部 item 内的视图引用 */
        private var itemView: View? = null
        /**
         * These reference the footer item's views, which reuse the same ids as the dialog-level
         * status views but are separate instances.
         */
        private var emptyLayout: LinearLayout? = null
        private var emptyIcon: ImageView? = null
        private var emptyText: TextView? = null
        private var loadingLayout: LinearLayout? = null
        private var loadingProgressTextInItem: TextView? = null
        private var failLayout: LinearLayout? = null
        private var failTipInItem: TextView? = null
        private var failRebuildInItem: TextView? = null

        /**
         * True only when the last failure was a ResultException. It chooses the retry wording and
         * whether load-more stays enabled.
         */
        private var networkError: Boolean = false
        private var listener: ResultListener? = null

        init {
            setContentView(R.layout.full_image_dialog)
            // All three clicks are routed to onClick below.
            setOnClickListener(
                R.id.ivBtnClose,
                R.id.tvBtnConfirm,
                R.id.llBtnFailOne
            )
            // 初始化视图
            listView = findViewById<WrapRecyclerView>(R.id.rvList)
            liveContainer = findViewById<SmartRefreshLayout>(R.id.rvLiveContainer)
            loadingContainer = findViewById<LinearLayout>(R.id.llLoading)
            loadingProgressText = findViewById<TextView>(R.id.tvLoadingProgress)
            failButtonLayout = findViewById<LinearLayout>(R.id.llBtnFailOne)
            failTipText = findViewById<TextView>(R.id.tvFailTip)
            failRebuildText = findViewById<TextView>(R.id.tvFailTipRebuild)
            confirmText = findViewById<TextView>(R.id.tvBtnConfirm)


            listView?.setAdapter(adapter)
            listView?.setLayoutManager(
                LinearLayoutManager(
                    getContext(),
                    RecyclerView.HORIZONTAL,
                    false
                )
            )
            // Single selection means getLastImageUrl finds at most one entry in the selected map.
            adapter.enableSingleSelection()


            // 配置 liveContainer
            liveContainer?.setRefreshHeader(
                LoadingHeader(context)
                    .setColor(
                        ContextCompat.getColor(context, R.color.common_accent_color)
                    )
            )
            liveContainer?.setRefreshFooter(LoadingFooter(context))
            // Pull-to-refresh is switched off, so the header is never used. Pulling past the end
            // of the list triggers load-more, which starts another generation.
            liveContainer?.setEnableRefresh(false)
            liveContainer?.setOnLoadMoreListener { startGeneration() }
            liveContainer?.setEnableLoadMore(true)


            // 读取缓存
            try {
                // Draft images are read on every construction, before the footer is added, so a
                // restored list is visible even before the first request finishes.
                val cachedList = SaveDataHelper
                    .getDraftAiImages()
                if (cachedList != null && !cachedList.isEmpty()) {
                    val now = System.currentTimeMillis()
                    val filtered: MutableList<FullImageDialogInfoBean> =
                        ArrayList<FullImageDialogInfoBean>()
                    for (bean in cachedList) {
                        // An entry is kept only if it has a timestamp no older than
                        // ONE_DAY_MILLIS. Saved 23 h ago it is kept, saved 25 h ago it is dropped,
                        // and a timeMillis of 0 is always dropped.
                        if (bean.timeMillis != 0L
                            && now - bean.timeMillis <= ONE_DAY_MILLIS
                        ) {
                            filtered.add(bean)
                        }
                    }
                    // With restored items, the newest (last) one is selected and confirm is
                    // enabled immediately. The dialog-level loading and failure views are hidden
                    // in favour of the list.
                    if (!filtered.isEmpty()) {
                        adapter.setItems(filtered.toMutableList())
                        // 选中最后一张
                        adapter.select(adapter.size2() - 1)
                        confirmText?.isEnabled = true
                        loadingContainer?.visibility = View.GONE
                        failButtonLayout?.visibility = View.GONE
                        listView?.setVisibility(View.VISIBLE)
                        scrollToLatest()
                    }
                }
            } catch (e: Exception) {
                // A broken cache is only reported, and the dialog carries on with an empty list.
                CrashReport.postCatchedException(e)
            }

            // 缓存 item 内嵌视图引用
            val firstItemView = listView?.addFooterView(R.layout.full_image_dialog_item)
            itemView = firstItemView
            emptyLayout =
                itemView?.findViewById<LinearLayout>(
                    R.id.llEmpty
                )
            emptyIcon =
                itemView?.findViewById<ImageView>(
                    R.id.ivEmptyTip
                )
            emptyText =
                itemView?.findViewById<TextView>(
                    R.id.tvEmptyTip
                )
            loadingLayout =
                itemView?.findViewById<LinearLayout>(
                    R.id.llLoading
                )
            loadingProgressTextInItem =
                itemView?.findViewById<TextView>(
                    R.id.tvLoadingProgress
                )
            failLayout =
                itemView?.findViewById<LinearLayout>(
                    R.id.llBtnFail
                )
            failTipInItem =
                itemView?.findViewById<TextView>(
                    R.id.tvFailTip
                )
            failRebuildInItem =
                itemView?.findViewById<TextView>(
                    R.id.tvFailTipRebuild
                )
            // A tap on the footer failure area is forwarded as a click on the dialog-level retry
            // button, so both go through onClick's retry branch and its fast-click filter.
            failLayout?.setOnClickListener(
                View.OnClickListener { view: View? ->
                    failButtonLayout?.let { onClick(it) }
                })
            // Every show starts a generation at once, even when cached items were restored.
            addOnShowListener(object : BaseDialog.OnShowListener {
                override fun onShow(dialog: BaseDialog?) {
                    requestImage()
                }
            })
            // The saved list is read back by the next builder's init, where the 24-hour filter is
            // applied.
            addOnCancelListener(object : BaseDialog.OnCancelListener {
                override fun onCancel(dialog: BaseDialog?) {
                    SaveDataHelper
                        .saveDraftAiImages(adapter.getItems())
                }
            })

        }

        /**
         * The peek height is the screen height divided by 1.3. For a 2400 px screen that is 2400 /
         * 1.3 = 1846.15, truncated to 1846 px.
         */
        override fun createDialog(context: Context, theme: Int): BaseDialog {
            val dialog = BottomDialog(context, theme)
            dialog.getBottomSheetBehavior().setPeekHeight(
                (getResources()
                    .getDisplayMetrics().heightPixels / 1.3).toInt()
            )
            return dialog
        }

        /**
         * 请求生成图片
         */
        private fun requestImage() {
            val request =
                EasyHttp.post(getDialog())

            // A null or empty imageData falls through to the text-only API. Any non-empty value
            // sends the image as well.
            if (imageData != null
                && imageData!!.length != 0
            ) {
                val api = PhotoToPhotoApi()
                api.setRatio(ratio)
                api.setNegativePrompt(negativePrompt)
                api.setPrompt(prompt)
                api.setImage(imageData)
                request.api(api)
            } else {
                val api = TextToPhotoApi()

                api.setRatio(ratio)
                api.setNegativePrompt(negativePrompt)
                api.setPrompt(prompt)
                request.api(api)
            }

            // Both request types are read as TextToPhotoApi.Bean. Only a successful result with at
            // least one image changes the list. Any other result is shown as a failed run.
            request.request(object :
                OnHttpListener<HttpData<TextToPhotoApi.Bean>> {
                // Resetting progress to 0 and calling updateStatus starts the 200 ms tick loop.
                // The loop then runs until a response sets progress to -1 or 100.
                override fun onHttpStart(api: IRequestApi) {
                    requesting = true
                    progress = 0
                    updateStatus()
                }

                override fun onHttpSuccess(result: HttpData<TextToPhotoApi.Bean>) {
                    if (result.isRequestSuccess()) {
                        val bean: TextToPhotoApi.Bean? =
                            result.getData()
                        val images = bean?.getImages()
                        if (images != null && !images.isEmpty()) {
                            // updateStatus runs before the list changes, so hasItemsNow still
                            // reflects the state before this result. For the first image, this
                            // hides the dialog-level loader and shows the list, because target is
                            // true.
                            progress = 100
                            updateStatus(true)

                            // Only the first URL in the response is used, even when more images
                            // are returned.
                            if (!hasItemsNow()) {
                                val cacheList =
                                    ArrayList<FullImageDialogInfoBean>()
                                cacheList.add(
                                    FullImageDialogInfoBean(
                                        0,
                                        result.getData()?.getImages()?.get(0) ?: "",
                                        timeMillis = System.currentTimeMillis()
                                    )
                                )

                                adapter.setItems(cacheList)
                                // The first generated image is selected automatically, so confirm
                                // can return it without a tap.
                                adapter.select(0)
                                confirmText?.isEnabled = true
                            } else {
                                adapter.add(
                                    FullImageDialogInfoBean(
                                        0,
                                        result.getData()?.getImages()?.get(0) ?: "",
                                        timeMillis = System.currentTimeMillis()
                                    )
                                )
                                // When appending, this hides the footer's loading view and shows
                                // its empty view again.
                                setLoadingState(false)
                            }

                            requesting = false
                            scrollToLatest()
                            // Returning here skips the failure handling below, which runs for an
                            // unsuccessful result or an empty image list.
                            return
                        }
                    }
                    // A server-reported failure is not a ResultException case, so the retry text
                    // reads "create again" and load-more is left as it was.
                    networkError = false
                    progress = -1
                    requesting = false
                    updateStatus()
                }

                override fun onHttpFail(throwable: Throwable) {
                    // After a ResultException, load-more is marked as having no more data and auto
                    // load-more is turned off. For other throwables, load-more stays available for
                    // another try.
                    networkError = throwable is ResultException
                    progress = -1
                    requesting = false
                    updateStatus(
                        errorMessage = throwable.message
                    )
                    if (networkError) {
                        liveContainer?.finishLoadMore()
                        liveContainer?.setNoMoreData(true)
                        liveContainer?.setEnableAutoLoadMore(false)
                    } else {
                        liveContainer?.finishLoadMore()
                        liveContainer?.setNoMoreData(false)
                        liveContainer?.setEnableAutoLoadMore(true)
                    }
                }

                override fun onHttpEnd(api: IRequestApi) {
                    // This runs after either outcome, so the load-more footer indicator always
                    // stops.
                    liveContainer?.finishLoadMore()
                }
            })
        }

        private fun startGeneration() {
            if (requesting) return
            // The flag is set here, not only in onHttpStart, so repeated pulls made before the
            // request starts are ignored.
            requesting = true
            setLoadingState(true)
            requestImage()
        }

        private fun scrollToLatest() {
            try {
                // Scrolls to the position equal to the item count, one past the last item index.
                // For example, with 3 items it scrolls to position 3.
                listView?.scrollToPosition(adapter.size2())
            } catch (e: Exception) {
                CrashReport.postCatchedException(e)
            }
        }

        private fun hasItemsNow(): Boolean {
            return adapter.size2() > 0
        }

        /**
         * Only the footer's views are touched here. The dialog-level views are left unchanged.
         */
        private fun setLoadingState(loading: Boolean) {
            if (loading) {
                emptyLayout?.visibility = View.GONE
                loadingLayout?.visibility = View.VISIBLE
            } else {
                loadingLayout?.visibility = View.GONE
                emptyLayout?.visibility = View.VISIBLE
            }
        }

        fun setPrompt(prompt: String?): Builder {
            this.prompt = prompt
            return this
        }

        fun setNegativePrompt(negativePrompt: String?): Builder {
            this.negativePrompt = negativePrompt
            return this
        }

        fun setRatio(ratio: String?): Builder {
            this.ratio = ratio
            return this
        }

        /**
         * Any non-empty value switches requestImage to the photo-to-photo API.
         */
        fun setImageData(imageData: String?): Builder {
            this.imageData = imageData
            return this
        }

        /**
         * A missing or null file leaves imageData unchanged. An existing file is encoded as base64
         * behind a fixed JPEG data-URI prefix.
         */
        fun setImageFile(imageFile: File?): Builder {
            if (imageFile != null && FileHelper
                    .exists(imageFile)
            ) {
                this.imageData =
                    "data:image/jpeg;base64," + FileHelper
                        .toBase64(imageFile)
            }
            return this
        }

        /**
         * 返回最后一个选中项的图片地址
         */
        fun getLastImageUrl(): String? {
            // Keeps the URL of the last entry in the selected map's iteration order, and returns
            // null when nothing is selected. If the iteration throws, the adapter's selected item
            // is used instead.
            return try {
                var lastUrl: String? = null
                for (entry in adapter.getSelectedMap().entries) {
                    val bean: FullImageDialogInfoBean? = entry.value
                    lastUrl = if (bean == null) null else bean.imageUrl
                }
                lastUrl
            } catch (e: Exception) {
                CrashReport.postCatchedException(e)
                val last: FullImageDialogInfoBean? = adapter.getSelectedItem()
                if (last == null) null else last.imageUrl
            }
        }

        /**
         * The listener is optional. When it is null, closing and confirming only dismiss the
         * dialog.
         */
        fun setListener(listener: ResultListener?): Builder {
            this.listener = listener
            return this
        }

        /**
         * 根据进度刷新加载、失败与结果视图；进度未满 100 时每 200ms 递增一次。
         */
        @SuppressLint("SetTextI18n")
        fun updateStatus(target: Boolean? = false, errorMessage: String? = null) {
            // On failure, the footer shows the error when items already exist. With an empty list,
            // the dialog-level failure view replaces the list. For example, with 2 items the
            // footer fail layout appears, and with 0 items the list is hidden.
            if (progress == -1) {
                if (hasItemsNow()) {
                    if (errorMessage != null && !errorMessage.isEmpty()) {
                        failTipInItem?.text = getString(
                            R.string.ai_create_error_string,
                            errorMessage
                        )
                    }
                    if (networkError) {
                        failRebuildInItem?.text =
                            getString(R.string.ai_create_custom_content)
                    } else {
                        failRebuildInItem?.text =
                            getString(R.string.ai_create_again)
                    }
                    loadingLayout?.visibility = View.GONE
                    emptyLayout?.visibility = View.GONE
                    failLayout?.visibility = View.VISIBLE
                } else {
                    if (errorMessage != null && !errorMessage.isEmpty()) {
                        failTipText?.text = getString(
                            R.string.ai_create_error_string,
                            errorMessage
                        )
                    }
                    if (networkError) {
                        failRebuildText?.text =
                            getString(R.string.ai_create_custom_content)
                    } else {
                        failRebuildText?.text =
                            getString(R.string.ai_create_again)
                    }
                    loadingContainer?.visibility = View.GONE
                    listView?.setVisibility(View.GONE)
                    failButtonLayout?.visibility = View.VISIBLE
                }
            } else if (progress >= 100) {
                if (hasItemsNow()) {
                    loadingLayout?.visibility = View.GONE
                    failLayout?.visibility = View.GONE
                    emptyLayout?.visibility = View.VISIBLE
                } else {
                    loadingContainer?.visibility = View.GONE
                    failButtonLayout?.visibility = View.GONE
                    if (target == true) {
                        listView?.setVisibility(View.VISIBLE)
                    }
                }
                loadingProgressText?.text = "0%"
            } else {
                // Each tick adds 1 and schedules the next after 200 ms. Counting stops at 99, so
                // the finished branch runs only once a response sets progress to 100.
                postDelayed(
                    { tickProgress(target) },
                    200
                )
            }
        }

        /**
         * Returning on -1 or 100 stops a tick that was already posted before the response arrived.
         */
        private fun tickProgress(target: Boolean?) {
            if (progress < 0) return
            if (progress >= 100) return

            // 无结果时更新弹窗中的进度，有结果时只更新 item 内部进度
            if (hasItemsNow()) {
                loadingProgressTextInItem?.text = "$progress%"
                emptyLayout?.visibility = View.GONE
                failLayout?.visibility = View.GONE
                loadingLayout?.visibility = View.VISIBLE
            } else {
                loadingProgressText?.text = "$progress%"
                listView?.setVisibility(View.GONE)
                failButtonLayout?.visibility = View.GONE
                loadingContainer?.visibility = View.VISIBLE
            }

            // For example, a tick at 98 shows "98%", raises progress to 99 and posts one more
            // tick. That tick shows "99%" and posts nothing further, so 99% stays on screen until
            // the response arrives.
            if (progress < 99) {
                progress++
                updateStatus(target)
            }
        }

        /**
         * Repeated fast taps are dropped by ClickFilter. Close and confirm dismiss the dialog
         * before calling the listener. The selection is read after dismiss, from the adapter,
         * which still holds it.
         */
        override fun onClick(view: View) {
            if (ClickFilter
                    .isFastClick(view)
            ) {
                return
            }

            val viewId = view.getId()
            if (viewId == R.id.ivBtnClose) {
                dismiss()
                if (listener != null) {
                    listener!!.onCancel(getDialog())
                }
            } else if (viewId == R.id.tvBtnConfirm) {
                dismiss()
                if (listener != null) {
                    listener!!.onConfirm(
                        getDialog(),
                        getLastImageUrl()
                    )
                }
            } else if (viewId == R.id.llBtnFailOne) {
                // Retry calls requestImage directly, without setting the loading state the way
                // load-more does.
                requestImage()
            }
        }
    }

    /**
     * Only onConfirm must be implemented. onCancel has an empty default and is called only from
     * the close button.
     */
    interface ResultListener {
        /**
         * 选择回调
         */
        fun onConfirm(dialog: BaseDialog?, url: String?)

        /**
         * 取消回调
         */
        fun onCancel(dialog: BaseDialog?) {}
    }

    /**
     * ONE_DAY_MILLIS works out to 24 × 60 × 60 × 1000 = 86,400,000 ms. The Long suffix keeps the
     * product in Long arithmetic.
     */
    companion object {
        /**
         * 图片缓存有效期：24小时（毫秒）
         */
        private const val ONE_DAY_MILLIS =
            24 * 60 * 60 * 1000L
    }
}
