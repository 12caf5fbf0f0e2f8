/*
 * Shows the app's version number and about text, and checks the server for a newer release.
 * initView fills the about text, and initData then overwrites the title, logo and texts when the
 * shop flag is "1". initData also starts a silent version check that only shows or hides the
 * new-version marker. The result is cached in mBean, so tapping check-update either fetches again
 * and opens the dialog, or reuses the cached result directly.
 */
package com.peldavex.ai.ui.activity

import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.http.api.GetVersionApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.ui.dialog.UpdateDialog
import com.peldavex.widget.layout.SettingBar
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import app.settings.AppConfig
import app.settings.ClickFilter
import app.resource.R

/**
 * 关于应用
 */
class AboutActivity : AppActivity() {

    private val sbVersionNumber by lazy { findViewById<SettingBar>(R.id.sb_version_number) }
    private val sbCheckUpdate by lazy { findViewById<SettingBar>(R.id.sb_check_update) }
    private val vNewVersion by lazy { findViewById<View>(R.id.v_new_version) }
    private val tvAboutContent by lazy { findViewById<TextView>(R.id.tv_about_content) }
    private val tvAbout by lazy { findViewById<AppCompatTextView>(R.id.tvAbout) }
    private val ivLogo by lazy { findViewById<ImageView>(R.id.ivLogo) }


    override fun getLayoutId(): Int = R.layout.about_activity

    override fun initView() {
        setOnClickListener(R.id.sb_check_update)
        // ScrollingMovementMethod lets the about text scroll inside its own view when it is longer
        // than the view.
        tvAboutContent?.movementMethod = ScrollingMovementMethod()
        tvAboutContent?.text = AppConfig.getAbout()
    }

    override fun initData() {
        sbVersionNumber?.setRightText("v${AppConfig.getVersionName()}")
        getNewVersion(false)

        // This runs after initView, so in shop mode these strings replace the about text that
        // initView set.
        if (AppConfig.appShopFlag == "1") {
            title = getString(R.string.about_love_ai_shop)
            ivLogo?.setImageResource(R.mipmap.dady_logo)
            tvAboutContent?.text = getString(R.string.tv_about_shop)
            tvAbout?.text = getString(R.string.about_copyright_shop)
        }
    }

    override fun onClick(view: View) {
        // Repeated quick taps are dropped before any request or dialog starts.
        if (ClickFilter.isFastClick(view)) return
        when (view.id) {
            R.id.sb_check_update -> {
                // A null bean means no successful fetch has happened yet, so a manual fetch with
                // isShow true is made; otherwise the cached result is shown without a new request.
                if (mBean == null) {
                    getNewVersion(true)
                } else {
                    showUpdateDialog()
                }

            }

            else -> {}
        }
    }

    /**
     * Holds the last version info returned by a successful request; it stays null when the request
     * is skipped or does not succeed.
     */
    private var mBean: GetVersionApi.Bean? = null

    /**
     * 获取新版本
     *
     * @param isShow true 是主动点击检测新版本
     */
    private fun getNewVersion(isShow: Boolean) {
        // When either flag is "1", no request is made and mBean stays null, so each tap on
        // check-update comes back here and nothing is shown.
        if (AppConfig.getGoogleShopFlag() == "1") {
            return
        }
        if (AppConfig.getShopChannel() == "1") {
            return
        }
        EasyHttp.post(this).api(GetVersionApi().apply {
            setType("2")
        }).request(object : HttpCallbackProxy<HttpData<GetVersionApi.Bean>>(this@AboutActivity) {
            override fun onHttpStart(api: IRequestApi) {}
            override fun onHttpSuccess(result: HttpData<GetVersionApi.Bean>) {
                if (result.isRequestSuccess()) {
                    mBean = result.data
                    mBean?.let {
                        // A missing versionCode counts as 0; for example, a server code of 12
                        // against an installed 11 shows the marker, while 11 against 11 hides it.
                        if ((it.versionCode ?: 0) > AppConfig.getVersionCode()) {
                            vNewVersion?.visibility = View.VISIBLE
                        } else {
                            vNewVersion?.visibility = View.GONE
                        }
                        // Only a manual check opens the dialog; the silent check from initData
                        // just updates the marker.
                        if (isShow) {
                            showUpdateDialog()
                        }
                    }
                }
            }
        })
    }

    /**
     * 显示更新对话框
     */
    private fun showUpdateDialog() {
        mBean?.let {
            // Repeats the version comparison on the cached bean, so a stale cache still shows the
            // no-update toast when the installed version is not older.
            if ((it.versionCode ?: 0) > AppConfig.getVersionCode()) {
                UpdateDialog.Builder(this@AboutActivity)
                    .setVersionName(it.versionName)
                    .setForceUpdate(it.forceUpdate == "1")
                    .setUpdateLog(it.updateLog)
                    .setDownloadUrl(it.downloadUrl)
                    .show()
            } else {
                toast(R.string.update_no_update)
            }
        }

    }
}
