package app.selection

/**
 * Selection by adapter position, as offered by a selectable list adapter. Each selected position
 * carries the item that was at it when it was selected.
 */
interface Selectable<T> {

    /** Selects each valid position (others are skipped). */
    fun select(vararg positions: Int)

    fun deselect(position: Int)

    fun toggle(position: Int)

    fun toggleAll()

    fun clearSelection()

    fun isSelected(position: Int): Boolean

    fun hasSelection(): Boolean

    fun selectedPositions(): Set<Int>

    fun selectedItems(): List<T>

    /** Position to item, in the order the positions were selected. */
    fun selectedMap(): Map<Int, T>

    /** The item selected last, or null when nothing is selected. */
    fun lastSelected(): T?

    fun selectedCount(): Int

    fun maxSelection(): Int

    fun setOnSelectionChangedListener(listener: (Set<Int>) -> Unit)
}
