/*
 * Binds AI role beans into a two-column grid of cards. Each holder looks up its views lazily on
 * first use, and bind fills the name, introduction, two counts, a video icon, a bottom gradient, a
 * background image and a hashtag line from the bean at that position. The constructor's corner
 * radius is applied to the card on every bind that has data, and a null bean skips the whole bind.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.BaseListAdapter
import app.glide.ImageLoader
import app.resource.R
import com.peldavex.ai.util.ColorUtils
import com.peldavex.ai.extendedfunction.orIfEmpty
import com.peldavex.ai.http.api.AiInfoApi
import com.hjq.shape.drawable.ShapeGradientOrientation
import com.hjq.shape.layout.ShapeRelativeLayout

/**
 * cornerRadius defaults to 0f, which leaves the cards with square corners unless the caller passes
 * a radius.
 */
class AiInfoAdapter(context: Context, private val cornerRadius: Float = 0f): BaseListAdapter<AiInfoApi.Bean>(context) {

    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager {
        // The span count of 2 puts two cards in each row.
        return GridLayoutManager(context, 2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AiInfoViewHolder {
        return AiInfoViewHolder()
    }

    /**
     * Every view is typed as nullable, so each use goes through ?. and a view that is not found
     * makes its step a no-op.
     */
    inner class AiInfoViewHolder :BaseViewHolder(R.layout.ai_list_fragment_item){

        val cardView: CardView? by lazy {
            findViewById(R.id.cvParent)
        }



        private val imageView: ImageView? by lazy {
            findViewById(R.id.ivImage)
        }

        val animationIcon: ImageView? by lazy {
            findViewById(R.id.ivAnimationIcon)
        }
        val bottomLayout: ShapeRelativeLayout? by lazy {
            findViewById(R.id.srlBottom)
        }

        private val nameView: TextView? by lazy {
            findViewById(R.id.tvName)
        }

        private val contentView: TextView? by lazy {
            findViewById(R.id.tvContent)
        }

        val numView: TextView? by lazy {
            findViewById(R.id.tvNum)
        }

        val numMessageView: TextView? by lazy {
            findViewById(R.id.tvNumMessage)
        }

        val tagsView: TextView? by lazy {
            findViewById(R.id.tvTags)
        }


        @SuppressLint("SetTextI18n")
        override fun bind(position: Int) {
            val data = getItem(position)
            // When getItem returns null, nothing below runs, so a recycled holder keeps whatever a
            // previous bind set.
            data?.let {
                cardView?.radius = cornerRadius

                contentView?.text = it.introduction
                nameView?.text = it.nickname
                // "0" is passed as the orIfEmpty fallback for both counts.
                numView?.text = it.friends_num.orIfEmpty("0")
                numMessageView?.text = it.message_num.orIfEmpty("0")
                // The icon shows only when video_url is neither null nor empty.
                animationIcon?.isVisible = !it.video_url.isNullOrEmpty()

                // The drawable is rebuilt on every bind, from the cr_333 colour at the bottom
                // fading to transparent at the top.
                bottomLayout?.shapeDrawableBuilder
                    ?.setSolidGradientColors(ColorUtils.getColor(context, R.color.cr_333), Color.TRANSPARENT)
                    ?.setSolidGradientOrientation(ShapeGradientOrientation.BOTTOM_TO_TOP)
                    ?.setSolidGradientType(GradientDrawable.LINEAR_GRADIENT)
                    ?.intoBackground()


                ImageLoader.loadBitmapWithRetry(context, imageView, it.bg_image)

                // For tags ["cute","calm"], joinToString(" #") gives "cute #calm" and the prefix
                // makes it "#cute #calm". A null or empty list hides the view, so a lone "#" never
                // appears.
                if(!it.role_tags_collection.isNullOrEmpty()){
                    val tagsString = it.role_tags_collection?.joinToString(separator = " #")
                    tagsView?.text = "#$tagsString"
                    tagsView?.isVisible = true
                } else{
                    // The view is hidden explicitly because the holder may be recycled from a row
                    // that showed tags.
                    tagsView?.isVisible = false
                }
            }
        }
    }
}
