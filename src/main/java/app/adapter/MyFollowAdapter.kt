/*
 * Fills my_follow_item rows from UserMyFollowApi.Data, one MyFollowViewHolder per row, over the
 * items BaseListAdapter holds. Each bind loads the avatar through ImageLoader, shows the nickname
 * and a formatted fans and follows line, then styles the follow button by followStatus. Every
 * field is set on each bind, so reused rows carry nothing from an earlier item.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.adapter2.BaseListAdapter
import app.glide.ImageLoader
import app.resource.R
import com.peldavex.ai.util.ColorUtils
import com.peldavex.ai.extendedfunction.orIfEmpty
import com.peldavex.ai.http.api.UserMyFollowApi
import com.hjq.shape.view.ShapeTextView

class MyFollowAdapter(context: Context) : BaseListAdapter<UserMyFollowApi.Data>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MyFollowViewHolder()

    inner class MyFollowViewHolder : BaseViewHolder(R.layout.my_follow_item) {

        // Views are looked up once, on first use, and may be null; every write to them goes
        // through a safe call.
        private val avatarView: ImageView? by lazy { findViewById(R.id.ivAvatar) }
        private val nameView: TextView? by lazy { findViewById(R.id.tvName) }
        private val contentView: TextView? by lazy { findViewById(R.id.tvContent) }
        private val followButton: ShapeTextView? by lazy { findViewById(R.id.stvBtnFollow) }

        @SuppressLint("SetTextI18n")
        override fun bind(position: Int) {
            val item = getItem(position) ?: return
            ImageLoader.loadAvatar(context, avatarView, item.avatar)
            nameView?.text = item.nickname
            // The two counts fill adapter_fans_string in this order, fans first, then follows.
            contentView?.text = formatString(
                R.string.adapter_fans_string, item.fansCount.orIfEmpty("0"), item.followCount.orIfEmpty("0")
            )
            // Status 1 draws an outlined button, transparent fill with a gradient stroke, labelled
            // as subscribed; any other value, including 0 or an unknown code, draws a gradient
            // fill with a transparent stroke and the subscribe label.
            when (item.followStatus) {
                1 -> {
                    followButton?.shapeDrawableBuilder
                        ?.setSolidGradientColors(
                            ColorUtils.getColor(context, R.color.transparent), ColorUtils.getColor(context, R.color.transparent)
                        )
                        ?.setStrokeGradientColors(
                            ColorUtils.getColor(context, R.color.cr_1a73e8), ColorUtils.getColor(context, R.color.cr_673ab7)
                        )
                        ?.intoBackground()
                    followButton?.text = getString(R.string.author_subscribed)
                }
                else -> {
                    // Both branches set fill and stroke together, since a reused button would
                    // otherwise keep the other style's layer.
                    followButton?.shapeDrawableBuilder
                        ?.setSolidGradientColors(
                            ColorUtils.getColor(context, R.color.cr_1a73e8), ColorUtils.getColor(context, R.color.cr_673ab7)
                        )
                        ?.setStrokeGradientColors(
                            ColorUtils.getColor(context, R.color.transparent), ColorUtils.getColor(context, R.color.transparent)
                        )
                        ?.intoBackground()
                    followButton?.text = getString(R.string.author_subscription)
                }
            }
        }
    }
}
