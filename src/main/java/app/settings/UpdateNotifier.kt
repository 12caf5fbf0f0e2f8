package app.settings

/**
 * The chat list's multi-select state: which rows (by position) are picked, with their items.
 */
class UpdateNotifier<T> {
    private val selected = LinkedHashMap<Int, T>()

    fun isSelected(position: Int): Boolean = selected.containsKey(position)

    /** Picks the row at position, or unpicks it when it was picked; positions outside the list of size are ignored. */
    fun toggle(position: Int, item: T, size: Int) {
        if (position < 0 || position >= size) return
        if (selected.remove(position) == null) selected[position] = item
    }

    fun clear() {
        selected.clear()
    }
}
