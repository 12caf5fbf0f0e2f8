package locale

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * The app's own language, kept apart from the system one. Activities and the application wrap
 * their base context with attach(), so a change shows once the screens are recreated.
 */
object LocaleUtils {
    private const val PREFS = "app_locale"
    private const val KEY = "language_tag"

    fun getLocale(context: Context): Locale {
        val tag = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
        return if (tag.isNullOrEmpty()) Locales.zhCn else Locale.forLanguageTag(tag)
    }

    /**
     * Saves locale as the app's language; false when it already was.
     */
    fun changeLanguage(context: Context, locale: Locale): Boolean {
        if (getLocale(context) == locale) return false
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY, locale.toLanguageTag()).commit()
        Locale.setDefault(locale)
        return true
    }

    fun attach(base: Context): Context {
        val config = Configuration(base.resources.configuration)
        config.setLocale(getLocale(base))
        return base.createConfigurationContext(config)
    }
}
