/*
 * Lets the user either exchange a banknote balance or transfer it to another user, with the mode
 * picked by the "from" extra given to start. initData fills in that mode's texts and reads the
 * balance string into num. num caps the amount field and supplies the right side of the
 * "entered/balance" counter. In transfer mode, each edit of the friend field sends a user lookup,
 * and only a successful result that still matches the field fills the friend card and toUserId.
 * Confirm validates the input, asks through a dialog, then posts the request; on success the
 * returned balance replaces num, is copied to MyBanknoteActivity.num, and the screen closes after
 * one second.
 */
package com.peldavex.ai.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.base.BaseDialog
import app.glide.ImageLoader
import app.resource.AppResIds
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.extendedfunction.highlightKeywords
import com.peldavex.ai.extendedfunction.parseIntOrDefault
import com.peldavex.ai.http.api.BanknoteExchangeApi
import com.peldavex.ai.http.api.BanknoteQueryUserApi
import com.peldavex.ai.http.api.BanknoteTransferApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.ui.dialog.MessageDialogs
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy

class MyBanknoteExchangeActivity : AppActivity() {
    private val etFriend: EditText? by lazy { findViewById(AppResIds.IdRes.etFriend) }
    private val etNum: EditText? by lazy { findViewById(AppResIds.IdRes.etNum) }
    private val tvNumCount: TextView? by lazy { findViewById(AppResIds.IdRes.tvNumCount) }
    private val tvExplainTitle: TextView? by lazy { findViewById(AppResIds.IdRes.tvExplainTitle) }
    private val tvExplain: TextView? by lazy { findViewById(AppResIds.IdRes.tvExplain) }

    private val flFriend: FrameLayout? by lazy { findViewById(AppResIds.IdRes.flFriend) }
    private val llFriend: LinearLayout? by lazy { findViewById(AppResIds.IdRes.llFriend) }
    private val ivFriendAvatar: ImageView? by lazy { findViewById(AppResIds.IdRes.ivFriendAvatar) }
    private val tvFriendName: TextView? by lazy { findViewById(AppResIds.IdRes.tvFriendName) }
    private val tvFriendId: TextView? by lazy { findViewById(AppResIds.IdRes.tvFriendId) }
    private val tvBtnConfirm: TextView? by lazy { findViewById(AppResIds.IdRes.tvBtnConfirm) }

    /**
     * Balance kept as a string. It is the upper limit for the amount field and the right side of
     * the counter, and is compared with amounts through parseIntOrDefault. A successful exchange
     * or transfer replaces it with the returned balance.
     */
    var num: String? = "0"
    /**
     * Smallest amount a transfer accepts; exchanges are never checked against it.
     */
    private var minNum = 5

