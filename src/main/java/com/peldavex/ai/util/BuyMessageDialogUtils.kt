/*
 * Sells in-app features for gold coins through a fetch, confirm, then purchase flow.
 * showBuyMessageDialog loads the recharge categories for a feature type and formats the first
 * category's price into a message. It then calls showConfirmDialog, which shows that price and, on
 * confirm, checks the cached gold balance. The check leads either to showGoldNotEnoughDialog,
 * which links to the wallet, or to buy, which posts the purchase request for that type. The same
 * type string is passed through every step and selects both the wording and the purchase API.
 */
package com.peldavex.ai.util

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.lifecycle.LifecycleOwner
import app.base.BaseDialog
import com.peldavex.ai.app.AppApplication
import com.peldavex.ai.extendedfunction.buildCoinText
import com.peldavex.ai.extendedfunction.parseIntOrDefault
import com.peldavex.ai.http.api.BuyAiVideoApi
import com.peldavex.ai.http.api.BuyMemorySlotApi
import com.peldavex.ai.http.api.BuyPermanentMemoryApi
import com.peldavex.ai.http.api.OpenAutoVoiceApi
import com.peldavex.ai.http.api.UserRechargeBuyImgSendNumberApi
import com.peldavex.ai.http.api.UserRechargeCategoryApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.ui.activity.WalletActivity
import com.peldavex.ai.ui.dialog.MessageDialogs
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.tencent.bugly.crashreport.CrashReport
import app.settings.ConfigCache
import app.resource.R
import com.peldavex.ai.util.ColorUtils

object BuyMessageDialogUtils {
    /**
     * @param type 功能类型 6-金币入口;7-购买自动语音;8-聊天图片包月;9-永久记忆;10-记忆卡槽;14-sd视频
     */
    fun buy(owner: LifecycleOwner?, categoryId: String?, listener: BuyListener?, type: String? = "6", aiId: String? = "") {
        // The request builder is created and tied to owner before the type decides which purchase
        // API it carries.
        val postRequest = EasyHttp.post(owner)
        // Each branch sets the category and, for types 9, 10 and 14, the AI id on its own API
        // object.
        when (type) {
            "7" -> {
                val buyautovoiceApi = OpenAutoVoiceApi()
                buyautovoiceApi.setCategoryId(categoryId)
                postRequest.api(buyautovoiceApi)
            }
            "8" -> {
                val buyimgmonthvailidApi = UserRechargeBuyImgSendNumberApi()
                buyimgmonthvailidApi.setCategoryId(categoryId)
                postRequest.api(buyimgmonthvailidApi)
            }
            "9" -> {
                val buyForeverMemoryApi = BuyPermanentMemoryApi()
                buyForeverMemoryApi.setCategoryId(categoryId)
                buyForeverMemoryApi.setAiId(aiId)
                postRequest.api(buyForeverMemoryApi)
            }
            "10" -> {
                val buyMemoryApi = BuyMemorySlotApi()
                buyMemoryApi.setCategoryId(categoryId)
                buyMemoryApi.setAiId(aiId)
                postRequest.api(buyMemoryApi)
            }
            "14"-> {
                val buyVideoApi = BuyAiVideoApi()
                buyVideoApi.setCategoryId(categoryId)
                buyVideoApi.setAiId(aiId)
                postRequest.api(buyVideoApi)
            }
        }
        // Type 10 is parsed into a typed bean so that the new slot number can be reported, while
        // the other types accept any payload.
        if (type == "10") {
            postRequest.request(object : OnHttpListener<HttpData<BuyMemorySlotApi.Bean?>> {
                override fun onHttpSuccess(result: HttpData<BuyMemorySlotApi.Bean?>) {
                    // A refusal reaches onHttpFail, which toasts its message; the listener is not
                    // called.
                    if (result.isRequestSuccess()) {
                        ToastUtils.toastSuccess(AppApplication.getApp().getString(R.string.toast_buy_success))
                        listener?.onSuccess()
                        // onResult gets slot_num, or null when the response has no data, and only
                        // after onSuccess has run.
                        if (listener != null) {
                            val item = result.getData()
                            listener.onResult(item?.slot_num)
                        }
                    }
                }

                override fun onHttpFail(throwable: Throwable) {
                    ToastUtils.toast(throwable.message)
                }
            })
        } else {
            postRequest.request(object : OnHttpListener<HttpData<Any>> {
                override fun onHttpSuccess(result: HttpData<Any>) {
                    if (result.isRequestSuccess()) {
                        ToastUtils.toastSuccess(AppApplication.getApp().getString(R.string.toast_buy_success))
                        listener?.onSuccess()
                    }
                }

                override fun onHttpFail(throwable: Throwable) {
                    ToastUtils.toast(throwable.message)
                }
            })
        }
    }

