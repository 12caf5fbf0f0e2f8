/*
 * A settings screen that fills its rows from saved user info and host preferences, then routes row
 * taps to other screens, a logout dialog, a language cycle or a config request. The invitation row
 * depends on the invitationCode field, which is filled by initData and updated by the entry
 * screen's result callback. The companion flag isChange is shared across instances: once it is
 * set, the next onResume re-runs initData and clears the flag. When a protocol URL is still empty,
 * getConfig fetches configs into ConfigCache so that a later tap can open the page.
 */
package com.peldavex.ai.ui.activity

import android.view.View
import app.base.BaseDialog
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.common.activity.BrowserActivity
import com.peldavex.ai.http.api.GetConfigsApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.ui.dialog.MessageDialogs
import com.peldavex.ai.util.AppInfo
import com.peldavex.ai.util.LoginUtils
import com.peldavex.widget.layout.SettingBar
import com.peldavex.widget.view.SwitchButton
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import locale.LocaleUtils
import locale.Locales
import app.resource.R
import app.settings.AppConfig
import app.settings.ConfigCache
import app.settings.SaveDataHelper

/**
 * 描述 : 设置界面
 */
class SettingActivity : AppActivity(), SwitchButton.OnCheckedChangeListener {
    /**
     * Each row is looked up lazily on first use, after the layout is set, and typed nullable so
     * that the later ?. calls simply skip a row whose id isn't found.
     */
    private val accountManagementView: SettingBar? by lazy { findViewById(R.id.sb_setting_account_management) }
    private val authenticationView: SettingBar? by lazy { findViewById(R.id.sb_setting_authentication) }
    private val invitationCodeView: SettingBar? by lazy { findViewById(R.id.sb_setting_invitation_code) }
    private val teenModeView: SettingBar? by lazy { findViewById(R.id.sb_setting_teen_mode) }
    private val feedbackView: SettingBar? by lazy { findViewById(R.id.sb_setting_feedback) }
    private val aboutView: SettingBar? by lazy { findViewById(R.id.sb_setting_about) }
    private val privacyAgreementView: SettingBar? by lazy { findViewById(R.id.sb_setting_privacy_agreement) }
    private val agreementView: SettingBar? by lazy { findViewById(R.id.sb_setting_agreement) }
    private val sbSettingSwitchLayout: SettingBar? by lazy { findViewById(R.id.sb_setting_switch_layout) }
    private val sbSettingSwitchLayoutAudio: SettingBar? by lazy { findViewById(R.id.sb_setting_switch_layout_audio) }
    private val switchView: SwitchButton? by lazy { findViewById(R.id.sb_setting_switch) }
    private val switchViewAudio: SwitchButton? by lazy { findViewById(R.id.sb_setting_switch_audio) }
    override fun getLayoutId() = R.layout.setting_activity

    override fun initView() {
        setOnClickListener(
            R.id.sb_setting_account_management,
            R.id.sb_setting_authentication,
            R.id.sb_setting_invitation_code,
            R.id.sb_setting_teen_mode,
            R.id.sb_setting_feedback,
            R.id.sb_setting_about,
            R.id.sb_setting_privacy_agreement,
            R.id.sb_setting_agreement,
            R.id.sb_setting_setting_exit,
            R.id.sb_setting_language
        )
    }
    /**
     * A null or empty value means no code is bound yet, and onClick only opens the entry screen in
     * that state.
     */
    private var invitationCode :String? = ""
    override fun initData() {
        val userInfo = SaveDataHelper.getUserInfo()
        invitationCode = userInfo?.invitationCode
        // With a code present, the row shows the code and loses its right icon, matching the state
        // in which tapping it does nothing.
        if (!invitationCode.isNullOrEmpty()){
           invitationCodeView?.rightText = invitationCode
            invitationCodeView?.rightIcon = null
        }

        // Only authStatus 1 shows the "on" text; any other value, or a null userInfo, shows "off".
        if (userInfo?.authStatus == 1){
            authenticationView?.setRightText(R.string.authentication_on)
        }else{
            authenticationView?.setRightText(R.string.authentication_off)
        }
        // Both switch rows are hidden, yet the audio switch is still set up below.
        sbSettingSwitchLayout?.visibility = View.GONE
        sbSettingSwitchLayoutAudio?.visibility = View.GONE

        // A stored audioPlayModel of "1" means checked, and any other string means unchecked.
        switchViewAudio?.isChecked = SaveDataHelper.HostPrefs.audioPlayModel == "1"
        switchViewAudio?.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener{
            override fun onCheckedChanged(
                button: SwitchButton,
                isChecked: Boolean
            ) {
                // The preference is written only when it differs from the switch state, so it
                // holds "1" for on and an empty string for off; for example, stored "1" and
                // switched off becomes "".
                if (isChecked){
                    if (SaveDataHelper.HostPrefs.audioPlayModel != "1"){
                        SaveDataHelper.HostPrefs.audioPlayModel = "1"
                    }
                }else{
                    if (SaveDataHelper.HostPrefs.audioPlayModel == "1"){
                        SaveDataHelper.HostPrefs.audioPlayModel = ""
                    }
                }
            }

        })

