package skeleton

/** A placeholder shown over a list while its data loads. */
interface SkeletonScreen {
    /** Removes the placeholder and shows the list's own adapter. */
    fun hide()
}