    fun showBuyMessageDialog(context: Context, owner: LifecycleOwner?, listener: BuyListener?, type: String? = "6", aiId: String? = "") {
        // The category request sends the same type, so the prices returned belong to the feature
        // being bought.
        EasyHttp.post(owner).api(UserRechargeCategoryApi().apply { setType(type) }).request(object : OnHttpListener<HttpData<List<UserRechargeCategoryApi.Bean>>> {
            override fun onHttpSuccess(result: HttpData<List<UserRechargeCategoryApi.Bean>>) {
                if (result.isRequestSuccess()) {
                    // An empty or missing category list ends the flow silently: no dialog and no
                    // toast.
                    if (result.getData().isNullOrEmpty()) return
                    // The wording depends on the type, and an unlisted type falls back to an empty
                    // message; type 14 shows the price as a parsed integer, the others show it as
                    // returned.
                    val diamondmessage: String = when (type) {
                        "6", "8" -> context.getString(R.string.utils_diamond_message_string, result.getData()[0].getPrice(), result.getData()[0].getQuantity())
                        "7" -> context.getString(R.string.utils_diamond_day_string, result.getData()[0].getPrice(), result.getData()[0].getQuantity())
                        "9" -> context.getString(R.string.utils_diamond_string, result.getData()[0].getPrice())
                        "14" -> context.getString(R.string.utils_diamond_int, result.getData()[0].getPrice().parseIntOrDefault())
                        "10" -> context.getString(R.string.utils_diamond_ceiling_string, result.getData()[0].getPrice(), result.getData()[0].getQuantity())
                        else -> ""
                    }
                    // Only the first category is used for the id, price and total.
                    val categoryId = result.getData()[0].getId().toString()
                    // Errors from parsing, caching or building the dialog are reported to Bugly
                    // instead of ending the flow with a crash.
                    try {
                        // The parsed price becomes time, the coin cost later compared against the
                        // gold balance.
                        val times = result.getData()[0].getPrice().parseIntOrDefault()
                        // The category total is cached before the dialog opens, whether or not the
                        // user goes on to buy.
                        ConfigCache.setCategoryTotal(result.getData()[0].getTotal().parseIntOrDefault())
                        showConfirmDialog(context, diamondmessage, owner, times, categoryId, listener, type, aiId)
                    } catch (e: Exception) {
                        CrashReport.postCatchedException(e)
                    }
                }
            }

            override fun onHttpFail(throwable: Throwable) {
                // A failed category fetch only shows a toast, and the listener is not involved.
                ToastUtils.toastWait(throwable.message)
            }
        })
    }

    /**
     * @param type 6-金币入口;7-购买自动语音;8-聊天图片包月;9-永久记忆;10-记忆卡槽;14 sd-video
     */
    fun showConfirmDialog(context: Context, amount: String?, owner: LifecycleOwner?, time: Int, categoryId: String?, listener: BuyListener?, type: String? = "6", aiId: String? = "") {
        val dailog: String = when (type) {
            "7" -> context.getString(R.string.utils_send_type2)
            "8" -> context.getString(R.string.utils_send_type1)
            "9" -> context.getString(R.string.utils_send_type3)
            "10" -> context.getString(R.string.utils_send_type4)
            "14" -> context.getString(R.string.utils_send_type5)
            else -> context.getString(R.string.utils_send_type6)
        }
        // For every type except 14, the amount is appended in parentheses right after the label.
        val message = "($amount)"
        val dailogmessage = if(type == "14") {
            "${context.getString(R.string.utils_consumption)} $amount $dailog"
        } else {
            "$dailog$message"
        }
        // Type 14 builds a coin-styled message from the price and the gold icon, while the others
        // use a plain builder that can take a span.
        val spdailogmessage: Spannable = if(type == "14"){
            dailogmessage.buildCoinText(context, time, ColorUtils.getThemeUseDrawable(context, R.mipmap.gold_20_icon))
        } else {
            SpannableStringBuilder(dailogmessage)
        }
        if(type != "14"){
            try {
                // The span runs from the end of the label to the end of the text, which colors
                // only the parenthesised amount. For example, a 4-character label with amount 10
                // gives label(10), and the span covers 4 to 8.
                spdailogmessage.setSpan(ForegroundColorSpan(ColorUtils.getColor(context, R.color.cr_ffd873)),
                    dailog.length,
                    dailogmessage.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            } catch (e: Exception) {
                CrashReport.postCatchedException(e)
            }
        }
        MessageDialogs.MessageDialog(context).apply {
            setTitle(context.getString(R.string.dialog_diamonds_confirm))
                .setMessageText(spdailogmessage)
                .setCancel(context.getString(R.string.common_cancel))
                .setConfirmText(context.getString(R.string.utils_pay))
                .setListener(object : MessageDialogs.OnMessageClickListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        // The check uses strict less-than, so a balance equal to the price is
                        // enough: a balance of 10 with a price of 10 goes on to buy.
                        if (ConfigCache.getGoldBalance() < time) {
                            showGoldNotEnoughDialog(context)
                        } else {
                            // The balance is checked against the cache at the moment of
                            // confirming, and the server response to buy decides the final
                            // outcome.
                            buy(owner, categoryId, listener, type, aiId)
                        }
                    }

                    // Cancel only runs the default behaviour, and no purchase or listener call
                    // happens.
                    override fun onCancel(dialog: BaseDialog?) {
                        super.onCancel(dialog)
                    }
                }).show()
        }
    }

    fun showGoldNotEnoughDialog(context: Context?) {
        // A null context ends the call without showing anything.
        if (context == null) return
        MessageDialogs.MessageDialog(context).apply {
            setTitle(context.getString(R.string.chat_gold_little))
                .setMessageText(context.getString(R.string.utils_pay_go))
                .setListener(object : MessageDialogs.OnMessageClickListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        // Confirming the low-gold dialog opens the wallet screen, and the purchase
                        // is not retried afterwards.
                        WalletActivity.start(context)
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        super.onCancel(dialog)
                    }
                }).show()
        }
    }


    /**
     * Callback for a successful purchase. onSuccess fires for every successful type.
     */
    interface BuyListener {
        fun onSuccess()
        /**
         * The default does nothing, and it is called only for type 10 with the slot number.
         */
        fun onResult(data: String?) {}
    }
}
