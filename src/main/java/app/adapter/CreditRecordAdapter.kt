/*
 * Binds credit record rows from UserCreditRecordsApi.Data through one holder type, whose views are
 * looked up lazily on first use. Each bind sets divider and user-block visibility, the title, time
 * and amount texts, and an amount color chosen by the record type.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.peldavex.ai.extendedfunction.parseIntOrDefault
import com.peldavex.ai.http.api.UserCreditRecordsApi
import app.adapter2.BaseListAdapter
import app.glide.ImageLoader
import app.resource.R

/**
 * 流水记录列表
 */
class CreditRecordAdapter(context: Context) : BaseListAdapter<UserCreditRecordsApi.Data>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreditRecordViewHolder {
        return CreditRecordViewHolder()
    }

    inner class CreditRecordViewHolder : BaseViewHolder(R.layout.my_banknote_list_item) {
        private val titleView: TextView? by lazy { findViewById<TextView>(R.id.tvTitle) }
        private val userInfoView: TextView? by lazy { findViewById<TextView>(R.id.tvContent) }
        private val timeView: TextView? by lazy { findViewById<TextView>(R.id.tvTime) }
        private val numView: TextView? by lazy { findViewById<TextView>(R.id.tvNum) }
        private val lineView: View? by lazy { findViewById<View>(R.id.vLine) }
        val avatarView: ImageView? by lazy { findViewById<ImageView>(R.id.ivUserAvatar) }
        val userLayout: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.llUser) }

        @SuppressLint("SetTextI18n")
        override fun bind(position: Int) {
            // A null item ends the bind and leaves the row's views unchanged.
            val item = getItem(position) ?: return
            // Only the first row hides vLine. Both branches set visibility because a holder is
            // rebound at other positions.
            if (position == 0) {
                lineView?.visibility = View.GONE
            } else {
                lineView?.visibility = View.VISIBLE
            }
            // Without a related user, the avatar and name block is hidden. Otherwise nickname
            // "abc" and uid 42 read "abc    UID:42".
            if (item.relUser == null) {
                userLayout?.visibility = View.GONE
            } else {
                ImageLoader.loadAvatar(context, avatarView, item.relUser?.avatar)
                userInfoView?.text = item.relUser?.nickname + "    UID:" + item.relUser?.uid
                userLayout?.visibility = View.VISIBLE
            }
            titleView?.text = item.title
            timeView?.text = item.time
            numView?.text = item.num
            // Positive amounts get a plus sign, so "20" shows "+20", while "-5" and "0" keep the
            // text set above.
            if (item.num.parseIntOrDefault() > 0) {
                numView?.text = "+" + item.num
            }
            // Types 1, 2 and 3 each set their own amount color. Any other type leaves the color
            // the view already has.
            when (item.type) {
                1 -> {
                    numView?.setTextColor(ContextCompat.getColor(context, R.color.cr_52ab))
                }
                2 -> {
                    numView?.setTextColor(ContextCompat.getColor(context, R.color.cr_f7d077))
                }
                3 -> {
                    numView?.setTextColor(ContextCompat.getColor(context, R.color.cr_94a3b8))
                }
            }
        }
    }
}
