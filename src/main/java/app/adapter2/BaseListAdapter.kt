package app.adapter2

import android.content.Context
import android.view.View
import androidx.annotation.IntRange
import androidx.annotation.LayoutRes
import app.base.BaseRecyclerAdapter

/**
 * BaseListAdapter
 *
 * A RecyclerView adapter backed by a mutable list of items.
 * Changes to the list are reported with the matching insert / remove / move / change
 * notifications.
 */
abstract class BaseListAdapter<T>(context: Context) : BaseRecyclerAdapter<BaseListAdapter<T>.BaseViewHolder>(context) {

    private var tag: Any? = null // Optional external tag
    private var items: MutableList<T> = mutableListOf() // List of items
    private var viewType = 1
    private var selectionEnabled = false // Selection mode

    /** @return total adapter item count */
    override fun getItemCount(): Int {
        return size2()
    }

    /**
     * Add item at a specific adapter position.
     * Positions past the end append the item.
     */
    fun insert(@IntRange(from = 0) position: Int, item: T) {
        // Negative positions are not handled here; items.add throws before any notification is
        // sent.
        if (position < items.size) {
            items.add(position, item) // Standard list insert
        } else {
            items.add(item) // Add at the end
        }
        // The list has already grown here, so both branches notify the slot the item landed in.
        // With 3 items, inserting at 3 or at 7 appends and notifies 3.
        notifyItemInserted(if (position < items.size) position else items.size.minus(1)) // Notify the change
    }

    /**
     * Remove item at position
     */
    fun removeAt(@IntRange(from = 0) position: Int) {
        items.apply {
            // An out-of-range position throws here, before anything is notified.
            removeAt(position) // Remove from the list
            notifyItemRemoved(position) // Notify the change
        }
    }

    /**
     * Remove item
     */
    fun remove3(item: T) {
        // This uses equals, so only the first matching entry is removed when duplicates exist.
        val index: Int = this.items.indexOf(item) // Find index of the item
        if (index != -1) removeAt(index) // Remove item if found
    }

    /**
     * Move the item at [position] to the top of the list
     */
    fun moveToTop(@IntRange(from = 0) position: Int) {
        items.apply {
            val item = removeAt(position) // Remove the item
            add(0, item) // Move the item to the top
            // Removing and re-adding shifts every row above the old position down by one, which a
            // single move notification describes.
            notifyItemMoved(position, 0) // Notify the change
        }
    }

    /**
     * Replace an item at a position
     */
    operator fun set(@IntRange(from = 0) position: Int, item: T) {
        items[position] = item // Replace the item
        notifyItemChanged(position) // Notify the change
    }

    /**
     * Clear all items in the adapter
     */
    fun clear() {
        items.clear() // Clear the list
        notifyDataSetChanged() // Notify the change
    }

    /**
     * Replace the current adapter's list with a new one.
     * A null list clears the current items.
     */
    fun setItems(list: MutableList<T>?) {
        if (list == null) {
            // This empties the list object itself, so a list earlier passed to setItems is emptied
            // for its caller too.
            this.items.clear() // Clear the list
        } else {
            // The adapter keeps the caller's list, not a copy. Later changes made through that
            // reference are never notified.
            this.items = list // Replace the list
        }
        notifyDataSetChanged() // Notify the change
    }


    /**
     * Add a new item to the end of the list.
     */
    fun add(item: T) {
        insert(this.items.size, item)
    }

    /**
     * Add all items from a list to the end of the adapter's list.
     */
    fun addAll2(list: List<T>?) {
        // Returning early avoids notifying an empty range.
        if (list.isNullOrEmpty()) return  // Skip if list is null or empty
        this.items.addAll(list)
        // The start is the old size. With 5 items and 3 added, the size is 8, so the range starts
        // at 5 with a count of 3.
        notifyItemRangeInserted((this.items.size).minus(list.size), list.size) // Notify the change
    }

    /**
     * Return the current adapter list used for list-based operations
     */
    fun getItems(): MutableList<T> {
        // This is the live list. Changes made through it bypass every notification.
        return this.items
    }

    /**
     * Return the number of elements currently in the adapter
     */
    fun size2(): Int {
        return this.items.size
    }

    /**
     * Return an element at [position] in current list
     */
    fun getItem(@IntRange(from = 0) position: Int): T {
        return this.items[position]
    }

    /**
     * Return true if the exact [item] exists in the current list,
     * false otherwise.
     */
    operator fun contains(item: T?): Boolean {
        // A null argument is always false, even if a nullable T list holds nulls.
        if (item == null) return false
        return this.items.contains(item)
    }

    /**
     * Return true if the item at [position] is present in the current list,
     * false otherwise.
     */
    fun containsAt(@IntRange(from = 0) position: Int): Boolean {
        // An out-of-range position throws in getItem rather than returning false. A valid position
        // is false only when its item is null.
        return contains(getItem(position))
    }

    /**
     * Set whether selection is enabled
     */
    fun setSelectionEnabled(selectionEnabled: Boolean) {
        this.selectionEnabled = selectionEnabled
    }

    /**
     * Set the view type
     */
    fun setViewType(@IntRange(from = 0) viewType: Int) {
        this.viewType = viewType
    }

    /**
     * Return the view type
     */
    fun getViewType(): Int {
        return viewType
    }

    /**
     * Set external tag object
     */
    fun setTag(tag: Any) {
        this.tag = tag
    }

    /**
     * Return external-assigned tag
     */
    fun getTag(): Any? {
        return tag
    }

    /**
     * Return whether selection is enabled
     */
    fun isSelectionEnabled(): Boolean {
        return selectionEnabled
    }

    /**
     * The holder is inner so it can reach the adapter's items. It is typed to this adapter so base
     * holders bind against it.
     */
    abstract inner class BaseViewHolder : BaseRecyclerAdapter<BaseListAdapter<T>.BaseViewHolder>.BaseViewHolder {
        constructor(@LayoutRes layoutId: Int) : super(layoutId) {}
        constructor(itemView: View) : super(itemView) {}
    }

    inner class DefaultViewHolder : BaseViewHolder {
        constructor(@LayoutRes layoutId: Int) : super(layoutId) {}
        constructor(itemView: View) : super(itemView) {}

        // Binds nothing.
        override fun bind(position: Int) {
        }
    }
}
