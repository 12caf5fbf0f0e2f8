/*
 * Binds creator rows, each showing a creator's avatar, name, three counts, a follow button styled
 * by follow state, and a nested list of that creator's items. Each bind builds a fresh
 * SquareCreatorAdapter for the nested list and attaches an AiItemClickListener to it. That
 * listener reads the holder's aiAdapter back at tap time, so a tap resolves against the items from
 * the row's latest bind.
 */
package app.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.resource.R
import app.adapter2.BaseListAdapter
import app.glide.ImageLoader
import com.peldavex.ai.http.api.SquareCreatorListApi
import com.hjq.shape.view.ShapeTextView

class CreatorListAdapter(context: Context) : BaseListAdapter<SquareCreatorListApi.Data?>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreatorViewHolder {
        return CreatorViewHolder()
    }

    inner class CreatorViewHolder : BaseViewHolder(R.layout.home_creator_list_item) {
        /**
         * Views are looked up lazily on first access and then kept for the holder's life; each may
         * be null, which is why every use goes through a safe call.
         */
        private val avatarView: ImageView? by lazy { findViewById(R.id.ivAvatar) }
        private val nameView: TextView? by lazy { findViewById(R.id.tvName) }
        val fansView: TextView? by lazy { findViewById(R.id.tvNumFans) }
        val roleView: TextView? by lazy { findViewById(R.id.tvNumAi) }
        private val interactionView: TextView? by lazy { findViewById(R.id.tvNumMessage) }
        val followButton: ShapeTextView? by lazy { findViewById(R.id.stvBtnFollow) }
        val aiList: RecyclerView? by lazy { findViewById(R.id.rvAiList) }
        /**
         * Replaced on every bind; AiItemClickListener reads this field when an item is tapped
         * rather than capturing the adapter.
         */
        var aiAdapter: SquareCreatorAdapter? = null
        override fun bind(position: Int) {
            val item = getItem(position)
            // A null item leaves every view as the previous bind left it, because nothing is reset
            // here.
            if (item != null) {
                ImageLoader.loadAvatar(context, avatarView, item.head_image)
                nameView?.setText(item.nickname)
                // Each count is its label, a space and the number, for example the fans label
                // followed by " 12".
                fansView?.text = "${getString(R.string.tv_fans)} ${item.total_fans}"
                roleView?.text = "${getString(R.string.author_role)} ${item.total_ai}"
                interactionView?.text = "${getString(R.string.author_interaction)} ${item.total_message}"
                // Corner radius in pixels from the dp_8 dimension, handed to the nested adapter.
                val corner = context.resources.getDimension(app.resource.R.dimen.dp_8)
                aiAdapter = SquareCreatorAdapter(context, corner)
                aiAdapter?.setOnItemClickListener(AiItemClickListener(this@CreatorListAdapter, this))
                aiList?.setAdapter(aiAdapter)
                aiList?.setItemAnimator(null)
                // The nested list runs without an item animator, and with nested scrolling
                // disabled it does not dispatch its scrolls to a scrolling parent.
                aiList?.setNestedScrollingEnabled(false)
                // The creator's ai_list is copied into a mutable list; a null ai_list passes null
                // to setItems.
                aiAdapter?.setItems(item.ai_list?.toMutableList())
                // Only the exact string "1" counts as followed, giving a transparent fill with a
                // gradient stroke. Any other value, null included, gives a gradient fill with a
                // transparent stroke and the subscribe text.
                if (item.is_follow == "1") { // 订阅后的背景色
                    followButton?.shapeDrawableBuilder
                        ?.setSolidGradientColors(
                            ContextCompat.getColor(context, R.color.transparent),
                            ContextCompat.getColor(context, R.color.transparent)
                        )
                        ?.setStrokeGradientColors(
                            ContextCompat.getColor(context, R.color.cr_1a73e8),
                            ContextCompat.getColor(context, R.color.cr_673ab7)
                        )
                        ?.intoBackground()
                    followButton?.setText(getString(R.string.author_subscribed))
                } else { // 订阅时的背景色
                    followButton?.shapeDrawableBuilder
                        ?.setSolidGradientColors(
                            ContextCompat.getColor(context, R.color.cr_1a73e8),
                            ContextCompat.getColor(context, R.color.cr_673ab7)
                        )
                        ?.setStrokeGradientColors(
                            ContextCompat.getColor(context, R.color.transparent),
                            ContextCompat.getColor(context, R.color.transparent)
                        )
                        ?.intoBackground()
                    followButton?.setText(getString(R.string.author_subscription))
                }
            }
        }
    }
}
