package config

/**
 * Shared look of the app's dialogs.
 */
object DialogConfig {

    /** How much the screen behind a dialog is dimmed (0 none, 1 black). */
    fun dimAmount(): Float {
        return 0.5f
    }
}
