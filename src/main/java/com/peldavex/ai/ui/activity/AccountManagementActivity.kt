/*
 * Shows the account's contact detail in the phone row and opens the deletion screen from the
 * cancellation row.
 */
package com.peldavex.ai.ui.activity

import android.view.View
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.extendedfunction.orIfEmpty
import com.peldavex.widget.layout.SettingBar
import app.settings.SaveDataHelper
import app.resource.R

class AccountManagementActivity : AppActivity() {

    private val sbPhone by lazy { findViewById<SettingBar>(R.id.sb_phone) }
    private val sbAccountCancellation by lazy { findViewById<SettingBar>(R.id.sb_account_cancellation) }


    override fun getLayoutId(): Int = R.layout.account_management_activity

    override fun initView() {
        if (sbPhone != null) {
            // The saved email is passed through orIfEmpty, with the saved phone number as its
            // alternative value.
            sbPhone.setRightText(SaveDataHelper.getEmail().orIfEmpty(SaveDataHelper.getPhone()))
        }
        setOnClickListener(sbAccountCancellation)
    }

    override fun initData() {
    }

    override fun onClick(view: View) {
        // The view is compared by reference, because the listener was registered with the view
        // object rather than with its id.
        if (view == sbAccountCancellation) {
            startActivity(AccountCancelActivity::class.java)
        }
    }
}
