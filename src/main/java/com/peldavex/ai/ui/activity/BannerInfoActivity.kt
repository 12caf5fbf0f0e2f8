/*
 * Shows one banner as a full image under a title. start() puts the URL and title into the intent,
 * and initData reads both back with the same keys. It then sets the title bar text and loads the
 * image at its original size through ImageLoader. initView has no work to do.
 */
package com.peldavex.ai.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import com.peldavex.ai.app.AppActivity
import app.glide.ImageLoader
import app.resource.AppResIds

class BannerInfoActivity :  AppActivity(){
    companion object {
        fun start(
            context: Context,
            url:String?,
            title:String?
        ){
            val intent = Intent(context, BannerInfoActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_URL,url)
            intent.putExtra(INTENT_KEY_IN_TITLE,title)
            context.startActivity(intent)
        }
        private const val INTENT_KEY_IN_URL = "url"
        private const val INTENT_KEY_IN_TITLE = "title"
    }

    private val ivImage by lazy { findViewById<ImageView>(AppResIds.IdRes.iv_image)}
    override fun getLayoutId(): Int = AppResIds.LayoutRes.banner_info_activity

    override fun initView() {

    }

    override fun initData() {
        // The title bar is filled from the title extra passed to start; it is null-safe because
        // titleBar may be absent.
        titleBar?.setTitle(getString(INTENT_KEY_IN_TITLE))
        ImageLoader.loadOriginalSize(
            this,
            ivImage,
            getString(INTENT_KEY_IN_URL)
        )
    }
}
