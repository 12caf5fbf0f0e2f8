/*
 * Collects an optional invitation code, typed by hand or filled in from the clipboard, and posts
 * it to the server. Callers open the screen either with start, which leads to the home screen
 * afterwards, or with startForResult and a from value. When from is "1", the code goes back to the
 * caller through ResultCallback instead. The clipboard listener that initView registers stays
 * active until onDestroy removes it.
 */
package com.peldavex.ai.ui.activity

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.base.ActivityLauncher
import app.resource.R
import app.settings.AppConfig
import app.settings.ClickFilter
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.http.api.UserEnterInviteCodeApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.util.LoginUtils
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.tencent.bugly.crashreport.CrashReport

class EnterInvitationCodeActivity  : AppActivity() {

    private val etCode by lazy { findViewById<EditText>(R.id.etCode) }
    private val img by lazy { findViewById<ImageView>(R.id.img) }
    private val tvName by lazy { findViewById<TextView>(R.id.tvName) }

    private var clipboard: ClipboardManager? = null
    private var listener: ClipboardManager.OnPrimaryClipChangedListener? = null

    companion object {
        /**
         * Extra key that initData and onClick read through getString; only the value "1" switches
         * the screen to returning a result.
         */
        private const val INTENT_KEY_IN_from: String = "from"
        private const val INTENT_KEY_OUT_CODE: String = "code"

        fun start(
            activity: ActivityLauncher
        ) {
            val intent = Intent(activity, EnterInvitationCodeActivity::class.java)
            activity.startActivity(intent)
        }

        fun startForResult(
            activity: ActivityLauncher,
            from: String?,
            onInputCode: (String) -> Unit
        ) {
            val intent = Intent(activity, EnterInvitationCodeActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_from, from)
            activity.startActivityForResult(
                intent, ResultCallback(
                    onInputCode
                )
            )
        }

        // 把输入的邀请码回传给调用方，取消或没有邀请码时回传空字符串
        class ResultCallback(private val onInputCode: (String) -> Unit) :
            ActivityLauncher.ActivityResultCallback {
            /**
             * Every path except RESULT_OK with a non-empty code reports an empty string, so
             * callers treat "" as no code. Finishing with a blank field sets no result, so data
             * arrives null here.
             */
            override fun onActivityResult(resultCode: Int, data: Intent?) {
                if (data == null) {
                    onInputCode("")
                    return
                }
                val resultData: String? = data.getStringExtra(INTENT_KEY_OUT_CODE)
                if (resultData == null || resultData.isEmpty()) {
                    onInputCode("")
                    return
                }
                if (resultCode == Activity.RESULT_OK) {
                    onInputCode(resultData)
                } else {
                    onInputCode("")
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.enter_invitation_code_activity
    }

    override fun initData() {

        val string = getString(INTENT_KEY_IN_from)
        // Only result mode gets a back arrow in the title bar.
        if(string == "1") {
            val titleBar = titleBar
            titleBar?.setLeftIcon(ContextCompat.getDrawable(this, R.drawable.arrows_left_ic))
        }
    }

    override fun initView() {

        // The shop variant hides the image and shows the shop app name followed by a full-width
        // exclamation mark.
        if (AppConfig.appShopFlag == "1") {
            img?.setVisibility(View.GONE)
            tvName?.setText(getString(R.string.app_name_shop) + "！")
        }

        setOnClickListener(R.id.tvBtnConfirm)

        // as? leaves clipboard null if the service is not a ClipboardManager; both the listener
        // and onDestroy check for that.
        clipboard = getSystemService(CLIPBOARD_SERVICE) as? ClipboardManager
        // 剪贴板内容变化时自动填入邀请码
        listener = ClipboardManager.OnPrimaryClipChangedListener {
            try {
                // Only the first clip item's text is used, and it replaces whatever is in etCode;
                // any exception goes to the Bugly crash report rather than crashing the screen.
                var clip: ClipData? = if (clipboard != null) clipboard!!.primaryClip else null
                if (clip != null && clip.itemCount > 0 && clip.getItemAt(0).text != null) {
                    var itemAt = clip.getItemAt(0)
                    var text = itemAt.text.toString();
                    etCode?.setText(text);
                }

            } catch (e: Exception) {
                CrashReport.postCatchedException(e)
            }

        };
        clipboard?.addPrimaryClipChangedListener(listener);
    }

    override fun onClick(view: View) {

        // Quick repeated taps are dropped so the code is not posted twice.
        if (ClickFilter.isFastClick(view)){
            return;
        }
        if (view.id == R.id.tvBtnConfirm) {
            // A blank code skips the request: outside result mode the user goes straight home, and
            // in result mode the activity just finishes and the caller receives "".
            if (etCode?.text?.toString().isNullOrBlank()){
                val string = getString(INTENT_KEY_IN_from)
                if(string != "1") {
                    LoginUtils.openHome(this)
                }
                finish()
            } else {
                EasyHttp.post(this)
                    .api(UserEnterInviteCodeApi().apply { setCode(etCode?.text?.toString()) })
                    .request(object : HttpCallbackProxy<HttpData<Any>>(this) {
                        override fun onHttpSuccess(result: HttpData<Any>) {
                            if (result.isSuccess()){

                                // A failed response does nothing here, so the user stays on the
                                // screen to correct the code.
                                val string = getString(INTENT_KEY_IN_from)
                                // Result mode hands the entered text back with RESULT_OK;
                                // otherwise the user goes on to the home screen.
                                if(string == "1") {
                                    val intent = Intent();
                                    val code = etCode?.text?.toString();
                                    intent.putExtra(INTENT_KEY_OUT_CODE, code);
                                    setResult(Activity.RESULT_OK, intent);
                                }else{
                                    LoginUtils.openHome(this@EnterInvitationCodeActivity)
                                }
                                finish()
                            }
                        }
                    })
            }
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Unregisters the listener added in initView so the clipboard service stops calling into
        // this finished activity.
        if (clipboard != null) {
            clipboard!!.removePrimaryClipChangedListener(listener)
        }
    }
}
