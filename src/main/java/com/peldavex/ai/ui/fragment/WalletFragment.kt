/*
 * Shows the user's credit balances (total, permanent and temporary) and a list of recharge
 * packages, all loaded by one POST request, and opens a pay dialog for the selected package.
 * getData sends the request, and on success it stores the bean in mBean and hands it to
 * setDataView, which fills the three text views and the adapter. The hlHint status layout shows
 * loading, complete, empty or error to match the request's outcome. The click handlers later read
 * mBean for the balance detail screen and the adapter's selection for payment. Data is fetched
 * again on later fragment resumes, on every activity resume and after a successful payment.
 */
package com.peldavex.ai.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.action.StatusAction
import app.adapter.RechargeAdapter
import app.base.BaseDialog
import app.resource.AppResIds
import app.settings.AppConfig
import app.settings.ClickFilter
import com.peldavex.ai.util.ColorUtils
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.app.TitleBarFragment
import com.peldavex.ai.http.api.UserRechargeCategoryInfoApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.ui.activity.WalletActivity
import com.peldavex.ai.ui.activity.WalletDesActivity
import com.peldavex.ai.ui.dialog.MessageDialogs
import com.peldavex.ai.ui.dialog.PayDialog
import com.peldavex.ai.ui.dialogfragment.FAQDialogFragment
import com.peldavex.ai.widget.StatusLayout
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy

/**
 * desc   : 钱包页面
 */
class WalletFragment : TitleBarFragment<AppActivity>(), StatusAction {
    /**
     * getStatusLayout returns this layout, so the StatusAction calls (showLoading, showComplete,
     * showEmpty, showError) all act on it.
     */
    private val hlHint by lazy { findViewById<StatusLayout>(AppResIds.IdRes.hlHint) }
    private val tvAllNum by lazy { findViewById<TextView>(AppResIds.IdRes.tvAllNum) }
    private val tvPermNum by lazy { findViewById<TextView>(AppResIds.IdRes.tvPermNum) }
    private val tvTempNum by lazy { findViewById<TextView>(AppResIds.IdRes.tvTempNum) }
    private val rvList by lazy { findViewById<RecyclerView>(AppResIds.IdRes.rvList) }

    // cache data
    private var mBean: UserRechargeCategoryInfoApi.Bean? = null

    // rv
    private var adapter: RechargeAdapter? = null

