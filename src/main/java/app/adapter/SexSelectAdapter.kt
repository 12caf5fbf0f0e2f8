/*
 * Shows three fixed gender options in a horizontal list that allows one choice, with the first
 * option selected at creation. A tap selects the option through the inherited selection helper,
 * unless the option's type is "1". Options of type "1" are treated as disabled: taps on them are
 * ignored, and they are drawn with a dimmed text and background. When binding, the selected option
 * gets a gradient stroke and the others a transparent one.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resource.R
import app.adapter2.SelectableAdapter
import app.base.BaseRecyclerAdapter
import com.peldavex.ai.bean.SexBean
import com.hjq.shape.view.ShapeTextView

class SexSelectAdapter(context: Context): SelectableAdapter<SexBean>(context)
                                            , BaseRecyclerAdapter.OnItemClickListener {
    init {
        setOnItemClickListener(this)
        // Each option is created with type "", so none of them starts out disabled.
        setItems(ArrayList<SexBean>().apply {
            add(SexBean(context.getString(R.string.gander_man), ""))
            add(SexBean(context.getString(R.string.gander_women), ""))
            add(SexBean(context.getString(R.string.gander_null), ""))
        })
        // Single selection is turned on first, and then select(0) makes the first option the
        // default choice.
        enableSingleSelection()
        select(0)
    }
    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager {
        return LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return SexHolder()
    }

    override fun onItemClick(
        recyclerView: RecyclerView?,
        view: View?,
        position: Int
    ) {
        val bean = getItem(position)
        // An option of type "1" returns before the selection call, so tapping it can never select
        // it.
        if(bean?.type == "1") {
            return
        }
        selection.select(position, getItem(position), size2())
    }

    inner class SexHolder: BaseViewHolder(R.layout.sel_sex_item) {
        val nameView: ShapeTextView? by lazy { findViewById(R.id.tvName) }
        override fun bind(position: Int) {
            val bean = getItem(position) ?: return
            nameView?.text = bean.sex
            // Options of type "1" use the white20 color instead of white.
            nameView?.setTextColor(
                if(bean.type == "1") {
                    ContextCompat.getColor(context, R.color.white20)
                } else {
                    ContextCompat.getColor(context, R.color.white)
                }
            )
            // The two branches differ only in the stroke, and both pick the same solid color,
            // which depends on the type. The transparent stroke in the else branch clears the
            // highlight a recycled holder may still show from an earlier selected item.
            if(isSelected(position)) {
                nameView?.shapeDrawableBuilder?.apply {
                    setStrokeGradientColors(ContextCompat.getColor(context, R.color.cr_1a73e8),
                        ContextCompat.getColor(context, R.color.cr_673ab7))
                    // 背景
                    setSolidColor(
                        if(bean.type == "1") {
                            ContextCompat.getColor(context, R.color.cr_1f2937_20)
                        } else {
                            ContextCompat.getColor(context, R.color.cr_1f2937)
                        }
                    )
                }?.intoBackground()
            } else {
                nameView?.shapeDrawableBuilder?.apply {
                    setStrokeGradientColors(ContextCompat.getColor(context, R.color.transparent),
                        ContextCompat.getColor(context, R.color.transparent))
                    // 背景
                    setSolidColor(
                        if(bean.type == "1") {
                            ContextCompat.getColor(context, R.color.cr_1f2937_20)
                        } else {
                            ContextCompat.getColor(context, R.color.cr_1f2937)
                        }
                    )
                }?.intoBackground()
            }
        }

    }
}