        // Only when appShopFlag equals "1" does the about row's description change.
        if (AppConfig.appShopFlag == "1") {
            aboutView?.description = getString(R.string.about_love_ai_shop)
        }
    }
    /**
     * isChange lives in the companion, so it outlives any one screen instance; another screen can
     * call setChange(true) to make the next onResume here reload its data.
     */
    companion object{
        private var isChange = false
        fun getChange():Boolean{
            return isChange
        }

        fun setChange(change: Boolean){
            isChange = change
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.sb_setting_account_management -> { //账号管理
                startActivity(AccountManagementActivity::class.java)
            }

            R.id.sb_setting_authentication -> { //认证管理

            }

            R.id.sb_setting_invitation_code -> { //邀请码
                // When a code is already bound, the tap does nothing. An empty code from the entry
                // screen is ignored, so the field and row stay unchanged.
                if (this.invitationCode.isNullOrEmpty()){
                    EnterInvitationCodeActivity.startForResult(this, from = "1") { code ->
                        if (code.isNotEmpty()){
                            this.invitationCode = code
                            invitationCodeView?.rightText = code
                            invitationCodeView?.rightIcon = null
                        }
                    }
                }
            }

            R.id.sb_setting_teen_mode -> { //青少年模式

            }

            R.id.sb_setting_feedback -> { //意见反馈
                FeedbackActivity.start(this)
            }

            R.id.sb_setting_about -> { //关于我们
                startActivity(AboutActivity::class.java)
            }

            R.id.sb_setting_privacy_agreement -> { //隐私协议
                // An empty URL means configs have not loaded yet, so this tap only shows a toast
                // and starts a request; the user has to tap again once it finishes.
                if (AppConfig.privacyProtocolUrl.isEmpty()){
                    toast(getString(R.string.toast_no_data))
                    getConfig()
                    return
                }
                val privacyAgreementUrl = AppConfig.privacyProtocolUrl
                val title = getString(R.string.privacy_policy)
                BrowserActivity.start(this, privacyAgreementUrl, title)
            }

            R.id.sb_setting_agreement -> { //注册协议
                // This follows the same rule as the privacy row, using the user protocol URL
                // instead.
                if (AppConfig.userProtocolUrl.isEmpty()){
                    toast(getString(R.string.toast_no_data))
                    getConfig()
                    return
                }
                val agreementUrl = AppConfig.userProtocolUrl
                val title = getString(R.string.registration_agreement)
                BrowserActivity.start(this, agreementUrl, title)
            }

            R.id.sb_setting_setting_exit -> { //退出登录
                // Logout runs only from onConfirm; dismissing the dialog leaves the session as it
                // is.
                MessageDialogs.MessageDialog(this)
                    .setTitle(getString(R.string.tv_login_out))
                    .setMessageText("")
                    .setListener(object : MessageDialogs.OnMessageClickListener {
                        override fun onConfirm(dialog: BaseDialog?) {
                            LoginUtils.logout(this@SettingActivity)
                        }
                    })
                    .show()
            }

            // Each tap steps zhCn → zhTw → English → Japanese → Korean → zhCn, and any other
            // locale jumps to zhCn; for example, Korean goes to zhCn.
            R.id.sb_setting_language ->{ //循环切换语言
                val oldLocale = LocaleUtils.getLocale(this)
                val newLocale = when(oldLocale){
                    Locales.zhCn ->Locales.zhTw
                    Locales.zhTw -> Locales.english
                    Locales.english-> Locales.japanese
                    Locales.japanese-> Locales.korean
                    Locales.korean-> Locales.zhCn
                    else -> Locales.zhCn
                }
                // AppInfo is reset and cleared even when changeLanguage returns false, but the
                // restart to home happens only when it returns true.
                val flag = LocaleUtils.changeLanguage(this,newLocale)
                AppInfo.resetLanguage(this)
                AppInfo.clearCache()
                if (flag){
                    LoginUtils.restartToHome(this)
                }
            }
        }
    }

    override fun onCheckedChanged(button: SwitchButton, isChecked: Boolean) {
    }

    /**
     * Every item of every returned entry is flattened into ConfigCache's map under its key.
     * Because of the string templates, a null key or value is stored as the text "null".
     */
    private fun getConfig(type:String = "系统协议") {
        EasyHttp.post(this)
            .api(GetConfigsApi().apply {
                this.type = type
            })
            .request(object : HttpCallbackProxy<HttpData<GetConfigsApi.Bean>>(this) {
                override fun onHttpSuccess(result: HttpData<GetConfigsApi.Bean>) {
                    if (result.isSuccess) {
                        result.data?.forEach {
                            it.list?.forEach {
                                ConfigCache.getConfigMap()["${it?.key}"] = "${it?.value}"
                            }
                        }
                        // This runs after the loop, so getStartPage is called once the map already
                        // holds the fetched entries.
                        SaveDataHelper.saveStartPage(AppConfig.getStartPage())
                    }
                }
            })
    }

    /**
     * initData runs again only when the flag is set. It overwrites the labels and registers a new
     * audio listener, and the flag is cleared afterwards so later resumes skip the reload.
     */
    override fun onResume() {
        super.onResume()
        if (isChange){
            initData()
            isChange = false
        }
    }
}