    @SuppressLint("SetTextI18n")
    private fun initEdit() {
        etNum?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                if (text.isNotEmpty()) {
                    try {
                        val longValue = text.toLong()
                        // Clamp the input to the available amount
                        if (longValue > num.parseIntOrDefault()) {
                            // setText runs this watcher again with the capped text, which is no
                            // longer over the limit. For example, with num "20" and "25" typed,
                            // the field becomes "20" and the counter reads "20/20".
                            etNum?.setText(num)
                            tvNumCount?.apply {
                                setText("${num}/$num")
                                // This return leaves afterTextChanged itself, not just the apply
                                // block, so the hint reset below is left to the nested pass that
                                // setText started.
                                return
                            }
                            return
                        }
                        // Restores the default hint and grey hint colour, undoing the red
                        // minimum-amount warning that onClick may have set.
                        etNum?.setHint(getString(AppResIds.StringRes.banknote_input_toast))
                        tvNumCount?.apply {
                            setText(longValue.toString() + "/$num")
                        }
                        etNum?.apply {
                            setHintTextColor(
                                getColor(
                                    AppResIds.ColorRes.cr_9ca3af
                                )
                            )
                        }
                    } catch (e: NumberFormatException) {
                        etNum?.setHint(getString(AppResIds.StringRes.banknote_input_toast))
                        tvNumCount?.apply {
                            setText("0/$num")
                        }
                        etNum?.apply {
                            setHintTextColor(
                                getColor(
                                    AppResIds.ColorRes.cr_9ca3af
                                )
                            )
                        }
                    }
                } else {
                    tvNumCount?.apply {
                        setText("0/$num")
                    }
                    etNum?.setHint(getString(AppResIds.StringRes.banknote_input_toast))
                    etNum?.apply {
                        setHintTextColor(
                            getColor(
                                AppResIds.ColorRes.cr_9ca3af
                            )
                        )
                    }
                }
            }
        })
        etFriend?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // An empty field drops any recipient and hides the friend card, so onClick will
                // refuse a transfer.
                if (s == null || s.isEmpty()) {
                    toUserId = ""
                    llFriend?.visibility = View.GONE
                } else {
                    // Every edit drops the previous recipient and sends a new lookup with the
                    // current text.
                    toUserId = ""
                    queryUser(s.toString())
                }
            }

        })
    }

    companion object {
        private const val INTENT_KEY_IN_FROM = "from"
        private const val INTENT_KEY_IN_NUM = "num"

        /**
         * A null context makes this return without starting anything. "from" equal to "1" selects
         * exchange mode; any other value, null included, gives transfer mode.
         */
        fun start(context: Context?, from: String?, num: String?) {
            if (context == null) {
                return
            }
            val intent = Intent(context, MyBanknoteExchangeActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_FROM, from)
            intent.putExtra(INTENT_KEY_IN_NUM, num)
            // Android requires a new task when an activity is started from a context that is not
            // an Activity.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Compares the value getString returns for the "from" key with "1".
     */
    private fun isExchange(): Boolean {
        return getString(INTENT_KEY_IN_FROM) == "1"
    }

    /**
     * Recipient id for a transfer; null before the friend field is first edited. Null or empty
     * makes onClick reject the transfer.
     */
    private var toUserId: String? = null
    /**
     * One request goes out per edit, so several can be in flight at once and may answer out of
     * order; both callbacks therefore compare uid with the current field text first.
     */
    private fun queryUser(uid: String) {
        EasyHttp.post(this)
            .api(BanknoteQueryUserApi().apply { setUid(uid) })
            .request(object : HttpCallbackProxy<HttpData<BanknoteQueryUserApi.Bean>>(this@MyBanknoteExchangeActivity) {
                @SuppressLint("SetTextI18n")
                override fun onHttpSuccess(result: HttpData<BanknoteQueryUserApi.Bean>) {
                    // A result for text no longer in the field is ignored.
                    if (etFriend?.text?.toString() != uid) return
                    // On an unsuccessful result nothing changes here, and toUserId stays empty
                    // because the watcher cleared it before sending this request.
                    if (result.isSuccess()) {
                        val data = result.data
                        ImageLoader.loadAvatar(this@MyBanknoteExchangeActivity, ivFriendAvatar, data?.avatar)
                        tvFriendName?.text = data?.nickname
                        tvFriendId?.text = "UID："+data?.uid
                        // toUserId is set only here, from the latest successful lookup; editing or
                        // clearing the field or a failed request resets it to empty.
                        toUserId = data?.userId
                        llFriend?.visibility=View.VISIBLE
                    }
                }

                override fun onHttpFail(throwable: Throwable) {
                    if (etFriend?.text?.toString() != uid) return
                    toUserId = ""
                    llFriend?.visibility=View.GONE
                }

                // Empty override; the proxy's base onHttpStart is not called for these lookups.
                override fun onHttpStart(api: IRequestApi) {
                }

            })
    }

    @SuppressLint("SetTextI18n")
    private fun setFromView() {
        // Only transfer mode makes flFriend visible, so the recipient input appears only for
        // transfers. Each mode highlights its keywords in #F9C861.
        if (isExchange()) {
            titleBar?.setTitle(getString(AppResIds.StringRes.banknote_exchange))
            tvExplainTitle?.text = getString(AppResIds.StringRes.banknote_exchange_title)
            val text = getString(AppResIds.StringRes.banknote_exchange_content).highlightKeywords(
                this,
                listOf("15%", "1:1", getString(AppResIds.StringRes.only)),
                "#F9C861"
            )
            tvExplain?.text = text
            tvBtnConfirm?.text = getString(AppResIds.StringRes.exchange)
        } else {
            titleBar?.setTitle(getString(AppResIds.StringRes.banknote_transfer))
            flFriend?.visibility=View.VISIBLE
            tvExplainTitle?.text = getString(AppResIds.StringRes.banknote_transfer_title)
            val text = getString(AppResIds.StringRes.banknote_transfer_content).highlightKeywords(
                this,
                listOf("（1:1）"),
                "#F9C861"
            )
            tvExplain?.text = text
            tvBtnConfirm?.text = getString(AppResIds.StringRes.giving)

        }
    }

    private fun toExchange() {
        // The request is sent only from onConfirm; cancelling just runs the listener's default
        // onCancel.
        MessageDialogs.MessageDialog(this)
            .setTitle(getString(AppResIds.StringRes.banknote_exchange))
            .setMessageText(getString(AppResIds.StringRes.banknote_exchange_confirm))
            .setListener(object : MessageDialogs.OnMessageClickListener {
                override fun onCancel(dialog: BaseDialog?) {
                    super.onCancel(dialog)
                }

                override fun onConfirm(dialog: BaseDialog?) {
                    EasyHttp.post(this@MyBanknoteExchangeActivity)
                        .api(BanknoteExchangeApi().apply {
                            // The raw field text is sent; onClick has already checked it is
                            // non-empty and within the balance.
                            setNum(etNum?.text.toString())
                        })
                        .request(object : HttpCallbackProxy<HttpData<BanknoteExchangeApi.Bean>>(this@MyBanknoteExchangeActivity) {
                            @SuppressLint("SetTextI18n")
                            override fun onHttpSuccess(result: HttpData<BanknoteExchangeApi.Bean>) {
                                if (result.isSuccess()) {
                                    toast(getString(AppResIds.StringRes.banknote_exchange_success))
                                    // num is updated before the field is cleared, so the watcher
                                    // run by setText("") already shows the new balance, e.g.
                                    // "0/15" after exchanging 5 of 20 if the server returns "15".
                                    num = result.data?.balance
                                    etNum?.setText("")
                                    tvNumCount?.text = "0/$num"
                                    // Copies the new balance into MyBanknoteActivity.num.
                                    MyBanknoteActivity.num = num
                                    // The screen stays open for 1000 ms after the success toast
                                    // and then finishes; on an unsuccessful result it stays open.
                                    postDelayed({
                                        finish()
                                    }, 1000)
                                }
                            }
                        })
                }
            })
            .show()
    }

    /**
     * Same flow as toExchange, but also sends toUserId. The reply is read as
     * BanknoteExchangeApi.Bean and only its balance is used.
     */
    private fun toTransfer() {
        MessageDialogs.MessageDialog(this)
            .setTitle(getString(AppResIds.StringRes.banknote_transfer))
            .setMessageText(getString(AppResIds.StringRes.banknote_your_friends_confirm))
            .setListener(object : MessageDialogs.OnMessageClickListener {
                override fun onCancel(dialog: BaseDialog?) {
                    super.onCancel(dialog)
                }

                override fun onConfirm(dialog: BaseDialog?) {
                    EasyHttp.post(this@MyBanknoteExchangeActivity)
                        .api(BanknoteTransferApi().apply {
                            setNum(etNum?.text.toString())
                            setToUserId(toUserId)
                        })
                        .request(object : HttpCallbackProxy<HttpData<BanknoteExchangeApi.Bean>>(this@MyBanknoteExchangeActivity) {
                            @SuppressLint("SetTextI18n")
                            override fun onHttpSuccess(result: HttpData<BanknoteExchangeApi.Bean>) {
                                if (result.isSuccess()) {
                                    toast(getString(AppResIds.StringRes.banknote_your_friends_success))
                                    num = result.data?.balance
                                    etNum?.setText("")
                                    tvNumCount?.text = "0/$num"
                                    MyBanknoteActivity.num = num
                                    postDelayed({
                                        finish()
                                    }, 1000)
                                }
                            }
                        })
                }
            })
            .show()
    }

    override fun getLayoutId(): Int {
        return AppResIds.LayoutRes.my_banknote_exchange_activity
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        setFromView()
        num = getString(INTENT_KEY_IN_NUM)
        tvNumCount?.text = "0/$num"
    }

    override fun initView() {
        // initEdit attaches the watchers on the amount and friend fields.
        setOnClickListener(AppResIds.IdRes.tvBtnConfirm)
        initEdit()
    }

    /**
     * Returns the opposite of the base class value.
     */
    override fun isDispatchTouchEventEnabled(): Boolean {
        return !super.isDispatchTouchEventEnabled()
    }

    @SuppressLint("SetTextI18n")
    override fun onClick(view: View) {
        when (view.id) {
            AppResIds.IdRes.tvBtnConfirm -> {
                // This empty check runs first so the toLong calls below never see empty text.
                if (etNum?.text.toString().isEmpty()) {
                    toast(getString(AppResIds.StringRes.banknote_input_quantity))
                    return
                }
                if (isExchange()) {
                    // Equal to the balance is allowed: with num "20", 20 proceeds and 21 shows the
                    // limit toast.
                    if (etNum?.text.toString()
                            .toLong() > (num.parseIntOrDefault())
                    ) {
                        toast(getString(AppResIds.StringRes.banknote_exchange_quantity_string, num))
                        return
                    }
                    toExchange()
                } else {
                    // The balance check runs before the minimum check, so an amount that is both
                    // over the balance and under 5 gets the balance toast.
                    if (etNum?.text.toString()
                            .toLong() > (num.parseIntOrDefault())
                    ) {
                        toast(getString(AppResIds.StringRes.banknote_giving_quantity_string, num))
                        return
                    }
                    // For example, 3 is below minNum 5, so the field is cleared and the minimum is
                    // shown as the hint.
                    if (etNum?.text.toString().toLong() < (minNum)) {
                        // setText("") runs the amount watcher, which restores the default hint and
                        // grey colour, so the minimum hint and red colour must be set after it.
                        etNum?.setText("")
                        tvNumCount?.text = "0/$num"
                        etNum?.hint = getString(AppResIds.StringRes.banknote_minimum_quantity_string, minNum)
                        etNum?.setHintTextColor(getColor(AppResIds.ColorRes.cr_ef4444))
                        Log.e("dsafadsadas", "onClick: ")
                        return
                    }
                    // The friend field must be non-empty and its lookup must have resolved to a
                    // userId; typed text alone is not enough.
                    if (etFriend?.text.toString().isEmpty() || toUserId.isNullOrEmpty()) {
                        toast(getString(AppResIds.StringRes.banknote_your_friends))
                        return
                    }
                    toTransfer()
                }
            }
        }
    }
}
