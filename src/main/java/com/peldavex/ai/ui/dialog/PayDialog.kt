/*
 * Shows a bottom-sheet payment dialog. When it opens, it loads pay types from the server into a
 * single-choice list, and the pay button submits a recharge order. The builder's payType picks the
 * recharge API, and the selected item's id picks how the returned order is paid. Payment goes one
 * of three ways: opening a pay URL and polling the order status, confirming through Stripe with an
 * Alipay step, or buying through Google Play Billing via BillingManager, whose purchases are
 * acknowledged and then reported to the server. Each path that detects success calls
 * listener.onPaySuccess and dismisses. The dismiss listener unregisters the activity callback,
 * stops polling and destroys the billing manager.
 */
package com.peldavex.ai.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.common.activity.BrowserActivity
import com.peldavex.ai.http.api.GooglePayNotifyApi
import com.peldavex.ai.http.api.PayTypeApi
import com.peldavex.ai.http.api.RechargeFreeChatCardApi
import com.peldavex.ai.http.api.RechargeLoveApi
import com.peldavex.ai.http.api.RechargeVipApi
import com.peldavex.ai.http.api.UserRechargeOrderDetailApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.util.ToastUtils
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.OnHttpListener
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentConfiguration
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.StripeIntent
import com.tencent.bugly.crashreport.CrashReport
import app.adapter2.BaseListAdapter
import app.adapter2.SelectableAdapter
import app.resource.R
import app.base.BaseDialog
import app.base.BaseRecyclerAdapter
import app.base.BottomDialog
import app.settings.AppConfig
import app.glide.ImageLoader
import app.core.ActivityStack
import manager.BillingManager

class PayDialog {

    /**
     * Chained setters (setRechargeId, setPayType, setListener, setPriceText) configure the order
     * before show(). The Builder also receives BillingManager callbacks, so Play purchases come
     * back to it.
     */
    class Builder(context: Context) : BaseDialog.Builder<Builder>(context), BillingManager.Listener {

        /**
         * Resolved on first access from the layout set in init, so setPriceText works any time
         * after construction.
         */
        val priceView: TextView? by lazy { findPriceView() }
        private val recyclerView: RecyclerView? by lazy { findRecyclerView() }
        /**
         * Created on the first Stripe payment, from the application context and the publishable
         * key that PaymentConfiguration holds at that moment.
         */
        val stripeConfig: Stripe by lazy { createStripeConfig() }
        /**
         * With the one-second spacing in startPolling, up to 20 status queries are sent, which is
         * about 20 seconds of non-waiting polling.
         */
        private val maxPollCount = 20
        /**
         * Toggles paying from ActivityStack lifecycle events: a resume makes polling wait and a
         * pause lets it query. While an external page opened by openPaymentUrl covers the app,
         * queries run; back in the app they pause.
         */
        private val activityCallback: ActivityStack.Callback = object : ActivityStack.Callback {
            override fun onCreate(activity: Activity) {}
            override fun onResume(activity: Activity) { setPaying() }
            override fun onPause(activity: Activity) { clearPaying() }
            override fun onDestroy(activity: Activity) {}

        }

        private var pollCount = 0
        private var merchantId: String? = null
        private var orderNo: String? = null
        /**
         * Sent as the category id of whichever recharge API submitRecharge picks.
         */
        private var rechargeId: String = ""
        /**
         * Selects the recharge API in submitRecharge: 1 uses RechargeVipApi, 2 uses
         * RechargeFreeChatCardApi, and anything else, including the default 0, uses
         * RechargeLoveApi.
         */
        private var payType = 0

        // While set, the order polling waits instead of querying
        private var paying = false
        private var listener: PayListener? = null
        private var productDetailsList: List<ProductDetails> = emptyList()
        private var purchaseList: List<Purchase> = emptyList()
        private val payTypeAdapter: PayTypeAdapter = PayTypeAdapter(getContext())
        private var pollTask: Runnable? = null
        /**
         * Assigned in init after the dismiss listener that uses it is registered. This is fine
         * because dismissal can only happen later.
         */
        private lateinit var billingManager: BillingManager

