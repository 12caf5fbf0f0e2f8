/*
 * Shows the email-and-verification-code login screen and hands the entered email and code to
 * LoginUtils.login when the submit button is pressed. Views are looked up lazily and wired in
 * initView, and initData starts soft-keyboard tracking and loads web config when the cache is
 * empty. Taps pass through onClick, which checks the inputs, requests codes through getCaptcha and
 * opens agreement pages. The keyboard callbacks slide the form up and back down. When the server
 * host is the default one, isDebug makes the code field optional and debugLogin builds a code from
 * the clock.
 */
package com.peldavex.ai.ui.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import core.InputWatcher
import app.resource.R
import app.settings.AppConfig
import app.settings.ClickFilter
import app.settings.ConfigCache
import app.settings.SaveDataHelper
import helper.KeyboardHelper
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.common.activity.BrowserActivity
import com.peldavex.ai.extendedfunction.animateCheckBox
import com.peldavex.ai.http.api.GetConfigsApi
import com.peldavex.ai.http.api.UserEmailCaptchaApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.util.LoginUtils
import com.peldavex.widget.view.CountdownView
import com.peldavex.widget.view.SubmitButton
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.tencent.bugly.crashreport.CrashReport
import java.util.Calendar

class LoginEmailActivity : AppActivity(), KeyboardHelper.Listener, TextView.OnEditorActionListener {

    /** 头部 */
    private val llTips: LinearLayout? by lazy { findViewById(R.id.llTips) }

    /** 内容部 */
    private val llBody: LinearLayout? by lazy { findViewById(R.id.llBody) }

    /** 邮箱背景 */
    private val llEmail: LinearLayout? by lazy { findViewById(R.id.llEmail) }

    /** 邮箱输入 */
    private val etEmail: EditText? by lazy { findViewById(R.id.etEmail) }

    /** 重置密码-验证码 */
    private val etCode: EditText? by lazy { findViewById(R.id.etCode) }

    /** 重置密码-获取验证码 */
    private val countdownView: CountdownView? by lazy { findViewById(R.id.cvResetCountdown) }

    /** 提交 */
    private val btnCommit: SubmitButton? by lazy { findViewById(R.id.btnCommit) }

    /** 协议 */
    private val llAgreement: LinearLayout? by lazy { findViewById(R.id.llAgreement) }

    /** 协议-是否选中 */
    private val checkBox: AppCompatCheckBox? by lazy { findViewById(R.id.cbCheckbox) }

    /** 协议-同意协议 */
    private val tvBtnCheckbox: TextView? by lazy { findViewById(R.id.tvBtnCheckbox) }

    /** 协议-用户协议 */
    private val tvUserAgreement: TextView? by lazy { findViewById(R.id.tvUserAgreement) }

    /** 协议-隐私协议 */
    private val tvPrivacyAgreement: TextView? by lazy { findViewById(R.id.tvPrivacyAgreement) }

    /** 重发验证码 */
    private val llBtnResendCode: LinearLayout? by lazy { findViewById(R.id.llBtnResendCode) }

    /** 重发验证码 */
    private val countdownViewResend: CountdownView? by lazy { findViewById(R.id.cvResendCountdown) }

    /** 登入方式切换 */
    private val tvBtnLoginToggle: TextView? by lazy { findViewById(R.id.tvBtnLoginToggle) }

    /** 商店appLogo*/
    private val imgLogo: ImageView? by lazy { findViewById(R.id.imgLogo) }
    private val tvName: TextView? by lazy { findViewById(R.id.tvName) }

    /** 获取验证码次数 */
    private var number = 0

    /** logo 缩放大小 */
    private val logoScale = 0.8f

