package com.peldavex.widget.layout

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView with header and footer views around the adapter it is given. The adapters are
 * joined with a ConcatAdapter, so a holder's bindingAdapterPosition still counts in the given
 * adapter alone.
 */
class WrapRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val headers = ViewsAdapter()
    private val footers = ViewsAdapter()
    private var realAdapter: Adapter<*>? = null

    override fun setAdapter(adapter: Adapter<*>?) {
        realAdapter = adapter
        wrap()
    }

    fun addHeaderView(view: View) {
        headers.add(view)
        wrap()
    }

    /** Inflates the layout as a header and returns its root. */
    fun <V : View> addHeaderView(@LayoutRes id: Int): V {
        val view = LayoutInflater.from(context).inflate(id, this, false)
        addHeaderView(view)
        @Suppress("UNCHECKED_CAST")
        return view as V
    }

    fun addFooterView(view: View) {
        footers.add(view)
        wrap()
    }

    /** Inflates the layout as a footer and returns its root. */
    fun addFooterView(@LayoutRes id: Int): View {
        val view = LayoutInflater.from(context).inflate(id, this, false)
        addFooterView(view)
        return view
    }

    private fun wrap() {
        val current = super.getAdapter()
        val real = realAdapter
        if (real == null && headers.itemCount == 0 && footers.itemCount == 0) {
            if (current != null) super.setAdapter(null)
            return
        }
        if (current is ConcatAdapter && current.adapters.getOrNull(1) === real) return
        val parts = ArrayList<Adapter<out ViewHolder>>()
        parts.add(headers)
        real?.let { parts.add(it) }
        parts.add(footers)
        super.setAdapter(ConcatAdapter(parts))
    }

    /** One item per view; each view is its own view type. */
    private class ViewsAdapter : Adapter<ViewHolder>() {

        private val views = ArrayList<View>()

        fun add(view: View) {
            views.add(view)
            notifyItemInserted(views.size - 1)
        }

        override fun getItemCount(): Int = views.size

        override fun getItemViewType(position: Int): Int = position

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = views[viewType]
            (view.parent as? ViewGroup)?.removeView(view)
            return object : ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        }
    }
}
