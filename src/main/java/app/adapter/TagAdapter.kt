/*
 * Shows each string as a tag, prefixed with the tag string given at construction. The holder type
 * is chosen once per adapter from mode and tag, not per position. All three holder types inflate
 * tag_item and bind the same text.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import app.adapter2.BaseListAdapter
import app.resource.R

class TagAdapter(context: Context, private val tag: String = "#",private val mode:String?=null) : BaseListAdapter<String>(context) {

    /**
     * viewType is not used. Mode "1" wins over tag, tag "#" picks HashTagViewHolder, and anything
     * else picks TagViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if(mode=="1")return FlaggedTagViewHolder()
        if(tag=="#")return HashTagViewHolder()
        return TagViewHolder()
    }

    inner class FlaggedTagViewHolder : BaseViewHolder(R.layout.tag_item) {
        private val tagView: TextView? by lazy { findViewById<TextView>(R.id.tvTags) }

        @SuppressLint("SetTextI18n")
        override fun bind(position: Int) {
            val item = getItem(position) ?: return
            // The prefix is joined directly, so tag "#" and item "art" give "#art".
            tagView?.text = tag+item
        }
    }

    inner class TagViewHolder : BaseViewHolder(R.layout.tag_item) {
        private val tagView: TextView? by lazy { findViewById<TextView>(R.id.tvTags) }

        @SuppressLint("SetTextI18n")
        override fun bind(position: Int) {
            val item = getItem(position) ?: return
            tagView?.text = tag+item
        }
    }

    inner class HashTagViewHolder : BaseViewHolder(R.layout.tag_item) {
        private val tagView: TextView? by lazy { findViewById<TextView>(R.id.tvTags) }

        @SuppressLint("SetTextI18n")
        override fun bind(position: Int) {
            val item = getItem(position) ?: return
            tagView?.text = tag+item
        }
    }
}
