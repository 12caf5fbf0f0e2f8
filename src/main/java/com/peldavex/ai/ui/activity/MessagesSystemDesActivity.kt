/*
 * Shows the details of one system message that arrives as a Parcelable extra. start puts the bean
 * into the intent under INTENT_KEY_IN_BEAN. initData reads it back and fills the title, content,
 * name and time views, and it hides the image view when the bean has no image.
 */
package com.peldavex.ai.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.glide.ImageLoader
import app.resource.R
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.http.api.MessageSystemApi

class MessagesSystemDesActivity : AppActivity() {


    private val tvTitle: TextView? by lazy { findViewById(R.id.tvTitle) }
    private val ivImage: ImageView? by lazy { findViewById(R.id.ivImage) }
    private val tvContent: TextView? by lazy { findViewById(R.id.tvContent) }
    private val tvName: TextView? by lazy { findViewById(R.id.tvName) }
    private val tvTime: TextView? by lazy { findViewById(R.id.tvTime) }

    companion object {
        private const val INTENT_KEY_IN_BEAN = "bean"

        /**
         *
         * @param context   上下文
         * @param bean      详情对象
         */
        fun start(context: Context, bean: MessageSystemApi.Data?) {
            // A null bean is still put into the intent, and initData then gives each text view
            // null text and hides the image.
            context.startActivity(
                Intent(context, MessagesSystemDesActivity::class.java).also {
                    it.putExtra(INTENT_KEY_IN_BEAN, bean)
                    if (context !is Activity) {
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.messages_system_des_activity
    }

    override fun initView() {
    }

    override fun initData() {
        val bean: MessageSystemApi.Data? = getParcelable(INTENT_KEY_IN_BEAN)
        tvTitle?.text = bean?.title
        tvContent?.text = bean?.content
        tvName?.text = bean?.name
        tvTime?.text = bean?.time
        // isNullOrEmpty also covers a null bean, so the image view is shown only when there is an
        // image value to load.
        if (bean?.image.isNullOrEmpty()) {
            ivImage?.visibility = View.GONE
        } else {
            ImageLoader.loadImage(this, ivImage, bean?.image)
            ivImage?.visibility = View.VISIBLE
        }
    }


}
