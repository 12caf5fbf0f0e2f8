/*
 * Builds a dialog for buying memory count in fixed steps. Showing the dialog runs
 * loadRechargeCategory, which takes the first returned category and sets categoryId, stepNum and
 * stepPrice. The caller supplies productId, the listener and, through showCurrentNum, the cap
 * maxNum. The reduce and add buttons move the count in buyNumView by stepNum between 0 and maxNum,
 * and updateTotal refreshes the price. Buy posts the count with productId and categoryId; on
 * success the dialog is dismissed and OnBuyListener receives the count.
 */
package com.peldavex.ai.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import app.resource.AppResIds.IdRes
import app.resource.AppResIds.LayoutRes
import app.resource.AppResIds.StringRes
import app.base.BaseDialog
import com.peldavex.ai.extendedfunction.parseIntOrDefault
import com.peldavex.ai.extendedfunction.toIntOrDefault
import com.peldavex.ai.http.api.BuyMemoryNumApi
import com.peldavex.ai.http.api.UserRechargeCategoryApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.util.ToastUtils
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import style.DialogBackground

class BuyMemoryDialog {

    /**
     * Called only after a successful purchase, with the dialog from create() and the count text
     * read from buyNumView.
     */
    interface OnBuyListener {

        fun onBuySuccess(dialog: BaseDialog?, num: String?)
    }

    class Builder(context: Context) : BaseDialog.Builder<Builder>(context) {

        private val contentView by lazy {
            findViewById<TextView>(IdRes.tvContent)
        }

        private val memoryNumView by lazy {
            findViewById<TextView>(IdRes.tvMemoryNum)
        }

        private val balanceView by lazy {
            findViewById<TextView>(IdRes.tvNumBalance)
        }

        private val buyNumView by lazy {
            findViewById<TextView>(IdRes.tvBuyNum)
        }

        private val allNumView by lazy {
            findViewById<TextView>(IdRes.tvAllNum)
        }

        private var productId: String? = null
        private var listener: OnBuyListener? = null

        /**
         * These are set only by loadRechargeCategory. Until it succeeds, stepNum is 0, so the add
         * and reduce buttons leave the count unchanged and updateTotal shows 0.
         */
        private var categoryId: String? = null
        private var stepNum: Int = 0
        private var stepPrice: Int = 0
        /**
         * This is the upper bound for the count. While it stays 0, the add button cannot raise the
         * count above 0 once stepNum is positive.
         */
        private var maxNum: Int = 0


        init {
            setContentView(LayoutRes.buy_memory_dialog)
            setBackground(DialogBackground.defaultBackground())
            setOnClickListener(
                IdRes.ivBtnClose,
                IdRes.sflBtnChatMemoryNumReduce,
                IdRes.sflBtnChatMemoryNumAdd,
                IdRes.tvBtnBuy
            )

            // Loading on show rather than at build time means each showing fetches the category
            // again and sets the step values anew.
            addOnShowListener(object : BaseDialog.OnShowListener {
                override fun onShow(dialog: BaseDialog?) {
                    loadRechargeCategory()
                }
            })
        }

        fun setProductId(productId: String?): Builder {
            this.productId = productId
            return this
        }

        fun setListener(listener: OnBuyListener?): Builder {
            this.listener = listener
            return this
        }

        /**
         * Stores the cap used by the add button and prints the current and maximum counts into one
         * formatted string. It must run before the user taps add, or the cap is 0.
         */
        fun showCurrentNum(
            currentNum: String?,
            maxNum: String?
        ): Builder {
            this.maxNum = maxNum.parseIntOrDefault()
            memoryNumView?.text = getString(
                StringRes.chat_buy_chat_memory_num_dialog_current_num,
                currentNum,
                maxNum
            )
            return this
        }

        private fun updateTotal(num: Int) {
            // Guards the division below; with no step loaded, the total reads 0.
            if (stepNum <= 0) {
                allNumView?.text = getString(StringRes.chat_buy_chat_memory_num_dialog_all, 0)
                return
            }

            // Integer division counts whole steps before pricing. With stepNum 10 and stepPrice 5,
            // num 30 gives 3 times 5 = 15, and num 25 gives 2 times 5 = 10.
            val all = num / stepNum * stepPrice
            allNumView?.text = getString(StringRes.chat_buy_chat_memory_num_dialog_all, all)
        }

