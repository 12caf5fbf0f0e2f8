/*
 * Shows the stored user's invite code and invite total, read once in initData from SaveDataHelper.
 */
package com.peldavex.ai.ui.activity

import android.widget.TextView
import app.resource.R
import app.settings.SaveDataHelper
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.extendedfunction.orIfEmpty

class InviteActivity : AppActivity() {

    private val tvCode: TextView? by lazy { findViewById(R.id.tvCode) }
    private val tvInviteTotal: TextView? by lazy { findViewById(R.id.tvInviteTotal) }

    override fun getLayoutId(): Int {
        return R.layout.invite_activity
    }

    override fun initView() {
    }

    override fun initData() {
        val item = SaveDataHelper.getUserInfo()
        // With no saved user, both views get a null value.
        tvCode?.text = item?.code

        // orIfEmpty is given "0" as the fallback for the invite total.
        tvInviteTotal?.text = item?.inviteTotal.orIfEmpty("0")
    }
}
