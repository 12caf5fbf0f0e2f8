/*
 * Lays out creator AI cards in a two-column grid and fills each card from a
 * SquareCreatorListApi.Ai item. The adapter supplies its own GridLayoutManager and a single holder
 * type, and the constructor's cornerRadius is applied to every card on bind. Binding sets the
 * name, introduction and two counts, and shows the animation icon only when a video URL exists. It
 * also paints a bottom gradient, loads the background image with retries and builds a hashtag line
 * from the role tags.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.BaseListAdapter
import app.glide.ImageLoader
import app.resource.AppResIds
import com.peldavex.ai.extendedfunction.orIfEmpty
import com.peldavex.ai.http.api.SquareCreatorListApi
import com.hjq.shape.drawable.ShapeGradientOrientation
import com.hjq.shape.layout.ShapeRelativeLayout
import androidx.core.content.ContextCompat

/**
 * 广场创作者AI列表适配器
 */
class SquareCreatorAdapter(context: Context,
                           private val cornerRadius: Float = 0f) : BaseListAdapter<SquareCreatorListApi.Ai>(context) {

    /**
     * Replaces the base adapter's layout manager so each row holds two cards. With no span size
     * lookup given, every item takes one span.
     */
    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager {
        return GridLayoutManager(context, 2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreatorItemHolder {
        return CreatorItemHolder()
    }

    inner class CreatorItemHolder : BaseViewHolder(AppResIds.LayoutRes.home_creator_ai_list_item) {
        private val cardParent : CardView? by lazy { findViewById(AppResIds.IdRes.cvParent) }
        private val imageView: ImageView? by lazy { findViewById(AppResIds.IdRes.ivImage) }
        private val bottomLayout : ShapeRelativeLayout? by lazy { findViewById(AppResIds.IdRes.srlBottom) }
        private val nameText : TextView? by lazy { findViewById(AppResIds.IdRes.tvName) }
        private val contentText : TextView? by lazy { findViewById(AppResIds.IdRes.tvContent) }
        private val numText : TextView? by lazy { findViewById(AppResIds.IdRes.tvNum) }
        private val messageNumText : TextView? by lazy { findViewById(AppResIds.IdRes.tvNumMessage) }
        private val tagsText : TextView? by lazy { findViewById(AppResIds.IdRes.tvTags) }
        private val animationIcon : ImageView? by lazy { findViewById(AppResIds.IdRes.ivAnimationIcon) }

        /**
         * The lint warning is suppressed because the tag line is built by string concatenation
         * instead of a resource string.
         */
        @SuppressLint("SetTextI18n")
        override fun bind(position: Int) {
            // A null item leaves the recycled card showing the previous item's data.
            getItem(position)?.let { item ->
                cardParent?.radius = cornerRadius
                contentText?.text = item.introduction
                nameText?.text = item.nickname
                // Both counts go through orIfEmpty with "0" as the fallback argument before
                // display.
                numText?.text = item.friends_num.orIfEmpty("0")
                messageNumText?.text = item.message_num.orIfEmpty("0")
                // A null and an empty video_url both hide the icon. The explicit VISIBLE branch
                // matters because a recycled card may still have it hidden.
                animationIcon?.visibility = if (item.video_url.isNullOrEmpty()) View.GONE else View.VISIBLE
                // 自下而上由 cr_333 渐变到透明
                bottomLayout?.shapeDrawableBuilder?.let { builder ->
                    builder.setSolidGradientColors(
                        ContextCompat.getColor(context, AppResIds.ColorRes.cr_333),
                        0
                    )
                        ?.setSolidGradientOrientation(ShapeGradientOrientation.BOTTOM_TO_TOP)
                        ?.setSolidGradientType(0)
                        ?.intoBackground()
                }

                ImageLoader.loadBitmapWithRetry(context = context, imageSource = item.bg_image, imageView = imageView)
                // The tags are joined with " #" and then prefixed with "#", so ["cute", "funny"]
                // becomes "#cute #funny". A null or empty list hides the view, which clears a line
                // left visible by a recycled card.
                if(item.role_tags.isNullOrEmpty().not()) {
                    val tag = item.role_tags?.joinToString(separator = " #")
                    tagsText?.text = "#${tag}"
                    tagsText?.visibility = View.VISIBLE
                }else{
                    tagsText?.visibility = View.GONE
                }


            }
        }
    }
}
