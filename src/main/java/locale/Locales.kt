package locale

import java.util.Locale

/**
 * The languages the settings screen cycles through.
 */
object Locales {
    val zhCn: Locale = Locale.SIMPLIFIED_CHINESE
    val zhTw: Locale = Locale.TRADITIONAL_CHINESE
    val english: Locale = Locale.ENGLISH
    val japanese: Locale = Locale.JAPANESE
    val korean: Locale = Locale.KOREAN
}
