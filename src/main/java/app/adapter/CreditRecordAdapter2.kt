/*
 * Binds credit record entries from UserCreditRecordsApi.Data into wallet_des_list_item rows, with
 * BaseListAdapter supplying items by position and one CreditRecordViewHolder per row. Each bind
 * fills the texts, hides the divider on the first row and styles the amount by the record's type.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.adapter2.BaseListAdapter
import app.resource.R
import com.peldavex.ai.util.ColorUtils
import com.peldavex.ai.extendedfunction.toIntOrDefault
import com.peldavex.ai.http.api.UserCreditRecordsApi

class CreditRecordAdapter2(context: Context) : BaseListAdapter<UserCreditRecordsApi.Data>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CreditRecordViewHolder()

    inner class CreditRecordViewHolder : BaseViewHolder(R.layout.wallet_des_list_item) {

        private val titleView: TextView? by lazy { findViewById(R.id.tvTitle) }
        private val contentView: TextView? by lazy { findViewById(R.id.tvContent) }
        private val timeView: TextView? by lazy { findViewById(R.id.tvTime) }
        private val numView: TextView? by lazy { findViewById(R.id.tvNum) }
        private val lineView: View? by lazy { findViewById(R.id.vLine) }

        @SuppressLint("SetTextI18n")
        override fun bind(position: Int) {
            val item = getItem(position) ?: return

            // Both branches set visibility because held views are reused; only position 0 has no
            // divider above it.
            if (position == 0) {
                lineView?.visibility = View.GONE
            } else {
                lineView?.visibility = View.VISIBLE
            }
            titleView?.text = item.title
            contentView?.text = item.content
            timeView?.text = item.time
            // The raw amount is written first so a reused row never keeps a plus sign from an
            // earlier item; a value such as "5" becomes "+5" below, while values not parsing above
            // zero stay as given.
            numView?.text = item.num

            // Positive amounts get an explicit plus sign
            if (item.num.toIntOrDefault() > 0) {
                numView?.text = "+${item.num}"
            }

            // Types 1, 2 and 3 each pick their own amount color; other types set none.
            when (item.type) {
                1 -> { numView?.setTextColor(ColorUtils.getColor(context, R.color.cr_52ab)) }
                2 -> { numView?.setTextColor(ColorUtils.getColor(context, R.color.cr_f7d077)) }
                3 -> { numView?.setTextColor(ColorUtils.getColor(context, R.color.cr_94a3b8)) }
            }
        }
    }
}