        override fun onClick(view: View) {
            when (view.id) {
                IdRes.ivBtnClose -> dismiss()

                IdRes.sflBtnChatMemoryNumReduce -> {
                    // Stepping down stops at 0. With stepNum 10, a count of 5 would give -5, so
                    // the tap is ignored and the count stays 5.
                    val current = buyNumView?.text?.toString().parseIntOrDefault()
                    val next = current - stepNum
                    if (next < 0) return
                    buyNumView?.text = next.toString()
                    updateTotal(next)
                }

                IdRes.sflBtnChatMemoryNumAdd -> {
                    val current = buyNumView?.text?.toString().parseIntOrDefault()
                    val next = current + stepNum
                    // A step that would pass maxNum is ignored rather than clamped. With maxNum 25
                    // and stepNum 10, a count of 20 stays 20.
                    if (next > maxNum) return
                    buyNumView?.text = next.toString()
                    updateTotal(next)
                }

                IdRes.tvBtnBuy -> {
                    // An empty count or a count of "0" sends no request.
                    if (buyNumView?.text?.toString().isNullOrEmpty()
                        || buyNumView?.text?.toString() == "0"
                    ) {
                        return
                    }
                    submitBuy()
                }
            }
        }

        fun submitBuy() {
            // The request is tied to the dialog from create(), and the count is sent as the raw
            // text of buyNumView.
            EasyHttp.post(create())
                .api(BuyMemoryNumApi().apply {
                    setProductId(this@Builder.productId)
                    setCategoryId(this@Builder.categoryId)
                    setNum(buyNumView?.text?.toString())
                })
                .request(object : OnHttpListener<HttpData<Any>> {

                    override fun onHttpFail(throwable: Throwable) {
                        ToastUtils.toast(throwable.message)
                    }

                    override fun onHttpSuccess(result: HttpData<Any>) {
                        // A refusal reaches onHttpFail, which toasts its message, and the dialog
                        // stays open.
                        if (result.isRequestSuccess()) {
                            ToastUtils.toast(getString(StringRes.chat_buy_chat_memory_num_dialog_success))
                            // The listener runs after dismiss(), and the count it receives is
                            // still read from buyNumView.
                            dismiss()
                            listener?.onBuySuccess(create(), buyNumView?.text?.toString())
                        }
                    }
                })
        }

        fun loadRechargeCategory() {
            EasyHttp.post(create())
                .api(UserRechargeCategoryApi().apply {
                    setType("15")
                })
                .request(object : OnHttpListener<HttpData<List<UserRechargeCategoryApi.Bean>>> {
                    override fun onHttpFail(throwable: Throwable) {
                        ToastUtils.toast(throwable.message)
                        // A failed load closes the dialog 400 ms later, since no step can be set
                        // without a category.
                        postDelayed({ dismiss() }, 400)
                    }

                    override fun onHttpSuccess(result: HttpData<List<UserRechargeCategoryApi.Bean>>) {
                        // A null result returns silently. The step values stay as they were,
                        // which is 0 on the first show.
                        if (!result.isRequestSuccess()) {
                            return
                        }
                        val data = result.getData() ?: run {
                            return
                        }
                        if (data.isEmpty()) {
                            ToastUtils.toast(context.getString(StringRes.chat_msg_not_data))
                            postDelayed({ dismiss() }, 400)
                            return
                        }
                        // Only the first category is used; any others in the list are ignored.
                        val bean = data[0]
                        // categoryId is sent with the purchase, stepNum drives the add and reduce
                        // buttons, and stepPrice drives updateTotal.
                        categoryId = bean.getId()?.toString()
                        stepNum = bean.getNum().toIntOrDefault()
                        stepPrice = bean.getPrice().parseIntOrDefault()

                        contentView?.text = getString(
                            StringRes.chat_buy_chat_memory_num_dialog_content,
                            bean.getNum(),
                            bean.getPrice()
                        )

                        balanceView?.text = getString(
                            StringRes.chat_buy_chat_memory_num_dialog_balance,
                            bean.getBalance()
                        )
                    }
                })
        }
    }
}