        init {

            // The content view must be set first: the lazy views and the adapter assignment below
            // look up views in it.
            setContentView(R.layout.pay_dialog)
            setOnClickListener(R.id.tvBtnPay)
            recyclerView?.adapter = payTypeAdapter
            // Pay types load on each show, not at construction, so the request is tied to the
            // dialog's lifecycle.
            setOnShowListener { loadPayTypes() }
            setOnDismissListener {
                ActivityStack.get().remove(activityCallback)
                cancelPolling()
                billingManager.destroy()
            }
            // Registered here and removed in the dismiss listener, so the callback lives exactly
            // as long as the dialog.
            ActivityStack.get().add(activityCallback)
            billingManager = BillingManager.get(getContext())
            // The listener is added after the mode is set, so purchase and error callbacks reach
            // this Builder.
            billingManager.setMode(BillingManager.Mode.SERVER_ONLY)
            billingManager.addListener(this)
        }

        /**
         * Fetches the selectable pay types. On success it fills the adapter and preselects the
         * first entry, so pressing pay right away submits item 0's id.
         */
        private fun loadPayTypes() {
            EasyHttp.post(getDialog())
                .api(PayTypeApi())
                .request(object : OnHttpListener<HttpData<PayTypeApi.Bean>> {
                    // A failed or empty pay-type load closes the dialog after 400 ms, so the toast
                    // shows first. Null data leaves it open and empty.
                    override fun onHttpFail(throwable: Throwable) {
                        ToastUtils.toast(throwable.message)
                        postDelayed({ dismiss() }, 400)
                    }

                    override fun onHttpSuccess(result: HttpData<PayTypeApi.Bean>) {
                        if (result.isSuccess) {
                            result.data?.let { data ->
                                if (data.isEmpty()) {
                                    ToastUtils.toast(getContext().getString(R.string.chat_msg_not_data))
                                    postDelayed({ dismiss() }, 400)
                                } else {
                                    // The response bean is a list of BeanItem and is handed to the
                                    // adapter as is.
                                    payTypeAdapter.setItems(result.data as MutableList<PayTypeApi.BeanItem>)
                                    payTypeAdapter.notifyDataSetChanged()
                                    payTypeAdapter.select(0)
                                    // Plays the slide-from-bottom layout animation on the freshly
                                    // filled list.
                                    recyclerView?.layoutAnimation = AnimationUtils.loadLayoutAnimation(getContext(), app.resource.R.anim.layout_from_bottom)
                                }
                            }
                        }
                    }
                })
        }

        /**
         * Runs one status query for a polled order. Status "1" stops polling, shows the success
         * dialog titled with the server's successTips and dismisses. Status "2" stops polling and
         * shows the refunded toast. Any other status, a failed request or an unsuccessful result
         * does nothing, so polling keeps going.
         */
        fun queryOrderDetail(orderSn: String, successTips: String) {
            EasyHttp.post(getDialog())
                .api(UserRechargeOrderDetailApi().apply { setOrderSn(orderSn) })
                .request(object : OnHttpListener<HttpData<UserRechargeOrderDetailApi.Bean>> {
                    override fun onHttpSuccess(result: HttpData<UserRechargeOrderDetailApi.Bean>) {
                        if (!result.isSuccess) return
                        when {
                            result.data?.status == "1" -> {
                                cancelPolling()
                                (ActivityStack.get().top() as? AppActivity)?.hideDialog()
                                PaySucceedDialogs.PaySucceedDialog(getContext())
                                    .setTitle(successTips)
                                    .setOnDismissListener {
                                        // onPayDismiss fires when the success dialog closes, which
                                        // happens after this payment dialog is already dismissed.
                                        listener?.onPayDismiss(this@Builder.getDialog())
                                    }
                                    .show()
                                listener?.onPaySuccess(this@Builder.getDialog())
                                dismiss()
                            }

                            result.data?.status == "2" -> {
                                cancelPolling()
                                (ActivityStack.get().top() as? AppActivity)?.hideDialog()
                                ToastUtils.toastWait(
                                    getContext().getString(
                                        R.string.toast_refunded
                                    )
                                )
                            }
                        }
                    }

                    override fun onHttpFail(throwable: Throwable) {}
                })
        }

