/*
 * Shows recharge packages as a selectable list. The adapter registers itself as its own item click
 * listener, so a tap hands the position and item to the shared selection. Each bind asks
 * isSelected for that position, then draws a gradient stroke on the selected card and a flat
 * stroke on the others. Binding also switches between the first-charge title block and the plain
 * one, hides empty tip lines, and picks the currency label from AppConfig.appShopFlag.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseRecyclerAdapter
import com.peldavex.ai.http.api.UserRechargeCategoryInfoApi
import com.hjq.shape.layout.ShapeRelativeLayout
import app.adapter2.SelectableAdapter
import app.resource.R
import app.settings.AppConfig

/**
 * 充值列表
 */
class RechargeAdapter(context: Context) : SelectableAdapter<UserRechargeCategoryInfoApi.RechargePackage>(context),
    BaseRecyclerAdapter.OnItemClickListener {

    /**
     * A tap on a row reaches onItemClick below only because of this registration.
     */
    init {
        //使用自定义的点击监听去适配选中效果
        setOnItemClickListener(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RechargeViewHolder {
        return RechargeViewHolder()
    }

    inner class RechargeViewHolder : BaseViewHolder(R.layout.recharge_list_item) {
        private val rootLayout: ShapeRelativeLayout? by lazy { findViewById<ShapeRelativeLayout>(R.id.srlParent) }
        val priceView: TextView? by lazy { findViewById<TextView>(R.id.tvPrice) }
        private val numView: TextView? by lazy { findViewById<TextView>(R.id.tvNum) }
        val dolorView: TextView? by lazy { findViewById<TextView>(R.id.tvDolor) }
        val showTitleView: TextView? by lazy { findViewById<TextView>(R.id.stvShowTitle) }
        val showContentView: TextView? by lazy { findViewById<TextView>(R.id.stvShowContent) }
        val tips1View: TextView? by lazy { findViewById<TextView>(R.id.stvTips1) }
        val tips2View: TextView? by lazy { findViewById<TextView>(R.id.stvTips2) }
        val titleLayout2: View? by lazy { findViewById<View>(R.id.llTitle2) }
        val titleLayout: View? by lazy { findViewById<View>(R.id.llTitle) }
        val num2View: TextView? by lazy { findViewById<TextView>(R.id.tvNum2) }

        @SuppressLint("SetTextI18n")
        override fun bind(position: Int) {
            val item = getItem(position) ?: return
            numView?.text = item.show_num
            num2View?.text = item.show_num
            priceView?.text = item.show_pay_price
            // The tip fields map crosswise: showContentView shows tips1 and tips1View shows tips3.
            showTitleView?.text = item.is_first_tips
            showContentView?.text = item.tips1
            tips2View?.text = item.tips2
            tips1View?.text = item.tips3

            // INVISIBLE, not GONE, keeps the space of an empty tip, so cards with and without tips
            // keep the same layout.
            if (item.tips2.isNullOrEmpty()) {
                tips2View?.visibility = View.INVISIBLE
            } else {
                tips2View?.visibility = View.VISIBLE
            }

            if (item.tips3.isNullOrEmpty()) {
                tips1View?.visibility = View.INVISIBLE
            } else {
                tips1View?.visibility = View.VISIBLE
            }
            // Only is_first_charge == 1 shows the first-charge title, its content and llTitle. Any
            // other value shows llTitle2 instead.
            if (item.is_first_charge == 1) {
                showTitleView?.visibility = View.VISIBLE
                showContentView?.visibility = View.VISIBLE
                titleLayout?.visibility = View.VISIBLE
                titleLayout2?.visibility = View.GONE
            } else {
                showTitleView?.visibility = View.GONE
                showContentView?.visibility = View.GONE
                titleLayout2?.visibility = View.VISIBLE
                titleLayout?.visibility = View.GONE
            }

            // Selection state lives in the adapter, so the border is chosen again on every bind.
            if (this@RechargeAdapter.isSelected(position)) {
                rootLayout?.shapeDrawableBuilder
                    ?.setStrokeGradientColors(ContextCompat.getColor(context, R.color.cr_1a73e8), ContextCompat.getColor(context, R.color.cr_673ab7))
                    ?.intoBackground()
            } else {
                // The same color at both ends gives an unselected card a uniform border through
                // the same gradient API.
                rootLayout?.shapeDrawableBuilder
                    ?.setStrokeGradientColors(ContextCompat.getColor(context, R.color.cr_1f2937), ContextCompat.getColor(context, R.color.cr_1f2937))
                    ?.intoBackground()
            }
            // Shop flag "1" labels the price with tv_rmb. Any other value uses wallet_dollar.
            if (AppConfig.appShopFlag == "1") {
                dolorView?.text = getString(R.string.tv_rmb)
            } else {
                dolorView?.text = getString(R.string.wallet_dollar)
            }
        }
    }

    /**
     * A null item ignores the tap. Otherwise the position, the item and the size2() result go to
     * selection.select.
     */
    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        getItem(position)?.run {
            selection.select(position, this, size2())
        }
    }

}
