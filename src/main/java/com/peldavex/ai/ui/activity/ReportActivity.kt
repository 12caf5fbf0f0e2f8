/*
 * Runs a report screen that loads reason and question dictionaries, lets the user pick entries,
 * type up to 200 characters and attach images, then posts the report and closes. Submission flows
 * through onClick, which joins the selected codes into reportType and chatType, then to
 * updateImage when image paths are present, and finally to submit. These fields, together with
 * images and imageIds, are the state shared along that path: submit only reads them, so they must
 * be filled before it runs. The "type" extra chooses which report endpoint submit calls.
 */
package com.peldavex.ai.ui.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.animation.RotateAnimation
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.adapter.MultiSelectAdapter
import app.adapter.NineGridAdapter
import app.adapter.SelectDictAdapter
import app.resource.R
import app.resource.AppResIds
import app.settings.BaseSimpleAdapter
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.http.api.PlotUserReportApi
import com.peldavex.ai.http.api.ReportApi
import com.peldavex.ai.http.api.SystemDictApi
import com.peldavex.ai.http.api.UpdateImageApi
import com.peldavex.ai.http.model.HttpData
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.hjq.http.model.ResponseClass
import com.tencent.bugly.crashreport.CrashReport
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reads its "id", "type" and "from_im_id" extras through getString, and start in the companion
 * writes them under those same keys.
 */
class ReportActivity : AppActivity() {
    private val rvReasonList: RecyclerView? by lazy { findViewById<RecyclerView>(AppResIds.IdRes.rv_reason_list) }
    private val rvQuestionsList: RecyclerView? by lazy { findViewById<RecyclerView>(AppResIds.IdRes.rv_questions_list) }
    private val expandableLayout: LinearLayout? by lazy { findViewById<LinearLayout>(AppResIds.IdRes.expandableLayout) }
    private val llBtnExpandable: LinearLayout? by lazy { findViewById<LinearLayout>(AppResIds.IdRes.ll_btn_expandable) }
    private val tvExpandable: TextView? by lazy { findViewById<TextView>(AppResIds.IdRes.tv_expandable) }
    private val ivExpandable: ImageView? by lazy { findViewById<ImageView>(AppResIds.IdRes.iv_expandable) }
    private val tvBtnSubmit: TextView? by lazy { findViewById<TextView>(AppResIds.IdRes.tv_btn_submit) }
    private val edtContent: EditText? by lazy { findViewById<EditText>(AppResIds.IdRes.edt_content) }
    private val tvContentNum: TextView? by lazy { findViewById<TextView>(AppResIds.IdRes.tv_content_num) }
    private val rvGridView: RecyclerView? by lazy { findViewById<RecyclerView>(AppResIds.IdRes.rv_grid_view) }
    private var adapterSelReason: SelectDictAdapter? = null
    private var adapterSelQuestions: MultiSelectAdapter? = null
    private var mNineGridAdapter: NineGridAdapter? = null
    private var isExpanded = false
    private var reportType = ""
    private var chatType = ""
    /**
     * Comma-joined URLs of the uploaded images, written by updateImage and sent by submit; it
     * stays empty when no image is attached.
     */
    var images = ""
    /**
     * Comma-joined upload ids, built in the same loop and order as images so both lists line up
     * entry by entry.
     */
    private var imageIds = ""


    override fun getLayoutId(): Int = AppResIds.LayoutRes.report_activity

    override fun isStatusBarDarkFont(): Boolean = false

    /**
     * Returns the opposite of the base class's setting, so the inherited touch-dispatch behavior
     * is inverted for this screen.
     */
    override fun isDispatchTouchEventEnabled(): Boolean {
        return !super.isDispatchTouchEventEnabled()
    }