    companion object {
        private const val INTENT_KEY_IN_FROM = "from"
        /**
         * from may be null. initView compares it with "1" to decide whether to show a back icon.
         */
        fun newInstance(from: String? = null): WalletFragment {
            val fragment = WalletFragment()
            val args = Bundle()
            args.putString(INTENT_KEY_IN_FROM, from)
            fragment.arguments = args

            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return AppResIds.LayoutRes.wallet_fragment
    }

    override fun getStatusLayout(): StatusLayout? {
        return hlHint
    }

    override fun initView() {
        setOnClickListener(
            AppResIds.IdRes.tvBtnToDes, // 跳转积分页面
            AppResIds.IdRes.llBtnTempCreditRule, // 临时积分规则说明
            AppResIds.IdRes.tvBtnRecharge // 充值
        )

        // attachActivity!! throws if the fragment has no host activity when initView runs.
        adapter = RechargeAdapter(attachActivity!!)
        rvList?.adapter = adapter
        rvList?.isNestedScrollingEnabled = false

        // The title bar's right item opens the FAQ (onRightClick).
        getTitleBar()?.setRightTitle(AppResIds.StringRes.dialog_fqa)

        // 来源为 "1" 时显示返回图标
        if (getString(INTENT_KEY_IN_FROM) == "1") {
            // The back icon is set only when a context is available.
            nonNullContext?.let { context ->
                getTitleBar()?.setLeftIcon(ColorUtils.getDrawable(context, AppResIds.DrawableRes.arrows_left_ic))
            }
        }
    }

    override fun initData() {
        // Only this first load passes true, so only it can show the loading state.
        getData(true)
    }

    override fun isStatusBarEnabled(): Boolean {
        // Reports the opposite of whatever the base class returns.
        return !super.isStatusBarEnabled()
    }

    override fun onFragmentResume(first: Boolean) {
        // The first resume is skipped because initData has already started a load.
        super.onFragmentResume(first)
        // 每次切换当前界面时都重查数据
        if (!first) getData()
    }

    override fun onActivityResume() {
        super.onActivityResume()

        // This refetches on every host activity resume, separately from the onFragmentResume
        // refetch.
        getData()
    }

    override fun onLeftClick(view: View) {
        // Inside WalletActivity the back click closes the activity. In any other host only the
        // base behaviour runs.
        super.onLeftClick(view)
        // 如果宿主是 WalletActivity，则销毁当前 Activity
        if (attachActivity is WalletActivity) finish()
    }

    override fun onRightClick(view: View) {
        super.onRightClick(view)

        nonNullContext?.let { FAQDialogFragment.FAQDialogFragmentBuilder(it).build().show(childFragmentManager, "FAQDialogFragment") }
    }

    override fun onClick(view: View) {
        // Repeated fast clicks on the same view are dropped before any branch runs.
        if (ClickFilter.isFastClick(view)) return
        when (view.id) {
            AppResIds.IdRes.tvBtnToDes -> {
                // Passes the balances from the last successful response. Until one arrives, mBean
                // is null and all three values are null.
                WalletDesActivity.start(nonNullContext, mBean?.credit2, mBean?.perm_credit2, mBean?.temp_credit2)
            }
            AppResIds.IdRes.llBtnTempCreditRule -> {
                showMessageDialog(getString(AppResIds.StringRes.fragment_gold_rule), AppConfig.getTempCreditRule())
            }
            AppResIds.IdRes.tvBtnRecharge -> {
                toRecharge()
            }
        }
    }

    /**
     * isLoading only decides whether the loading state appears. Every other caller refreshes
     * silently behind the current content.
     */
    private fun getData(isLoading: Boolean = false) {
        EasyHttp.post(this)
                .api(UserRechargeCategoryInfoApi())
                .request(object : HttpCallbackProxy<HttpData<UserRechargeCategoryInfoApi.Bean>>(this) {
                    override fun onHttpSuccess(result: HttpData<UserRechargeCategoryInfoApi.Bean>) {
                        // A refusal reaches onHttpFail (the error state), and mBean keeps the
                        // last successful data.
                        if (result.isRequestSuccess()) {
                            mBean = result.getData()
                            setDataView(result.getData())
                            showComplete()
                        } else showEmpty()
                    }

                    override fun onHttpStart(api: IRequestApi) {
                        // The loading state is posted 400 ms after the request starts rather than
                        // shown at once.
                        if (isLoading) postDelayed({ showLoading(true) }, 400)
                    }

                    override fun onHttpFail(throwable: Throwable) {
                        super.onHttpFail(throwable)
                        // Retry shows loading immediately, then calls getData without isLoading,
                        // so no second delayed loading is queued.
                        showError(object : StatusLayout.OnRetryListener {
                            override fun onRetry(layout: StatusLayout) {
                                showLoading()
                                getData()
                            }
                        })
                    }

                })
    }

    @SuppressLint("SetTextI18n")
    private fun setDataView(bean: UserRechargeCategoryInfoApi.Bean?) {
        // A null bean leaves every view unchanged.
        bean?.let {
            tvAllNum?.text = it.credit2
            tvTempNum?.text = it.temp_credit2
            tvPermNum?.text = it.perm_credit2
            it.recharge_package?.let {
                // A null or empty package list keeps the adapter's previous items. Otherwise the
                // list is replaced, the selection is cleared and the first package is selected, so
                // toRecharge has a default choice.
                if (it.isNotEmpty()) {
                    adapter?.setItems(it.toMutableList())
                    adapter?.resetSelection()
                    adapter?.select(0)
                }
            }
        }
    }

    private fun showMessageDialog(title: String, message: String) {
        nonNullContext?.let { MessageDialogs.MessageDialog(it).setTitle(title).setMessageText(message).show() }
    }

    private fun toRecharge() {
        // If nothing is selected, rp is null, so the dialog gets a null price and the id falls
        // back to an empty string.
        val rp = adapter?.getSelectedItem() as UserRechargeCategoryInfoApi.RechargePackage?
        nonNullContext?.let {
            PayDialog.Builder(it)
                    .setPriceText(rp?.pay_price)
                    .setRechargeId(rp?.id ?: "")
                    .setPayType()
                    .setListener(object : PayDialog.PayListener {
                        override fun onPaySuccess(dialog: BaseDialog?) {
                            // A successful payment triggers a refetch so the balances and packages
                            // update. A dismissal does nothing.
                            getData()
                        }

                        override fun onPayDismiss(dialog: BaseDialog?) {}

                    })
                    .show()
        }
    }

}
