package com.peldavex.ai.ui.activity

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import app.glide.ImageLoader
import app.resource.R
import app.settings.SaveDataHelper
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.extendedfunction.orIfEmpty

/**
 *    desc   : 个人资料：头像、昵称、个性签名（取自本地保存的用户信息）
 */
class PersonalDataActivity : AppActivity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, PersonalDataActivity::class.java))
        }
    }

    private val ivAvatar: ImageView? by lazy { findViewById(R.id.iv_avatar) }
    private val tvName: TextView? by lazy { findViewById(R.id.tv_name) }
    private val tvSignature: TextView? by lazy { findViewById(R.id.tv_personality_signature) }

    override fun getLayoutId(): Int = R.layout.personal_data_activity

    override fun initView() {
    }

    /** Reads the saved user info on every open, so changes made elsewhere show up here. */
    override fun initData() {
        val user = SaveDataHelper.getUserInfo() ?: return
        ImageLoader.loadAvatar(this, ivAvatar, user.avatarUrl)
        // As on the mine page, the user code stands in for an empty nickname.
        tvName?.text = user.nickName.ifEmpty { user.code }
        tvSignature?.text = user.signature.orIfEmpty(getString(R.string.nothing_behind))
    }
}