    /**
     * All three lists get the same setup: nested scrolling off so they scroll with the page, no
     * item animator so selection changes redraw without animation, and a dp_8 spacing decoration.
     */
    override fun initView() {
        setOnClickListener(llBtnExpandable, tvBtnSubmit)
        adapterSelReason = SelectDictAdapter(this)
        rvReasonList?.apply {
            isNestedScrollingEnabled = false
            adapter = adapterSelReason
            itemAnimator = null
            addItemDecoration(
                BaseSimpleAdapter(
                    this@ReportActivity.resources.getDimension(
                        R.dimen.dp_8
                    ).toInt(), true
                )
            )
        }
        adapterSelQuestions = MultiSelectAdapter(this)
        rvQuestionsList?.apply {
            isNestedScrollingEnabled = false
            adapter = adapterSelQuestions
            itemAnimator = null
            addItemDecoration(
                BaseSimpleAdapter(
                    this@ReportActivity.resources.getDimension(
                        R.dimen.dp_8
                    ).toInt(), true
                )
            )
        }
        mNineGridAdapter = NineGridAdapter(this, this, 3)
        rvGridView?.apply {
            isNestedScrollingEnabled = false
            adapter = mNineGridAdapter
            itemAnimator = null
            addItemDecoration(
                BaseSimpleAdapter(
                    this@ReportActivity.resources.getDimension(
                        R.dimen.dp_8
                    ).toInt(), true
                )
            )
        }

        // Keeps the counter in step with the text and caps the content at 200 characters.
        edtContent?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                editable?.let {
                    tvContentNum?.text = it.length.toString()
                    // If 250 characters are pasted, the counter first shows 250. setText then
                    // truncates to 200 and fires this watcher again, which sets the counter to
                    // 200. Within the limit, the second pass does nothing.
                    if (it.length > 200) {
                        edtContent?.setText(it.subSequence(0, 200))
                        edtContent?.setSelection(200) // 将光标移动到文本末尾
                    }
                }
            }
        })
    }

    /**
     * Loading the dictionaries is the only startup request, and both lists stay empty until it
     * succeeds.
     */
    override fun initData() {
        getDict()
    }

    override fun onClick(view: View) {
        if (view == llBtnExpandable) {
            // Without question items there is nothing to reveal, so the toggle is ignored and
            // isExpanded stays unchanged.
            if (adapterSelQuestions?.getItems()?.isEmpty() == true) {
                return
            }
            toggleExpandCollapse()
        } else if (view == tvBtnSubmit) {
            // Each selected entry's value is cast to SystemDictApi.Data, and its code is appended.
            // Selected codes "a" and "b" give "a,b". A value of another type throws
            // ClassCastException.
            reportType = ""
            adapterSelReason?.getSelectedItems()?.let {
                reportType = ""
                it.forEach {
                    val code = (it.value as SystemDictApi.Data).code
                    if (reportType.isEmpty()) {
                        reportType = code
                    } else {
                        reportType += ",$code"
                    }
                }
            }
            // At least one reason is required. With none selected, the tap ends silently and no
            // request is sent.
            if (reportType.isEmpty()) {
                return
            }

            // Question codes are joined the same way but are optional, so an empty chatType still
            // goes on to submission.
            chatType = ""
            adapterSelQuestions?.getSelectedMap()?.let {
                chatType = ""
                it.forEach {
                    val code = (it.value as SystemDictApi.Data).code
                    if (chatType.isEmpty()) {
                        chatType = code
                    } else {
                        chatType += ",$code"
                    }
                }
            }
            // Keeps only non-null, non-empty paths. Grid slots without a picked image drop out, so
            // only real files reach the upload.
            val subImages = mNineGridAdapter?.getItems()?.mapNotNull {
                if (it != null && it.isNotEmpty()) {
                    it
                } else {
                    null
                }
            }

            when {
                // With no images, submit runs at once and reuses the current images and imageIds
                // values. Otherwise the upload runs first, and it calls submit itself.
                subImages?.isEmpty() == true -> submit()
                else -> updateImage(subImages!!)
            }
        }
    }

    /**
     * Fades out over 300 ms. Only when the fade ends is the view removed from layout, so it stays
     * visible while fading.
     */
    private fun collapseView() {
        expandableLayout?.let {
            it.animate()
                .alpha(0f)
                .setDuration(300)
                .withEndAction {
                    it.visibility = View.GONE
                    it.layoutParams.height = 0
                }
                .start()
        }
    }

    /**
     * Height and visibility are set before the fade starts, so the layout takes its full size at
     * once and then fades in.
     */
    private fun expandView() {
        expandableLayout?.let {
            val animator = it.animate()
                .alpha(1f)
                .setDuration(300)
            it.layoutParams.height =
                ViewGroup.LayoutParams.WRAP_CONTENT
            it.visibility = View.VISIBLE
            animator.start()
        }
    }

    /**
     * The text, the arrow rotation and the panel change together, and the flag flips only after
     * them. An expand turns the arrow 0→180 and a collapse turns it 180→360, which looks the same
     * as the starting position.
     */
    private fun toggleExpandCollapse() {
        if (isExpanded) {
            tvExpandable?.text = getString(AppResIds.StringRes.tv_expand)
            startExpandDownAnimation(180f, 360f)
            collapseView()
        } else {
            tvExpandable?.text = getString(AppResIds.StringRes.tv_contraction)
            startExpandDownAnimation(0f, 180f)
            expandView()
        }
        isExpanded = !isExpanded
    }

    private fun getDict() {
        EasyHttp.post(this)
            .api(SystemDictApi().apply {
                // Both dictionary types are fetched in one comma-separated request. The response
                // is then split by matching each entry's dictType against the same strings.
                types = "\u4E3E\u62A5\u539F\u56E0,\u5BF9\u8BDD\u95EE\u9898"
            })
            .request(object : HttpCallbackProxy<HttpData<SystemDictApi.Beans>>(this) {
                // Replaces the proxy's start hook with an empty body, so nothing from the base
                // start callback runs for this request.
                override fun onHttpStart(api: IRequestApi) {}

                override fun onHttpSuccess(result: HttpData<SystemDictApi.Beans>) {
                    super.onHttpSuccess(result)
                    // Splits the single response by dictType. Only the first matching bean of each
                    // type feeds its adapter.
                    val report = result.data?.filter { it.dictType == "\u4E3E\u62A5\u539F\u56E0" }
                    val chart = result.data?.filter { it.dictType == "\u5BF9\u8BDD\u95EE\u9898" }
                    if (!report.isNullOrEmpty()) {
                        // The adapter gets the dictionary's entries. Index 0
                        // is selected after the reset, so a reason is preselected and submit works
                        // without user input.
                        adapterSelReason?.setItems(report[0].dictItems.toMutableList())
                        adapterSelReason?.resetSelection()
                        adapterSelReason?.selectItems(0)
                    }
                    // Question items get no preselection, so chatType stays empty until the user
                    // picks one.
                    if (!chart.isNullOrEmpty()) {
                        adapterSelQuestions?.setItems(chart[0].dictItems.toMutableList())
                        adapterSelReason?.resetSelection()
                    }
                }
            })
    }


    private fun startExpandDownAnimation(
        fromDegrees: Float,
        toDegrees: Float,
    ) {
        ivExpandable?.let {
            // The pivot is half the icon's current width and height, so it spins about its centre.
            // fillAfter keeps the end angle after the 300 ms run.
            val rotateAnimation = RotateAnimation(
                fromDegrees,
                toDegrees,
                (it.width / 2).toFloat(),  // 设置旋转中心X
                (it.height / 2).toFloat()   // 设置旋转中心Y
            )
            rotateAnimation.fillAfter = true
            rotateAnimation.duration = 300 // 设置动画时长
            it.startAnimation(rotateAnimation)
        }

    }

    /**
     * Shows a loading dialog, then uploads on the IO dispatcher. Each execute call blocks until
     * its response arrives, so files go up one after another in list order.
     */
    private fun updateImage(images: List<String>) {
        showDialog(getString(AppResIds.StringRes.ai_loading))
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Both fields are cleared before the loop, so a repeated submit starts from empty
                // rather than appending to an earlier attempt.
                this@ReportActivity.images = ""
                this@ReportActivity.imageIds = ""
                for (path in images) {
                    val responseBody =
                        EasyHttp.post(this@ReportActivity)
                            .api(UpdateImageApi().apply {
                                file = File(path)
                                type = "2"
                            }).execute(object : ResponseClass<HttpData<UpdateImageApi.Bean>>() {})
                    val updateImageData = responseBody?.data
                    // The first URL is stored alone and later ones are appended after a comma, so
                    // uploads returning u1 and then u2 give "u1,u2". A missing first URL becomes
                    // an empty string.
                    val url = if (this@ReportActivity.images.isEmpty()) {
                        updateImageData?.url ?: ""
                    } else {
                        "${this@ReportActivity.images},${updateImageData?.url}"
                    }
                    this@ReportActivity.images = url
                    val img = if (this@ReportActivity.imageIds.isEmpty()) {
                        updateImageData?.id ?: ""
                    } else {
                        "${this@ReportActivity.imageIds},${updateImageData?.id}"
                    }
                    this@ReportActivity.imageIds = img
                }
                // UI work moves back to the main thread. An empty images value after the loop
                // counts as failure and gives a toast; anything else proceeds to submit.
                withContext(Dispatchers.Main) {
                    hideDialog()
                    if (this@ReportActivity.images.isEmpty()) {
                        toast(getString(AppResIds.StringRes.ai_upload_failed))
                    } else {
                        submit()
                    }

                }
            } catch (e: Throwable) {
                CrashReport.postCatchedException(e)
                withContext(Dispatchers.Main) {
                    toast(e.message)
                    hideDialog()
                }
            }
        }
    }


    /**
     * A "type" extra of "2" sends the report through PlotUserReportApi with the id set by setId.
     * Any other value, including none, uses ReportApi with the id set by setAiId.
     */
    private fun submit() {
        if (getString("type") == "2") {
            EasyHttp.post(this)
                .api(PlotUserReportApi().apply {
                    setId(getString("id"))
                    setReportType(this@ReportActivity.reportType)
                    setChatType(this@ReportActivity.chatType)
                    setContent(edtContent?.text.toString())
                    setImageUrls(images)
                    setImageIds(this@ReportActivity.imageIds)
                }).request(object : HttpCallbackProxy<HttpData<Any>>(this) {
                    override fun onHttpSuccess(result: HttpData<Any>) {
                        // The screen closes only on a successful result. Otherwise it stays open
                        // with its input kept, so the user can submit again.
                        if (result.isSuccess) {
                            toastSuccess(getString(AppResIds.StringRes.toast_confirm_success))
                            finish()
                        }
                    }


                })
        } else {
            EasyHttp.post(this)
                .api(ReportApi().apply {
                    setAiId(getString("id"))
                    setReportType(this@ReportActivity.reportType)
                    setChatType(this@ReportActivity.chatType)
                    setContent(edtContent?.text.toString())
                    setImageUrls(images)
                    setImageIds(this@ReportActivity.imageIds)
                    // The reported IM user is attached only when the "from_im_id" extra is present
                    // and non-empty.
                    if (!getString("from_im_id").isNullOrEmpty()) {
                        setReportedImUserId(getString("from_im_id"))
                    }
                }).request(object : HttpCallbackProxy<HttpData<Any>>(this) {
                    override fun onHttpSuccess(result: HttpData<Any>) {
                        if (result.isSuccess) {
                            toastSuccess(getString(AppResIds.StringRes.toast_confirm_success))
                            finish()
                        }
                    }


                })
        }
    }

    companion object {
        private const val INTENT_KEY_IN_ID = "id"
        private const val INTENT_KEY_IN_FROM_IM_ID = "from_im_id"
        private const val INTENT_KEY_IN_TYPE = "type"
        /**
         * Every extra is put even when null, so a missing argument reaches getString as a null
         * value. The key strings match the literals that submit reads.
         */
        fun start(context: Context, id: String? = null, fromImId: String? = null, type: String? = null) {
            val intent = Intent(context, ReportActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_ID, id)
            intent.putExtra(INTENT_KEY_IN_FROM_IM_ID, fromImId)
            intent.putExtra(INTENT_KEY_IN_TYPE, type)
            context.startActivity(intent)
        }
    }
}
