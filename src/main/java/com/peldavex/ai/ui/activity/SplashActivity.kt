package com.peldavex.ai.ui.activity

import android.widget.ImageView
import app.base.BaseDialog
import app.glide.ImageLoader
import app.resource.R
import app.settings.SaveDataHelper
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.ui.dialog.PrivacyPolicyDialog

/**
 *    desc   : 启动界面：显示保存的启动页图片（有则显示），同意隐私政策后进入首页
 */
class SplashActivity : AppActivity() {

    override fun getLayoutId(): Int = R.layout.splash_activity

    override fun initView() {
        val startPage = SaveDataHelper.getStartPage()
        if (startPage.isNotEmpty()) ImageLoader.loadImage(this, findViewById<ImageView>(R.id.iv_splash_start_page), startPage)
    }

    override fun initData() {
        if (SaveDataHelper.isPrivacyPolicyAgreed()) {
            openHome()
            return
        }
        // The dialog can't be dismissed by back or an outside tap: the user agrees or leaves.
        PrivacyPolicyDialog.Builder(this)
            .setListener(object : PrivacyPolicyDialog.Listener {
                override fun onConfirm(dialog: BaseDialog?) {
                    SaveDataHelper.savePrivacyPolicyAgreed(true)
                    openHome()
                }

                override fun onCancel(dialog: BaseDialog?) {
                    finish()
                }
            })
            .show()
    }

    private fun openHome() {
        HomeActivity.start(this)
        finish()
    }
}
