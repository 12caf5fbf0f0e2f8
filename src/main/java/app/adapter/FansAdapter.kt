/*
 * Binds follower list rows from UserMyFansApi.Data: the avatar, the nickname, a line of counts,
 * and a follow button whose background and label follow followStatus. The adapter creates holders
 * and bind fills them; views are found lazily and accessed through safe calls.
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
import com.peldavex.ai.http.api.UserMyFansApi
import com.hjq.shape.view.ShapeTextView

/**
 *    desc   : 粉丝适配器
 */
class FansAdapter(context: Context) : BaseListAdapter<UserMyFansApi.Data>(context) {

    /**
     * One holder type serves every row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FansViewHolder {
        return FansViewHolder()
    }

    inner class FansViewHolder : BaseViewHolder(R.layout.my_fans_item) {
        private val avatar by lazy { findViewById<ImageView>(R.id.ivAvatar) }
        private val name by lazy { findViewById<TextView>(R.id.tvName) }
        private val content by lazy { findViewById<TextView>(R.id.tvContent) }
        private val followButton by lazy { findViewById<ShapeTextView>(R.id.stvBtnFollow) }

        @SuppressLint("SetTextI18n")
        override fun bind(position: Int) {
            // Rows whose item is null are left untouched.
            val item = getItem(position)

            item?.let {
                ImageLoader.loadAvatar(context, avatar, it.avatar)
                name?.text = it.nickname
                // The fans and follow counts fill adapter_fans_string, with "0" passed to
                // orIfEmpty as the fallback for each.
                content?.text = formatString(R.string.adapter_fans_string,it.fansCount.orIfEmpty("0"),it.followCount.orIfEmpty("0"))

                // When followStatus is 1, the button is outlined: a transparent fill, a stroke
                // gradient from cr_1a73e8 to cr_673ab7, and the subscribed label. Any other value
                // uses the same gradient as the fill, a transparent stroke, and the subscription
                // label.
                when(it.followStatus){
                    1 -> {
                        // Both branches set the fill and the stroke before intoBackground applies
                        // them, so a reused view never keeps the other state's colors.
                        followButton?.shapeDrawableBuilder
                            ?.setSolidGradientColors(
                                ColorUtils.getColor(context, R.color.transparent),
                                ColorUtils.getColor(context, R.color.transparent)
                            )
                            ?.setStrokeGradientColors(
                                ColorUtils.getColor(context, R.color.cr_1a73e8),
                                ColorUtils.getColor(context, R.color.cr_673ab7)
                            )
                            ?.intoBackground()
                        followButton?.text = getString(R.string.author_subscribed)
                    }
                    else ->{
                        followButton?.shapeDrawableBuilder
                            ?.setSolidGradientColors(
                                ColorUtils.getColor(context, R.color.cr_1a73e8),
                                ColorUtils.getColor(context, R.color.cr_673ab7)
                            )
                            ?.setStrokeGradientColors(
                                ColorUtils.getColor(context, R.color.transparent),
                                ColorUtils.getColor(context, R.color.transparent)
                            )
                            ?.intoBackground()
                        followButton?.text = getString(R.string.author_subscription)
                    }
                }
            }
        }

    }
}
