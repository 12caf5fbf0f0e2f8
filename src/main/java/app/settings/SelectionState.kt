package app.settings

/**
 * The selected positions of a list and their items, for [app.adapter2.SelectableAdapter].
 *
 * At most [maxSelection] positions are selected; with the default of 1, selecting a position
 * replaces the previous one. A position selected by [toggle] alone carries no item until it is
 * selected through [select]. Every change is reported to the listener with the selected
 * positions.
 */
class SelectionState<T> {

    // Insertion order is selection order, so the last entry is the item selected last.
    private val selected = LinkedHashMap<Int, T?>()
    private var max = 1
    private var itemCount = 0
    private var listener: ((Set<Int>) -> Unit)? = null

    fun setOnSelectionChangedListener(listener: (Set<Int>) -> Unit) {
        this.listener = listener
    }

    fun setMaxSelection(max: Int) {
        this.max = max.coerceAtLeast(1)
        var changed = false
        while (selected.size > this.max) {
            selected.remove(selected.keys.first())
            changed = true
        }
        if (changed) notifyChanged()
    }

    fun maxSelection(): Int {
        return max
    }

    /**
     * Selects [position] with its [item] in a list of [size] items. With single selection it
     * replaces the current one; otherwise it is added while fewer than [maxSelection] are
     * selected. Selecting a selected position again only updates its item.
     */
    fun select(position: Int, item: T, size: Int) {
        itemCount = size
        // Positions left over from a longer list are dropped.
        val dropped = selected.keys.removeAll { it >= size }
        val unchanged = if (selected.containsKey(position)) {
            selected[position] == item && (max > 1 || selected.size == 1)
        } else {
            max > 1 && selected.size >= max
        }
        if (!unchanged) {
            if (max == 1) selected.clear()
            selected[position] = item
        }
        if (dropped || !unchanged) notifyChanged()
    }

    fun deselect(position: Int) {
        if (!selected.containsKey(position)) return
        selected.remove(position)
        notifyChanged()
    }

    fun toggle(position: Int) {
        if (selected.containsKey(position)) {
            selected.remove(position)
        } else {
            if (max == 1) selected.clear() else if (selected.size >= max) return
            selected[position] = null
        }
        notifyChanged()
    }

    /**
     * Selects the first [maxSelection] positions of the last known list, or clears the selection
     * when those are all selected already.
     */
    fun toggleAll() {
        val all = (0 until minOf(itemCount, max)).toList()
        if (all.isEmpty()) return
        if (selected.keys.containsAll(all)) {
            selected.clear()
        } else {
            for (position in all) {
                if (selected.size >= max) break
                if (!selected.containsKey(position)) selected[position] = null
            }
        }
        notifyChanged()
    }

    fun clearSelection() {
        if (selected.isEmpty()) return
        selected.clear()
        notifyChanged()
    }

    fun isSelected(position: Int): Boolean {
        return selected.containsKey(position)
    }

    fun hasSelection(): Boolean {
        return selected.isNotEmpty()
    }

    fun selectedCount(): Int {
        return selected.size
    }

    fun selectedPositions(): Set<Int> {
        return LinkedHashSet(selected.keys)
    }

    fun selectedItems(): List<T> {
        return selected.values.filterNotNull()
    }

    fun selectedMap(): Map<Int, T> {
        val map = LinkedHashMap<Int, T>()
        for ((position, item) in selected) {
            if (item != null) map[position] = item
        }
        return map
    }

    fun lastSelected(): T? {
        return selected.values.lastOrNull()
    }

    private fun notifyChanged() {
        listener?.invoke(selectedPositions())
    }
}
