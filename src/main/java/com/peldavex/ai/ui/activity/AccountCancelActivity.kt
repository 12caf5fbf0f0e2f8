/*
 * Account deletion screen: the button opens a warning dialog, and only its confirm action calls
 * removeUser. That method posts UserRemoveApi and, when the response reports success, shows a
 * toast and logs the user out. If the user dismisses the dialog, or the request does not succeed,
 * the user stays on this screen and remains logged in.
 */
package com.peldavex.ai.ui.activity

import android.view.View
import app.base.BaseDialog
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.http.api.UserRemoveApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.ui.dialog.MessageDialogs
import com.peldavex.ai.util.LoginUtils
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import app.resource.R

/**
 * 账号注销
 */
class AccountCancelActivity : AppActivity() {

    override fun getLayoutId(): Int = R.layout.account_cancel_activity

    override fun initView() {
        setOnClickListener(R.id.tv_btn_cancel_account)
    }

    override fun initData() {

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_btn_cancel_account -> {
                // The confirm button is tinted with the warning colour; the listener overrides
                // only onConfirm, so cancelling just closes the dialog.
                MessageDialogs.MessageDialog(this)
                    .setTitle(getString(R.string.cancellation_risk_warning_dialog1))
                    .setMessageText(getString(R.string.cancellation_risk_warning_dialog2))
                    .setConfirmText(getString(R.string.cancellation_risk_warning_dialog3))
                    .setConfirmColor(R.color.cr_fa31)
                    .setListener(object : MessageDialogs.OnMessageClickListener {
                        override fun onConfirm(dialog: BaseDialog?) {
                            removeUser()
                        }
                    }).show()
            }


            else -> {}
        }
    }

    /**
     * 账号注销
     */
    private fun removeUser() {
        EasyHttp.post(this)
            .api(UserRemoveApi())
            .request(object : HttpCallbackProxy<HttpData<Any>>(this) {
                // The response body is typed as Any and never read; only the success flag decides
                // what happens.
                override fun onHttpSuccess(result: HttpData<Any>) {
                    if (result.isRequestSuccess()) {
                        toastSuccess(getString(R.string.cancellation_risk_warning_dialog4))
                        // Logout runs after the success toast is queued and only on a successful
                        // response.
                        LoginUtils.logout(this@AccountCancelActivity)
                    }
                }
            })
    }

}