        private fun findPriceView(): TextView? {
            return findViewById(R.id.tvPrice)
        }

        private fun findRecyclerView(): RecyclerView? {
            return findViewById(R.id.rvList)
        }

        /**
         * Uses the application context, not the dialog's, so the Stripe instance does not hold on
         * to an activity.
         */
        private fun createStripeConfig(): Stripe {
            return Stripe(
                ActivityStack.get().getApplication(),
                PaymentConfiguration.getInstance(ActivityStack.get().getApplication()).publishableKey
            )
        }

        /**
         * Routes a Play purchase to the server. An unacknowledged purchase is acknowledged first
         * and reported only if that works. An already acknowledged purchase is reported directly.
         * Both routes end in onPaySuccess on a true result, or a toast with the server message.
         */
        fun handlePurchase(purchase: Purchase) {
            if (!purchase.isAcknowledged) {
                billingManager.acknowledge(purchase.purchaseToken) { acknowledgePurchase(purchase, it) }
            } else {
                notifyGooglePay(purchase.purchaseToken) { onAcknowledgedResult(it) }
            }
        }

        /**
         * A failed acknowledgement shows the response code and result text, and the purchase is
         * never reported to the server.
         */
        private fun acknowledgePurchase(purchase: Purchase, billingResult: BillingResult) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                notifyGooglePay(purchase.purchaseToken) { onNotifyResult(it) }
            } else {
                ToastUtils.toastWait(
                    getContext().getString(
                        R.string.toast_paying_error_string2,
                        billingResult.responseCode,
                        billingResult.toString()
                    )
                )
            }
        }

        private fun onNotifyResult(pair: Pair<Boolean, String>) {
            if (pair.first) onPaySuccess() else ToastUtils.toastWait(pair.second)
        }

        private fun onAcknowledgedResult(pair: Pair<Boolean, String>) {
            if (pair.first) onPaySuccess() else ToastUtils.toastWait(pair.second)
        }

        /**
         * On success it caches the returned details and starts the billing flow, carrying the
         * order number along. On failure it shows the code and hides the spinner that
         * queryProductDetails showed.
         */
        private fun onProductQueryResult(orderSn: String, billingResult: BillingResult, productDetailsList: List<ProductDetails>) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                this.productDetailsList = productDetailsList
                startPayment(orderSn)
            } else {
                ToastUtils.toastWait(
                    getContext().getString(
                        R.string.toast_paying_error_string2,
                        billingResult.responseCode,
                        billingResult.toString()
                    )
                )
                (ActivityStack.get().top() as? AppActivity)?.hideDialog()
            }
        }

        /**
         * Makes the polling task wait: each tick re-posts itself after a second without querying
         * or counting.
         */
        fun setPaying() {
            paying = true
        }

        /**
         * The API comes from the builder's payType field. Inside the callback, payType is this
         * function's parameter, the selected item's id, which decides how the order is handled. A
         * null id (no selection) sends a null pay type.
         */
        fun submitRecharge(payType: Int?) {
            val api: IRequestApi = when (this.payType) {
                1 -> RechargeVipApi().apply {
                    setCategoryId(rechargeId)
                    setPayType(payType?.toString())
                }
                2 -> RechargeFreeChatCardApi().apply {
                    setCategoryId(rechargeId)
                    setPayType(payType?.toString())
                }
                else -> RechargeLoveApi().apply {
                    setCategoryId(rechargeId)
                    setPayType(payType?.toString())
                }
            }
            EasyHttp.post(getDialog())
                .api(api)
                .request(object : OnHttpListener<HttpData<RechargeLoveApi.Bean>> {
                    // Each request end hides the spinner shown in onHttpStart, whether it
                    // succeeded or failed.
                    override fun onHttpEnd(api: IRequestApi) {
                        (ActivityStack.get().top() as? AppActivity)?.hideDialog()
                        super.onHttpEnd(api)
                    }

                    override fun onHttpFail(throwable: Throwable) {
                        ToastUtils.toastWait(throwable.message)
                    }

                    override fun onHttpStart(api: IRequestApi) {
                        super.onHttpStart(api)
                        (ActivityStack.get().top() as? AppActivity)?.showDialog()
                    }

                    override fun onHttpSuccess(result: HttpData<RechargeLoveApi.Bean>) {
                        if (!result.isSuccess) return
                        // Id 1 needs no external payment: success is reported and the dialog
                        // closes as soon as the server accepts the order.
                        if (payType == 1) {
                            ToastUtils.toastSuccess(getContext().getString(R.string.toast_pay_success))
                            listener?.onPaySuccess(this@Builder.getDialog())
                            listener?.onPayDismiss(this@Builder.getDialog())
                            this@Builder.dismiss()
                            return
                        }
                        result.data?.let { data ->
                            // The pay type chosen by the user decides how the order is paid
                            when (payType) {
                                11, 61 -> handleRechargeLove(data)
                                // These ids open the returned pay_url externally and poll the
                                // order by order_sn.
                                12, 13, 41, 42, 51, 43 -> this@Builder.openPaymentUrl(data.pay_url, data.order_sn, data.success_tips)
                                21 -> handleRechargeBean(data)
                                // payInfo is opened as a page inside the app's own browser
                                // activity. This path does not poll.
                                22 -> BrowserActivity.start(getContext(), data.payInfo)
                                // payInfo is used as the Stripe client secret for an Alipay
                                // confirmation.
                                23, 24 -> startStripePayment(data)
                                32 -> {
                                    try {
                                        if (billingManager == null) {
                                            ToastUtils.toastWait(getContext().getString(R.string.toast_pay_normal))
                                            return
                                        }
                                    } catch (e: Exception) {
                                        CrashReport.postCatchedException(e)
                                    }
                                    // Purchases need a connected billing client; if it is not
                                    // ready, the order is dropped with a toast.
                                    if (!billingManager.isReady()) {
                                        ToastUtils.toastWait(getContext().getString(R.string.toast_pay_error_http))
                                        return
                                    }
                                    // Stores the product id and order number so that
                                    // notifyGooglePay can report the purchase when it arrives
                                    // through onPurchasesUpdated.
                                    this@Builder.merchantId = data.google_play_product_id
                                    this@Builder.orderNo = data.order_sn
                                    this@Builder.queryProductDetails(listOf(data.google_play_product_id), data.order_sn)
                                }
                                else -> {
                                    // Unlisted ids fall back to the pay URL, but only when the
                                    // server returned one.
                                    if (data.pay_url.isNotBlank()) {
                                        this@Builder.openPaymentUrl(data.pay_url, data.order_sn, data.success_tips)
                                    }
                                }
                            }
                        }
                    }
                })
        }

        private fun handleRechargeLove(bean: RechargeLoveApi.Bean) {
        }

        private fun handleRechargeBean(bean: RechargeLoveApi.Bean) {
        }

        /**
         * Restarting cancels any earlier task and resets the count, so only one poll loop runs.
         * Trace: openPaymentUrl sets paying, so the first tick waits. Once an activity pauses,
         * ticks query every second. After the 20th query the loop stops, hides the spinner and
         * shows the wait toast.
         */
        fun startPolling(orderSn: String, successTips: String) {
            pollTask?.let { getContentView()?.removeCallbacks(it) }
            pollCount = 0

            val task =
                object : Runnable {
                    override fun run() {
                        if (paying) {
                            // A waiting tick does not increment pollCount, so time spent waiting
                            // does not use up the query budget.
                            getContentView()?.postDelayed(this, 1000)
                            return
                        } else {
                            queryOrderDetail(orderSn, successTips)
                            pollCount++
                            if (pollCount < maxPollCount) {
                                getContentView()?.postDelayed(this, 1000)
                            } else {
                                cancelPolling()
                                (ActivityStack.get().top() as? AppActivity)?.hideDialog()
                                ToastUtils.toastWait(getContext().getString(R.string.toast_wait))
                            }
                        }
                    }
                }

            pollTask = task
            // The first tick runs on the next message loop pass, not after a delay.
            getContentView()?.post(task)
        }

        /**
         * Prefers the dialog's own activity and falls back to the top of ActivityStack, because
         * the billing flow needs an activity. Without one it toasts and hides the spinner.
         */
        fun launchBillingFlow(productDetails: ProductDetails, payType: String?) {
            val activity = getActivity() ?: ActivityStack.get().top()
            if (activity == null) {
                ToastUtils.toastWait(getContext().getString(R.string.toast_paying_error4))
                (ActivityStack.get().top() as? AppActivity)?.hideDialog()
                return
            }
            ToastUtils.toastInfo(getContext().getString(R.string.toast_paying2))
            billingManager.launch(activity, productDetails, productObfuscatedId = payType)
        }

        /**
         * Only the first id is checked for emptiness. A non-empty list whose first id is empty is
         * rejected before any query.
         */
        fun queryProductDetails(productIds: List<String>, orderSn: String) {
            if (productIds.isEmpty() || productIds[0].isEmpty()) {
                ToastUtils.toastWait(getContext().getString(R.string.toast_pay_error2))
            } else {
                (ActivityStack.get().top() as? AppActivity)?.showDialog(getString(R.string.toast_paying))
                billingManager.queryProducts(
                    BillingClient.ProductType.INAPP,
                    productIds
                ) { result, details -> onProductQueryResult(orderSn, result, details) }
            }
        }

        override fun onBillingReady() {

        }

        /**
         * Called on activity pause; the next poll tick sends a real status query.
         */
        fun clearPaying() {
            paying = false
        }

        /**
         * Reports a purchase token with the stored order number and product id. If both are empty
         * it returns early, and the callback is never called. On failure the message is toasted
         * here and also passed to the callback.
         */
        fun notifyGooglePay(token: String, callback: (Pair<Boolean, String>) -> Unit) {
            if (orderNo.isNullOrEmpty() && merchantId.isNullOrEmpty()) return

            EasyHttp.post(getDialog())
                .api(GooglePayNotifyApi().apply {
                    setOrderNo(orderNo)
                    setMerchantId(merchantId)
                    setPurchaseToken(token)
                })
                .request(object : OnHttpListener<HttpData<String>> {
                    override fun onHttpEnd(api: IRequestApi) {
                        super.onHttpEnd(api)
                        // The same empty check as at entry keeps the spinner calls balanced with
                        // onHttpStart.
                        if (orderNo.isNullOrEmpty() && merchantId.isNullOrEmpty()) return
                        (ActivityStack.get().top() as? AppActivity)?.hideDialog()
                    }

                    override fun onHttpFail(throwable: Throwable) {
                        if (orderNo.isNullOrEmpty() && merchantId.isNullOrEmpty()) return
                        ToastUtils.toastWait(throwable.message)
                        val message = throwable.message ?: getContext().getString(R.string.toast_paying_error5)
                        callback(Pair(false, message))
                    }

                    override fun onHttpStart(api: IRequestApi) {
                        super.onHttpStart(api)
                        if (orderNo.isNullOrEmpty() && merchantId.isNullOrEmpty()) return
                        (ActivityStack.get().top() as? AppActivity)?.showDialog()
                    }

                    override fun onHttpSuccess(result: HttpData<String>) {
                        if (result.isSuccess) {
                            callback(Pair(true, ""))
                        } else {
                            // A null server message falls back to the generic paying error string.
                            val message = result.message ?: getContext().getString(R.string.toast_paying_error5)
                            callback(Pair(false, message))
                        }
                    }
                })
        }

        /**
         * Must be set before the pay button is pressed; otherwise the empty default is sent as the
         * category id.
         */
        fun setRechargeId(id: String): Builder {
            this.rechargeId = id
            return this
        }

        fun setListener(listener: PayListener?): Builder {
            this.listener = listener
            return this
        }

        /**
         * Errors are shown only when AppConfig reports "1". Code -1 gets a generic text; other
         * codes show the code and message.
         */
        override fun onBillingError(code: Int, message: String) {
            if (AppConfig.getAiCardIsResell() != "1") {
                return
            }
            when (code) {
                -1 -> {
                    ToastUtils.toastInfo(getContext().getString(R.string.toast_pay_error))
                }
                else -> {
                    ToastUtils.toastInfo(getContext().getString(R.string.toast_pay_error_string, code, message))
                }
            }
        }

        /**
         * Defaults to 0, which selects RechargeLoveApi in submitRecharge.
         */
        fun setPayType(type: Int = 0): Builder {
            this.payType = type
            return this
        }

        fun setPriceText(price: CharSequence?): Builder {
            priceView?.text = price
            return this
        }

        /**
         * Keeps the latest batch and hands each purchase to handlePurchase. Each one is reported
         * with the single stored order number and product id.
         */
        override fun onPurchasesUpdated(purchases: List<Purchase>) {
            purchaseList = purchases
            purchases.forEach { handlePurchase(it) }
        }

        override fun createDialog(context: Context, themeId: Int): BaseDialog {
            val dialog = BottomDialog(context, themeId)
            // A peek height equal to the screen height makes the collapsed sheet show at full
            // height, with no half-open step.
            dialog.getBottomSheetBehavior().setPeekHeight(getResources().displayMetrics.heightPixels)
            return dialog
        }

        override fun onClick(view: View) {
            if (view.id == R.id.tvBtnPay) {
                val selected = payTypeAdapter.getSelectedItem()
                // Sends the id of the selected pay type. That id, not its position in the list,
                // decides the branch in submitRecharge.
                submitRecharge(selected?.id)
            }
        }

        /**
         * Shared success end for Play purchases: it shows the success dialog, tells the listener,
         * then dismisses. The dismiss runs the teardown in init, and onPayDismiss waits for the
         * success dialog to close.
         */
        fun onPaySuccess() {
            PaySucceedDialogs.PaySucceedDialog(getContext())
                .setTitle(getString(R.string.toast_paying_success))
                .setOnDismissListener {
                    listener?.onPayDismiss(this@Builder.getDialog())
                }
                .show()
            listener?.onPaySuccess(this.getDialog())
            dismiss()
        }

        /**
         * Safe to call repeatedly; it is a no-op when no task is pending.
         */
        fun cancelPolling() {
            pollTask?.let { getContentView()?.removeCallbacks(it) }
            pollTask = null
        }

        /**
         * Confirms a Stripe intent with Alipay. The lambda runs the Alipay SDK on payInfo and
         * returns its result map to Stripe. Succeeded ends like the other success paths,
         * RequiresAction shows the cancel toast, and any other status shows the second cancel
         * toast. Synchronous exceptions are toasted and reported to Bugly.
         */
        fun startStripePayment(bean: RechargeLoveApi.Bean) {
            try {
                (ActivityStack.get().top() as? AppActivity)?.showDialog()
                stripeConfig.confirmAlipayPayment(
                    ConfirmPaymentIntentParams.createAlipay(bean.payInfo),
                    { data -> payWithAlipay(this, data) },
                    callback = object : ApiResultCallback<PaymentIntentResult> {
                        override fun onError(e: Exception) {
                            (ActivityStack.get().top() as? AppActivity)?.hideDialog()
                            ToastUtils.toastWait(e.message)
                        }

                        override fun onSuccess(result: PaymentIntentResult) {
                            (ActivityStack.get().top() as? AppActivity)?.hideDialog()
                            when (result.intent.status) {
                                StripeIntent.Status.Succeeded -> {
                                    PaySucceedDialogs.PaySucceedDialog(getContext())
                                        .setTitle(bean.success_tips)
                                        .setOnDismissListener {
                                            listener?.onPayDismiss(this@Builder.getDialog())
                                        }
                                        .show()
                                    listener?.onPaySuccess(this@Builder.getDialog())
                                    this@Builder.dismiss()
                                }
                                StripeIntent.Status.RequiresAction -> {
                                    ToastUtils.toastWait(getContext().getString(R.string.toast_user_cancel))
                                }
                                else -> {
                                    ToastUtils.toastWait(getContext().getString(R.string.toast_user_cancel2))
                                }
                            }
                        }
                    }
                )
            } catch (e: Exception) {
                ToastUtils.toast(getContext().getString(R.string.toast_unknown_error))
                CrashReport.postCatchedException(e)
            }
        }

        private fun payWithAlipay(builder: Builder, data: String): Map<String, String> {
            // The second argument asks the Alipay SDK to show its own loading indicator while
            // paying.
            return PayTask(builder.getActivity()).payV2(data, true)
        }

        /**
         * The parameter actually receives the order number from onProductQueryResult. It launches
         * one billing flow per cached product, and the query asks for exactly one product id.
         */
        fun startPayment(payType: String) {
            (ActivityStack.get().top() as? AppActivity)?.hideDialog()
            if (productDetailsList.isEmpty()) {
                ToastUtils.toastWait(getContext().getString(R.string.toast_paying_error3))
                return
            }
            productDetailsList.forEach { launchBillingFlow(it, payType) }
        }

        /**
         * Opens the URL outside the app and starts polling. NEW_TASK is added because the context
         * may not be an activity. paying is set before polling starts, so the first tick waits
         * instead of querying. If the launch throws, the spinner is hidden, the error is reported,
         * and paying stays unset and polling unstarted.
         */
        fun openPaymentUrl(url: String, orderSn: String, successTips: String) {
            try {
                (ActivityStack.get().top() as? AppActivity)?.showDialog()
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                getContext().startActivity(intent)
                paying = true
                this@Builder.startPolling(orderSn, successTips)
            } catch (e: Exception) {
                (ActivityStack.get().top() as? AppActivity)?.hideDialog()
                CrashReport.postCatchedException(e)
            }
        }
    }

    /**
     * Callbacks for the dialog's owner. onPaySuccess defaults to a no-op; onPayDismiss must be
     * implemented.
     */
    interface PayListener {
        fun onPaySuccess(dialog: BaseDialog?) {}
        fun onPayDismiss(dialog: BaseDialog?)
    }

    /**
     * Single-choice list of pay types. The adapter handles its own item clicks by moving the
     * selection to the tapped row.
     */
    class PayTypeAdapter(context: Context) : SelectableAdapter<PayTypeApi.BeanItem>(context), BaseRecyclerAdapter.OnItemClickListener {

        init {
            setOnItemClickListener(this)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayTypeViewHolder {
            return PayTypeViewHolder()
        }

        override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
            val item = getItem(position)
            // The adapter's selection helper records the tapped position and item, so
            // getSelectedItem returns it when pay is pressed.
            selection.select(position, item, size2())
        }

        inner class PayTypeViewHolder : BaseListAdapter<PayTypeApi.BeanItem>.BaseViewHolder(R.layout.pay_dialog_item) {
            private val icon: ImageView? by lazy { findIcon() }
            private val name: TextView? by lazy { findName() }
            val checkBox: AppCompatCheckBox? by lazy { findCheckBox() }

            private fun findCheckBox(): AppCompatCheckBox? {
                return findViewById(R.id.cbCheck)
            }

            private fun findIcon(): ImageView? {
                return findViewById(R.id.ivIcon)
            }

            private fun findName(): TextView? {
                return findViewById(R.id.tvName)
            }

            @SuppressLint("SetTextI18n")
            override fun bind(position: Int) {
                val item = getItem(position)
                ImageLoader.loadOverrideFade(getContext(), icon, item.icon)
                name?.text = item.name
                checkBox?.isChecked = isSelected(position)
            }
        }
    }
}
