/*
 * Opens a screen whose layout has a fragment container and fills it with a WalletFragment created
 * with the argument "1". The static start helper is the entry point.
 */
package com.peldavex.ai.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.ui.fragment.WalletFragment
import app.resource.R

/**
 * 钱包
 */
class WalletActivity : AppActivity() {

    companion object {

        fun start(context: Context?) {
            context?.let {
                val intent = Intent(it,WalletActivity::class.java)
                // Starting an Activity from a non-Activity Context requires
                // FLAG_ACTIVITY_NEW_TASK; a null context starts nothing.
                if (it !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                it.startActivity(intent)
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.wallet_activity
    }

    override fun initView() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, WalletFragment.newInstance("1"))
            .commit()
    }

    override fun initData() {
    }
}