    /** 动画执行时间 */
    private val animTime = 300

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, LoginEmailActivity::class.java)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so
            // the flag is added only in that case.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.login_email_activity
    }

    override fun initView() {
        // When the shop flag is "1", the logo is hidden and the shop app name is shown instead.
        if (AppConfig.appShopFlag == "1"){
            imgLogo?.visibility = View.GONE
            tvName?.text = getString(R.string.app_name_shop) + "！"
        }
        checkBox?.animateCheckBox(this,40)
        setOnClickListener(
            countdownView,
            countdownViewResend,
            btnCommit,
            tvUserAgreement,
            tvPrivacyAgreement,
            tvBtnLoginToggle
        )
        // Lets the keyboard's done action on the code field submit through onEditorAction.
        etCode?.setOnEditorActionListener(this)
        // InputWatcher enables the submit button from the bound inputs, so in debug mode only the
        // email is needed. That lets onClick reach debugLogin with an empty code.
        if (isDebug()) {
            btnCommit?.let { submitButton ->
                InputWatcher.bind(this)
                    .addInput(etEmail)
                    .setButton(submitButton)
                    .start()
            }
        } else {
            btnCommit?.let { submitButton ->
                InputWatcher.bind(this)
                    .addInput(etEmail)
                    .addInput(etCode)
                    .setButton(submitButton)
                    .start()
            }
        }
    }

    override fun initData() {
        //监听软键盘
        postDelayed({
            // Registration waits 500 ms after initData, so no keyboard callbacks arrive before
            // then.
            KeyboardHelper.attach(this).register(this)
        }, 500)

        // Config is fetched only when the shared cache is empty, so it loads at most once while
        // the cache holds entries.
        if (ConfigCache.getConfigMap().isEmpty()){
            //获取web配置
            getConfig("系统协议")
        }
    }

    override fun onClick(v: View) {
        // The submit branch comes before the ClickFilter check, so submit taps are never filtered.
        // Only the countdown and agreement taps are throttled.
        if (v == btnCommit) {
            // Debug mode with an empty code skips validation and the agreement check and goes to
            // debugLogin.
            if (isDebug() && etCode?.getText()?.toString().isNullOrEmpty()) {
                debugLogin()
                return
            }

            val email = etEmail?.text.toString()
            val code = etCode?.text?.toString().toString()
            // The checks run in order: email, then code, then the agreement box. The first failure
            // shakes its field, puts the button in the error state with 3000, shows a toast and
            // stops.
            if (email.isEmpty()){
                llEmail?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                btnCommit?.showError(3000)
                toast(getString(R.string.toast_email_error))
                return
            }

            if (code.isEmpty()) {
                etCode?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                btnCommit?.showError(3000)
                toast(getString(R.string.toast_code_error))
                return
            }

            if (checkBox?.isChecked == false) {
                llAgreement?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                toast(getString(R.string.toast_read_error))
                btnCommit?.showError(3000)
                return
            }
            hideKeyboard(currentFocus)
            // The activity is passed three times and the class is passed as well; how LoginUtils
            // uses them is decided there.
            LoginUtils.login(
                this, this,this,
                LoginEmailActivity::class.java, email, code,
                btnCommit, true
            )
            return
        }

        if (ClickFilter.isFastClick(v)) return

        if (v == countdownView) {
            // 获取邮箱验证码
            getCaptcha()
            return
        }
        if (v == countdownViewResend){
            // 重新获取一次邮箱验证码
            getCaptcha("2")
            return
        }
        if (v == tvBtnLoginToggle) {
            return
        }
        if (v == tvUserAgreement) {
            // With no URL cached yet, the user sees a waiting toast while the config request
            // starts, and must tap again to open the page.
            if (AppConfig.userProtocolUrl.isEmpty()){
                toast(getString(R.string.toast_waiting))
                //获取web配置
                getConfig("系统协议")
            }else{
                BrowserActivity.start(this, AppConfig.userProtocolUrl, getString(R.string.registration_agreement))
            }
            return
        }
        if (v == tvPrivacyAgreement) {
            if (AppConfig.privacyProtocolUrl.isEmpty()){
                toast(getString(R.string.toast_waiting))
                //获取web配置
            getConfig("系统协议")
            }else{
                BrowserActivity.start(this, AppConfig.privacyProtocolUrl, getString(R.string.privacy_policy))
            }
            return
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Submits only when the button is currently enabled, so the done key cannot get around
        // InputWatcher's rule. Returning true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_DONE && btnCommit != null && btnCommit!!.isEnabled) {
            onClick(btnCommit!!)
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // Resets the button each time the screen resumes, so a progress or error state from an
        // earlier attempt does not remain.
        btnCommit?.reset()
    }

    /**
     * [KeyboardHelper.Listener]
     */
    override fun onSoftKeyboardClosed() {
        // The body animates from wherever it is now back to 0, so a partly finished open animation
        // still ends at rest.
        llBody?.let { body ->
            ObjectAnimator
                .ofFloat(body, "translationY", body.translationY, 0f)
                .apply {
                    duration = animTime.toLong()
                    interpolator = AccelerateDecelerateInterpolator()
                    start()
                }
        }
        llTips?.let { tips ->
            tips.pivotX = 0F
            // With the pivot at the bottom-left corner, scaling keeps the header anchored to its
            // lower left edge.
            tips.pivotY = tips.height.toFloat()
            // This return leaves onSoftKeyboardClosed itself. That is harmless because the header
            // block is the last step; it skips the reverse animation when the header was never
            // moved.
            if (tips.translationY == 0F) return
            AnimatorSet().apply {
                play(
                    ObjectAnimator.ofFloat(
                        tips,
                        "translationY",
                        tips.translationY,
                        0f
                    )
                ).with(ObjectAnimator.ofFloat(tips, "scaleX", logoScale, 1f))
                    .with(ObjectAnimator.ofFloat(tips, "scaleY", logoScale, 1f))
                duration = animTime.toLong()
                start()
            }
        }
    }

    override fun onSoftKeyboardOpened(keyboardHeight: Int) {
        try {
            // Body and header both move up by the submit button's height. For example, a 144 px
            // button gives translationY -144, and 0 when the button is missing. The header also
            // shrinks to logoScale.
            llBody?.let { body ->
                ObjectAnimator.ofFloat(
                    body,
                    "translationY",
                    0f,
                    -(btnCommit?.height?.toFloat() ?: 0f)
                ).apply {
                    duration = animTime.toLong()
                    interpolator = AccelerateDecelerateInterpolator()
                    start()
                }
            }
            llTips?.let { tips ->
                tips.pivotX = 0F
                tips.pivotY = tips.height.toFloat()
                AnimatorSet().apply {
                    play(
                        ObjectAnimator.ofFloat(
                            tips,
                            "translationY",
                            0f,
                            -(btnCommit?.height?.toFloat() ?: 0f)
                        )
                    ).with(ObjectAnimator.ofFloat(tips, "scaleX", 1f, logoScale))
                        .with(ObjectAnimator.ofFloat(tips, "scaleY", 1f, logoScale))
                    duration = animTime.toLong()
                    start()
                }
            }
        } catch (e: Exception) {
            // Animation failures are reported to the crash reporter instead of crashing the
            // screen.
            CrashReport.postCatchedException(e)
        }
    }

    private fun isDebug(): Boolean {
        // "Debug" here means only that the configured server host is the default one.
        return AppConfig.isServerHostDefault()
    }

    /**
     * 调试模式帅登录
     */
    private fun debugLogin() {
        try {
            hideKeyboard(currentFocus)
            btnCommit?.showProgress()
            // After a 1000 ms delay that keeps the progress state visible, a code is built from
            // the current time.
            postDelayed({
                val c = Calendar.getInstance()
                var de = c.get(Calendar.HOUR_OF_DAY).toString()
                if (c.get(Calendar.HOUR_OF_DAY) < 10) {
                    de = "0" + c.get(Calendar.HOUR_OF_DAY)
                }
                var de1 = c.get(Calendar.MINUTE).toString()
                if (c.get(Calendar.MINUTE) < 10) {
                    de1 = "0" + c.get(Calendar.MINUTE)
                }
                var de2 = c.get(Calendar.DAY_OF_MONTH).toString()
                if (c.get(Calendar.DAY_OF_MONTH) < 10) {
                    de2 = "0" + c.get(Calendar.DAY_OF_MONTH)
                }
                // The code is hour, minute and day of month, each padded to two digits. For
                // example, 9:05 on the 3rd gives "09"+"05"+"03" = "090503".
                val code = de + de1 + de2
                val emailNum = etEmail?.text.toString()
                LoginUtils.login(
                    this, this, this,
                    LoginEmailActivity::class.java, emailNum, code,
                    btnCommit, true
                )
            }, 1000L)
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
    }

    /**
     * 获取邮箱验证码
     */
    private fun getCaptcha(channel: String="1") {
        val email = etEmail?.text.toString()
        // Uses the same empty-email rejection as submit, including the error state on the submit
        // button.
        if (email.isEmpty()){
            llEmail?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
            btnCommit?.showError(3000)
            toast(getString(R.string.toast_email_error))
            return
        }
        // The type is always "0" from this screen; only the email and the channel change.
        val api = UserEmailCaptchaApi().apply {
            setEmail(email)
            setType("0")
            setChannel(channel)
        }
        EasyHttp.post(this).api(api).request(object : HttpCallbackProxy<HttpData<Void>>(this) {
            override fun onHttpSuccess(result: HttpData<Void>) {
                toast(R.string.common_code_send_hint)
                if (channel=="1") {
                    countdownView?.setText(getString(R.string.login_try))
                    countdownView?.start()
                }else{
                    countdownViewResend?.setText(getString(R.string.login_try_code))
                    countdownViewResend?.start()
                }
                // For example, the first successful channel-1 send sets number to 1 and the second
                // sets it to 2, which shows the resend row. A third success sets it to 3, and
                // later sends leave it there.
                if (channel=="1") {
                    if (number < 3) {
                        number++
                        if (number == 2) {
                            llBtnResendCode?.visibility = View.VISIBLE
                        }
                    }
                }
            }
        })
    }

    /**
     * 获取配置
     */
    private fun getConfig(configName: String) {
        val api = GetConfigsApi().apply {
            setConfigName(configName)
        }
        EasyHttp.post(this).api(
            api
        ).request(object : HttpCallbackProxy<HttpData<GetConfigsApi.Bean>>(this) {
            // Overriding with an empty body means nothing runs when this request starts.
            override fun onHttpStart(api: IRequestApi) {

            }
            // Each returned bean's data list is copied into the shared ConfigCache map as key to
            // value. A null key or value is stored as the text "null", because toString on null
            // gives that string.
            override fun onHttpSuccess(result: HttpData<GetConfigsApi.Bean>) {
                if (result.isSuccess()) {
                    val listA = result.getData()
                    listA?.let {
                        for (iB in it) {
                            val datas = iB.getDataList()
                            datas?.let {
                                for (data in it) {
                                    ConfigCache.getConfigMap()[data?.getKey().toString()] = data?.getValue().toString()
                                }
                            }
                        }
                    }
                    // Runs only after a successful result, once the cache has been filled.
                    SaveDataHelper.saveStartPage(AppConfig.getStartPage())
                }
            }
        })
    }
}
