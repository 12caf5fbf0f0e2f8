package app.settings

/**
 * Which positions of a list are selected, with the item each one held when it was selected.
 *
 * With a maximum of 1 the state is single-choice: selecting another position replaces the current
 * one. Otherwise positions are added until the maximum is reached. Every change is reported to
 * the listener with the selected positions.
 */
class SelectionState<T> {

    private val selected = LinkedHashMap<Int, T?>()
    private var maxSelection = Int.MAX_VALUE
    /** The list size seen by the last select call; toggleAll works over 0 until this. */
    private var lastSize = 0
    private var listener: ((Set<Int>) -> Unit)? = null

    fun setOnSelectionChangedListener(listener: (Set<Int>) -> Unit) {
        this.listener = listener
    }

    /** 1 makes the selection single-choice. Values below 1 count as 1. */
    fun setMaxSelection(max: Int) {
        maxSelection = max.coerceAtLeast(1)
        // Drops the oldest picks that no longer fit.
        while (selected.size > maxSelection) {
            selected.remove(selected.keys.first())
        }
        notifyChanged()
    }

    fun maxSelection(): Int = maxSelection

    /**
     * Selects [position] holding [item] in a list of [size] items. In single-choice it replaces
     * the current pick; otherwise it is added while fewer than the maximum are selected. A
     * position outside 0 until [size] is ignored.
     */
    fun selectAt(position: Int, item: T?, size: Int) {
        if (position !in 0 until size) return
        lastSize = size
        if (maxSelection == 1) {
            if (selected.size == 1 && selected.containsKey(position)) {
                selected[position] = item
                return
            }
            selected.clear()
            selected[position] = item
        } else {
            if (selected.containsKey(position)) {
                selected[position] = item
                return
            }
            if (selected.size >= maxSelection) return
            selected[position] = item
        }
        notifyChanged()
    }

    /**
     * A tap on [position]: in single-choice the tapped position becomes the one selected (tapping
     * it again keeps it); otherwise the tap toggles it, adding only below the maximum.
     */
    fun select(position: Int, item: T?, size: Int) {
        if (position !in 0 until size) return
        if (maxSelection != 1 && selected.containsKey(position)) {
            lastSize = size
            deselect(position)
            return
        }
        selectAt(position, item, size)
    }

    /** Makes [position] (holding [item], in a list of [size]) the only selected position. */
    fun replace(position: Int, item: T?, size: Int) {
        if (position !in 0 until size) return
        lastSize = size
        selected.clear()
        selected[position] = item
        notifyChanged()
    }

    fun deselect(position: Int) {
        if (!selected.containsKey(position)) return
        selected.remove(position)
        notifyChanged()
    }

    /** Toggles [position]; a position selected this way carries no item. */
    fun toggle(position: Int) {
        if (selected.containsKey(position)) {
            selected.remove(position)
        } else {
            if (maxSelection == 1) selected.clear()
            if (selected.size >= maxSelection) return
            selected[position] = null
        }
        notifyChanged()
    }

    /** Clears the selection when there is one; otherwise selects every position up to the maximum. */
    fun toggleAll() {
        if (selected.isNotEmpty()) {
            selected.clear()
        } else {
            for (position in 0 until minOf(lastSize, maxSelection)) {
                selected[position] = null
            }
        }
        notifyChanged()
    }

    fun clearSelection() {
        if (selected.isEmpty()) return
        selected.clear()
        notifyChanged()
    }

    fun isSelected(position: Int): Boolean = selected.containsKey(position)

    fun hasSelection(): Boolean = selected.isNotEmpty()

    fun selectedPositions(): Set<Int> = LinkedHashSet(selected.keys)

    @Suppress("UNCHECKED_CAST")
    fun selectedItems(): List<T> = selected.values.filterNotNull() as List<T>

    @Suppress("UNCHECKED_CAST")
    fun selectedMap(): Map<Int, T> {
        val map = LinkedHashMap<Int, T>()
        for ((position, item) in selected) {
            if (item != null) map[position] = item as T
        }
        return map
    }

    fun lastSelected(): T? = selected.values.lastOrNull()

    fun selectedCount(): Int = selected.size

    private fun notifyChanged() {
        listener?.invoke(selectedPositions())
    }
}
