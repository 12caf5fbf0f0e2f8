/*
 * Shows a selectable list of chat models grouped by category. One holder type is created for every
 * view type, and each holder binds one ModelWithCategory. It draws a category header only on the
 * first item of a category and a gradient outline on the selected row. Selection state lives in
 * the SelectableAdapter base: bind reads it through isSelected, and a tap hands the row to
 * selection.select.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.resource.R
import app.adapter2.SelectableAdapter
import com.peldavex.ai.extendedfunction.toIntOrDefault
import com.peldavex.ai.http.api.GetChatModelListApi
import com.hjq.shape.layout.ShapeRelativeLayout

class ChatModelSelectAdapter(context: Context) : SelectableAdapter<GetChatModelListApi.ModelWithCategory>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatModelSelectAdapter.ModelViewHolder {
        return ModelViewHolder()
    }

    inner class ModelViewHolder : BaseViewHolder(R.layout.chat_model_sel_item) {
        /**
         * Each view is found once, on first access, and then cached by lazy; the finders return
         * nullable types, so every use below is a null-checked call that skips a view missing from
         * the layout.
         */
        private val llTitle by lazy { findTitleLayout() }
        private val tvTitle by lazy { findTitleView() }
        private val srlParent by lazy { findParentLayout() }
        private val tvName by lazy { findNameView() }
        private val tvContent by lazy { findContentView() }
        private val tvNum by lazy { findNumView() }
        private val tvSpeed by lazy { findSpeedView() }
        private val tvMessage by lazy { findMessageView() }

        private fun findTitleLayout(): LinearLayout? {
            return findViewById(R.id.llTitle)
        }
        private fun findTitleView(): TextView? {
            return findViewById(R.id.tvTitle)
        }
        private fun findNameView(): TextView? {
            return findViewById(R.id.tvName)
        }
        private fun findSpeedView(): TextView? {
            return findViewById(R.id.tvSpeed)
        }
        private fun findParentLayout(): ShapeRelativeLayout? {
            return findViewById(R.id.srlParent)
        }
        private fun findContentView(): TextView? {
            return findViewById(R.id.tvContent)
        }
        private fun findMessageView(): TextView? {
            return findViewById(R.id.tvMessage)
        }
        private fun findNumView(): TextView? {
            return findViewById(R.id.tvNum)
        }

        @SuppressLint("SetTextI18n")
        override fun bind(position: Int){
            val item = getItem(position)
            // 自定义业务逻辑
            tvName?.text = item.model.name
            tvContent?.text = item.model.describe
            // free_num is converted with toIntOrDefault and printed back as text, so the label
            // shows that integer form of the value.
            tvNum?.text = item.model.free_num.toIntOrDefault().toString()
            tvMessage?.text = formatString(
                R.string.adapter_message_sum,
                item.model.message_num
            )
            tvSpeed?.text = formatString(
                R.string.adapter_average_velocity,
                item.model.rate
            )

            // Holders are reused across positions, so the header must be hidden explicitly when
            // the item does not start a category; otherwise a recycled header would show above a
            // middle item.
            if (item.isFirstInCategory) {
                tvTitle?.text = item.category
                llTitle?.visibility = View.VISIBLE
            } else {
                llTitle?.visibility = View.GONE
            }

            // 选中项高亮
            if (isSelected(position)) {
                // Both branches rewrite the stroke: a transparent gradient on unselected rows
                // clears the highlight that a reused holder may still carry from an earlier
                // selected position.
                srlParent?.shapeDrawableBuilder?.setStrokeGradientColors(
                    ContextCompat.getColor(context, R.color.cr_1a73e8),
                    ContextCompat.getColor(context, R.color.cr_673ab7)
                )?.intoBackground()
            } else {
                srlParent?.shapeDrawableBuilder?.setStrokeGradientColors(
                    ContextCompat.getColor(context, R.color.transparent),
                    ContextCompat.getColor(context, R.color.transparent)
                )?.intoBackground()
            }

            // 点击事件处理
            srlParent?.setOnClickListener {
                // The listener captures the position and item from this bind and passes them to
                // selection together with size2().
                selection.select(position, item, size2())
            }
        }
    }
}
