package app.adapter2

import android.annotation.SuppressLint
import android.content.Context
import app.selection.Selectable
import app.settings.SelectionState

/**
 * SelectableAdapter<T>
 *
 * A RecyclerView adapter that integrates selection management using [SelectionState]<T>.
 * It extends [BaseListAdapter]<T> and supports selecting several positions.
 * Every selection change refreshes the whole list.
 *
 * @param T Type of item stored in the adapter.
 */
@SuppressLint("NotifyDataSetChanged")
abstract class SelectableAdapter<T>(context: Context) : BaseListAdapter<T>(context), Selectable<T> {
    /**
     * Any selection change redraws every row, which is why the class suppresses the
     * NotifyDataSetChanged lint.
     */
    val selection = SelectionState<T>().apply {
        setOnSelectionChangedListener {
            this@SelectableAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Allows one selected position at a time; selecting another replaces it.
     */
    fun enableSingleSelection() {
        selection.setMaxSelection(1)
    }

    /**
     * Returns a map of currently selected positions and items.
     * Key: adapter position
     * Value: associated item
     */
    override fun getSelectedMap(): Map<Int, T> {
        return selection.selectedMap()
    }

    /**
     * Selects one or more positions manually.
     * Valid positions only are processed.
     *
     * @param positions positions to select
     */
    override fun select(vararg positions: Int) {
        // Out-of-range positions are skipped silently, so invalid input causes no error.
        positions.forEach { pos ->
            if (pos in 0 until size2()) {
                // The item is read at selection time and passed with its position and the current
                // size.
                val item = getItem(pos)
                selection.select(pos, item, this.size2())
            }
        }
    }

    /**
     * Clears all current selections.
     */
    override fun resetSelection() {
        selection.clearSelection()
    }

    /**
     * Returns the position selected last, or -1 when nothing is selected.
     */
    fun getSelectedPosition(): Int {
        return selection.selectedPositions().lastOrNull() ?: -1
    }

    /**
     * Deselects a specific position manually.
     *
     * @param position target position to deselect
     */
    override fun deselect(position: Int) {
        // Unlike select, there is no range check. The position goes to the selection state as
        // given.
        selection.deselect(position)
    }

    /**
     * Returns a set of currently selected positions.
     */
    override fun selectedPositions(): Set<Int> {
        return selection.selectedPositions()
    }

    /**
     * Toggles selection state of a single position.
     * Uses [SelectionState.toggle] under the hood.
     *
     * @param position target position
     */
    override fun toggle(position: Int) {
        // Only the position is passed, with no item and no range check.
        selection.toggle(position)
    }

    /**
     * Returns the currently selected items.
     */
    override fun selectedItems(): List<T> {
        return selection.selectedItems()
    }

    /**
     * Checks if a position is selected.
     */
    override fun isSelected(position: Int): Boolean {
        return selection.isSelected(position)
    }

    /**
     * Checks if any selection exists in current state.
     * Delegates to [SelectionState.hasSelection].
     */
    override fun hasSelection(): Boolean {
        return selection.hasSelection()
    }

    /**
     * Returns the last selected item, or null.
     */
    override fun getSelectedItem(): T? {
        return selection.lastSelected()
    }

    /**
     * Connects a selection change listener.
     *
     * @param listener callback to receive selected positions
     */
    override fun setOnSelectionChangedListener(listener: (Set<Int>) -> Unit) {
        selection.setOnSelectionChangedListener {
            this@SelectableAdapter.notifyDataSetChanged()
            listener(it)
        }
    }

    /**
     * Returns total number of selected items.
     */
    override fun selectedCount(): Int {
        return selection.selectedCount()
    }

    /**
     * Returns max allowed selected items.
     */
    override fun maxSelection(): Int {
        return selection.maxSelection()
    }

    /**
     * Toggles selection for all items.
     */
    override fun toggleAll() {
        selection.toggleAll()
    }
}
