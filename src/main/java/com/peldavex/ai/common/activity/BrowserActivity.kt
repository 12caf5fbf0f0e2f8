/*
 * Shows one web page inside the app, opened through start with a url and an optional title.
 * initView enables JavaScript, keeps link navigation inside the WebView and links the progress bar
 * and page title to the WebChromeClient. initData then sets the caller's title and loads the url.
 * Back steps through the WebView's history before leaving the screen, and the WebView is destroyed
 * before the activity.
 */
package com.peldavex.ai.common.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import app.resource.R
import com.peldavex.ai.app.AppActivity

/**
 *    desc   : 浏览器界面（协议页面、支付链接）
 */
class BrowserActivity : AppActivity() {

    companion object {
        private const val INTENT_KEY_IN_URL = "url"
        private const val INTENT_KEY_IN_TITLE = "title"

        @JvmStatic
        @JvmOverloads
        fun start(context: Context, url: String?, title: String? = null) {
            // A null or empty url opens nothing, so the screen never starts without a page to
            // load.
            if (url.isNullOrEmpty()) return
            val intent = Intent(context, BrowserActivity::class.java)
                .putExtra(INTENT_KEY_IN_URL, url)
                .putExtra(INTENT_KEY_IN_TITLE, title)
            // Starting an activity from a context that is not an Activity, such as the application
            // context, needs NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private val progressBar: ProgressBar? by lazy { findViewById(R.id.pb_browser_progress) }
    private val webView: WebView? by lazy { findViewById(R.id.wv_browser_view) }

    override fun getLayoutId(): Int = R.layout.browser_activity

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        webView?.settings?.javaScriptEnabled = true
        // Links open inside this screen.
        webView?.webViewClient = WebViewClient()
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar?.progress = newProgress
                // For example, 40 keeps the bar showing; at 100 it hides.
                progressBar?.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                // A title given by the caller wins over the page's own.
                if (getString(INTENT_KEY_IN_TITLE).isNullOrEmpty() && !title.isNullOrEmpty()) setTitle(title)
            }
        }
    }

    override fun initData() {
        getString(INTENT_KEY_IN_TITLE)?.let { setTitle(it) }
        // With no url extra the method returns before loading, leaving the page blank.
        webView?.loadUrl(getString(INTENT_KEY_IN_URL) ?: return)
    }

    override fun onBackPressed() {
        if (webView?.canGoBack() == true) webView?.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        webView?.destroy()
        super.onDestroy()
    }
}
