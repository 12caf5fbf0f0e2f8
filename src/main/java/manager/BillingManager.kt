package manager

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Google Play Billing for one-time products. One manager per process, connected when it is
 * created ([get]) and released by [destroy]; the next [get] creates a new one.
 *
 * Listener and request callbacks run on the main thread. Only purchases in the PURCHASED state
 * reach [Listener.onPurchasesUpdated]; the manager itself acknowledges nothing, so a purchase
 * counts only once its owner has acknowledged it and the server has verified it.
 */
class BillingManager private constructor(context: Context) : PurchasesUpdatedListener,
    BillingClientStateListener {

    enum class Mode {
        /** Purchases are handed to the listeners for the server to verify and credit. */
        SERVER_ONLY
    }

    interface Listener {
        fun onBillingReady()

        fun onPurchasesUpdated(purchases: List<Purchase>)

        /** [code] is a [BillingClient.BillingResponseCode]. */
        fun onBillingError(code: Int, message: String)
    }

    companion object {
        private var instance: BillingManager? = null

        fun get(context: Context): BillingManager {
            synchronized(this) {
                return instance ?: BillingManager(context.applicationContext).also { instance = it }
            }
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<Listener>()
    private var mode = Mode.SERVER_ONLY

    private val client: BillingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    init {
        client.startConnection(this)
    }

    fun setMode(mode: Mode) {
        this.mode = mode
    }

    /**
     * A listener added after the connection is up is told at once that billing is ready.
     */
    fun addListener(listener: Listener) {
        if (listeners.addIfAbsent(listener) && client.isReady) {
            mainHandler.post { listener.onBillingReady() }
        }
    }

    fun isReady(): Boolean {
        return client.isReady
    }

    /**
     * Looks up [ids] of [productType] (a [BillingClient.ProductType]). Without a connection the
     * callback gets SERVICE_DISCONNECTED and no products.
     */
    fun queryProducts(
        productType: String,
        ids: List<String>,
        callback: (BillingResult, List<ProductDetails>) -> Unit
    ) {
        if (!client.isReady) {
            val result = BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
                .setDebugMessage("Billing service not connected")
                .build()
            mainHandler.post { callback(result, emptyList()) }
            return
        }
        val products = ids.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(productType)
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        client.queryProductDetailsAsync(params) { result, details ->
            mainHandler.post { callback(result, details) }
        }
    }

    /**
     * Opens Play's purchase sheet for [details]. [productObfuscatedId] (the app's order number)
     * travels with the purchase as its obfuscated account id. A flow that cannot start is
     * reported through [Listener.onBillingError].
     */
    fun launch(activity: Activity, details: ProductDetails, productObfuscatedId: String?) {
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details)
            .build()
        val builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams))
        if (!productObfuscatedId.isNullOrEmpty()) {
            builder.setObfuscatedAccountId(productObfuscatedId)
        }
        val result = client.launchBillingFlow(activity, builder.build())
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            notifyError(result.responseCode, result.debugMessage)
        }
    }

    fun acknowledge(purchaseToken: String, callback: (BillingResult) -> Unit) {
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
        client.acknowledgePurchase(params) { result -> mainHandler.post { callback(result) } }
    }

    fun destroy() {
        listeners.clear()
        mainHandler.removeCallbacksAndMessages(null)
        client.endConnection()
        synchronized(Companion) {
            if (instance === this) instance = null
        }
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            mainHandler.post { listeners.forEach { it.onBillingReady() } }
        } else {
            notifyError(result.responseCode, result.debugMessage)
        }
    }

    override fun onBillingServiceDisconnected() {
        notifyError(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Billing service disconnected")
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            notifyError(result.responseCode, result.debugMessage)
            return
        }
        // Pending purchases are not paid yet; they come back here once Play settles them.
        val paid = purchases.orEmpty().filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        if (paid.isEmpty()) return
        when (mode) {
            Mode.SERVER_ONLY -> mainHandler.post { listeners.forEach { it.onPurchasesUpdated(paid) } }
        }
    }

    private fun notifyError(code: Int, message: String) {
        mainHandler.post { listeners.forEach { it.onBillingError(code, message) } }
    }
}
