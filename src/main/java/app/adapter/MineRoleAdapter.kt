/*
 * Binds the user's own role entries into rows that show an avatar, a name, a formatted line with
 * the follower and message counts, a video icon and a status badge. Inside bind, the status code
 * picks the badge's colour, text and visibility. A non-empty status_cn then replaces only the
 * badge text. A null item skips the whole bind.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import app.adapter2.BaseListAdapter
import app.glide.ImageLoader
import app.resource.R
import com.peldavex.ai.util.ColorUtils
import com.peldavex.ai.extendedfunction.orIfEmpty
import com.peldavex.ai.http.api.AiMyList
import com.hjq.shape.view.ShapeTextView

class MineRoleAdapter(context:Context): BaseListAdapter<AiMyList.Data>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MineRoleViewHolder {
        return MineRoleViewHolder()
    }

    inner class MineRoleViewHolder :BaseViewHolder(R.layout.mine_role_list_item){
        private val avatarView: ImageView? by lazy {
            findViewById(R.id.ivAvatar)
        }
        private val nameView: TextView? by lazy {
            findViewById(R.id.tvName)
        }
        private val contentView: TextView? by lazy {
            findViewById(R.id.tvContent)
        }

        private val animationIcon: ImageView? by lazy {
            findViewById(R.id.ivAnimationIcon)
        }


        /**
         * The badge is a ShapeTextView so that its background colour can be rebuilt for each
         * status through shapeDrawableBuilder.
         */
        val statusView: ShapeTextView? by lazy {
            findViewById(R.id.stvStatus)
        }

        val moreButton: View? by lazy {
            findViewById(R.id.ivBtnMore)
        }


        @SuppressLint("SetTextI18n")
        override fun bind(position: Int) {
            val data = getItem(position)
            data?.let {

                // Both counts pass "0" as their orIfEmpty fallback before being placed into the
                // adapter_fans_string format in this order: followers first, then messages.
                contentView?.text = formatString(R.string.adapter_fans_string, it.followed_num.orIfEmpty("0"), it.message_num.orIfEmpty("0"))

                nameView?.text = it.nickname

                // The avatar comes from head_image through loadAvatar, not the generic bitmap
                // loader.
                ImageLoader.loadAvatar(context, avatarView, it.head_image)

                // The icon is visible only for a non-null, non-empty video_url.
                animationIcon?.isVisible = !it.video_url.isNullOrEmpty()

                // A status outside these cases hides the badge.
                when(it.status) {
                    "1" -> {
                        // Status "1" hides the badge in the same way as an unknown code.
                        statusView?.isVisible = false
                    }

                    "2" -> {
                        // Each visible case sets the colour, the text and the visibility together.
                        // A recycled holder would otherwise keep the badge of a previous row.
                        statusView?.shapeDrawableBuilder?.setSolidColor(ColorUtils.getColor(context, R.color.cr_54232d))?.intoBackground()
                        statusView?.text = getString(R.string.adapter_audit_error)
                        statusView?.isVisible = true
                    }

                    "9" -> {
                        statusView?.shapeDrawableBuilder?.setSolidColor(ColorUtils.getColor(context, R.color.cr_1f2937))?.intoBackground()
                        statusView?.text = getString(R.string.adapter_freeze)
                        statusView?.isVisible = true
                    }

                    "0", "10" -> {
                        // Codes "0" and "10" share the same colour and the same under-review text.
                        statusView?.shapeDrawableBuilder?.setSolidColor(ColorUtils.getColor(context, R.color.cr_1b2e5c))?.intoBackground()
                        statusView?.text = getString(R.string.adapter_audit)
                        statusView?.isVisible = true
                    }

                    else -> {
                        statusView?.isVisible = false
                    }
                }

                // This runs after the when and overrides only the text. For example, status "2"
                // with status_cn set keeps the cr_54232d colour but shows status_cn, while status
                // "1" puts the text on a badge that stays hidden.
                if(it.status_cn.isNullOrEmpty().not()) {
                    statusView?.text = it.status_cn
                }
            }
        }

    }
}
