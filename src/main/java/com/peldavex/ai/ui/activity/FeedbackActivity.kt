/*
 * Runs a feedback screen that gathers a question text, contact info and pictures chosen in a
 * nine-grid list, then sends them to the server. A tap on the submit button checks the text, then
 * calls submit() directly when no picture is chosen, or updateImage() first. updateImage() uploads
 * each picture in turn off the main thread and stores the returned urls and ids as comma-joined
 * strings in the images and imageIds fields. submit() posts those fields with the text and closes
 * the screen on success.
 */
package com.peldavex.ai.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.adapter.NineGridAdapter
import app.resource.AppResIds
import app.settings.BaseSimpleAdapter
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.http.api.FeedbackApi
import com.peldavex.ai.http.api.UpdateImageApi
import com.peldavex.ai.http.model.HttpData
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.hjq.http.model.ResponseClass
import com.tencent.bugly.crashreport.CrashReport
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.resource.R

class FeedbackActivity : AppActivity() {
    companion object {

        /**
         * 启动反馈页面
         */
        fun start(context: Context) {
            val intent = Intent(context, FeedbackActivity::class.java)
            context.startActivity(intent)
        }
    }

    private val tvBtnSubmit: TextView? by lazy { findViewById(AppResIds.IdRes.tvBtnSubmit) }

    private val edtContent: EditText? by lazy { findViewById(AppResIds.IdRes.edtContent) }
    private val edtContact: EditText? by lazy { findViewById(AppResIds.IdRes.edtContact) }
    private val tvContentNum: TextView? by lazy { findViewById(AppResIds.IdRes.tvContentNum) }

    private val rvGridView: RecyclerView? by lazy { findViewById(AppResIds.IdRes.rvGridView) }

    private var mNineGridAdapter: NineGridAdapter? = null

    /**
     * Comma-joined results of the last upload pass, which submit() sends; two uploads yield, for
     * example, "u1,u2".
     */
    var images: String = ""
    private var imageIds: String = ""

    override fun getLayoutId() = AppResIds.LayoutRes.feedback_activity

    @SuppressLint("SetTextI18n")
    override fun initView() {
        setOnClickListener(tvBtnSubmit)

        mNineGridAdapter = NineGridAdapter(
            this, this,
            3, AppResIds.ColorRes.cr_111827
        )
        rvGridView?.run {
            setNestedScrollingEnabled(false)
            setAdapter(mNineGridAdapter)
            setItemAnimator(null)
            addItemDecoration(
                BaseSimpleAdapter(
                    resources.getDimension(R.dimen.dp_8).toInt(), true
                )
            )
        }
        // Character limit for the question text, shown as "length/200" in tvContentNum.
        val max = 200

        edtContent?.run {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                // Pasting text that makes the length 205 briefly shows "205/200", then setText
                // cuts it to 200 characters. That runs this callback again, which shows "200/200",
                // and the cursor is put back at the end.
                override fun afterTextChanged(editable: Editable?) {
                    editable?.let { s ->
                        tvContentNum?.setText("${s.length}/${max}")
                        // Cut the input back to the maximum length
                        if (s.length > max) {
                            val newText = s.subSequence(0, max)
                            this@run.setText(newText)
                            this@run.setSelection(max)
                        }
                    }
                }
            })
        }

    }

    override fun isDispatchTouchEventEnabled(): Boolean {
        return !super.isDispatchTouchEventEnabled()
    }

    override fun initData() {

    }

    override fun onClick(view: View) {
        // The text is trimmed, so input made only of spaces is rejected the same as empty input;
        // when edtContent is absent the check is skipped.
        if (view === tvBtnSubmit) {
            edtContent?.let {
                val content = it.text?.toString()?.trim()
                if (content != null && content.isEmpty()) {
                    toast(getString(AppResIds.StringRes.toast_question_error))
                    return
                }
            }
            // Drops null or empty slots from the adapter items. This local list hides the images
            // field, which submit() reads.
            val images = mNineGridAdapter?.getItems()?.filter {
                !(it as String?).isNullOrEmpty()
            }
            if (images != null && images.isEmpty()) {
                submit()
            } else {
                updateImage(images as MutableList<String?>)
            }
        }
    }

    /**
     * Sends the current images and imageIds fields, so after updateImage() they hold that pass's
     * upload results.
     */
    fun submit() {
        EasyHttp.post(this)
            .api(FeedbackApi().apply {
                content(edtContent?.text.toString())
                contact(edtContact?.text.toString())
                images(images)
                imageIds(imageIds)
            }).request(object : HttpCallbackProxy<HttpData<Any>>(this) {
                override fun onHttpSuccess(result: HttpData<Any>) {
                    // Only a successful result closes the screen; otherwise it stays open and the
                    // input is kept.
                    if (result.isSuccess()) {
                        toastSuccess(getString(AppResIds.StringRes.toast_confirm_success))
                        finish()
                    }
                }
            })
    }

    private fun updateImage(imageList: MutableList<String?>) {
        showDialog(getString(AppResIds.StringRes.ai_loading))
        // The uploads use the blocking execute() one after another on the IO dispatcher, so every
        // dialog and toast call is switched back to Main.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Cleared first so a new pass does not append to the strings from an earlier
                // attempt.
                images = ""
                imageIds = ""
                // Upload each picture and collect the returned urls and ids
                imageList.forEach {
                    val data = EasyHttp.post(this@FeedbackActivity)
                        .api(UpdateImageApi().apply {
                            file = File(it!!)
                            type = "1"
                        })
                        .execute(object : ResponseClass<HttpData<UpdateImageApi.Bean>>() {})
                    val bean = data?.data
                    // The first url starts the string and later ones are appended after a comma. A
                    // null url leaves the string unchanged, so "u1" followed by a missing url
                    // stays "u1".
                    images = when (images.isEmpty()) {
                        true -> bean?.url ?: ""
                        else -> bean?.url?.let { "${images},$it" } ?: images
                    }
                    imageIds = when (imageIds.isEmpty()) {
                        true -> bean?.id ?: ""
                        else -> bean?.id?.let { "${imageIds},$it" } ?: imageIds
                    }
                }
                withContext(Dispatchers.Main) {
                    hideDialog()
                    // Only the url string is checked: if no upload returned a url, feedback is not
                    // sent.
                    if (images.isEmpty()) {
                        toast(getString(AppResIds.StringRes.ai_upload_failed))
                        return@withContext
                    }
                    submit()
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
}
