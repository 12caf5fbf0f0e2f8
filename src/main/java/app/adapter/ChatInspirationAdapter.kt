/*
 * Shows a list of plain strings, one row per string, each built from the chat_inspiration_item
 * layout by an InspirationItemHolder that is created for every view type. Views are looked up
 * lazily and cached per holder, and binding sets only the row's text.
 */
package app.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.adapter2.BaseListAdapter
import app.resource.AppResIds

class ChatInspirationAdapter(context: Context) : BaseListAdapter<String>(context) {



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InspirationItemHolder {
        return InspirationItemHolder()
    }

    inner class InspirationItemHolder : BaseViewHolder(AppResIds.LayoutRes.chat_inspiration_item) {
        private val contentText : TextView? by lazy { findViewById(AppResIds.IdRes.tvContent) }

        /**
         * The write and details buttons are public and bind does not touch them, so code that
         * holds the holder can attach behaviour to them.
         */
        val writeButton : ImageView? by lazy { findViewById(AppResIds.IdRes.ivBtnWrite) }

        val detailsButton : ImageView? by lazy { findViewById(AppResIds.IdRes.ivBtnDetails) }

        override fun bind(position: Int) {
            // When getItem yields null nothing is set, so a recycled row keeps the text from its
            // last bind.
            getItem(position)?.let { item ->
                contentText?.text = item
            }
        }
    }
}
