package app.selection

/**
 * Selection of list positions, each with its item. Implemented by the selectable list adapters.
 */
interface Selectable<T> {

    /** Selects the given positions (their items are read from the list). */
    fun select(vararg positions: Int)

    fun deselect(position: Int)

    /** Selects an unselected position, deselects a selected one. */
    fun toggle(position: Int)

    /** Selects every position, or clears the selection when every position is selected. */
    fun toggleAll()

    fun resetSelection()

    fun isSelected(position: Int): Boolean

    fun hasSelection(): Boolean

    fun selectedPositions(): Set<Int>

    fun selectedItems(): List<T>

    /** Selected positions with their items. */
    fun getSelectedMap(): Map<Int, T>

    /** The item selected last, or null. */
    fun getSelectedItem(): T?

    fun selectedCount(): Int

    /** How many positions can be selected at once. */
    fun maxSelection(): Int

    /** The listener receives the selected positions after every change. */
    fun setOnSelectionChangedListener(listener: (Set<Int>) -> Unit)
}
