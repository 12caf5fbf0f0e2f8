package locale

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * The app's own language, kept apart from the system one. Activities and the application wrap
 * their base context with attach(), so a change shows once the screens are recreated; apply()
 * puts it into the application's own resources.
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
        apply(context.applicationContext)
        return true
    }

    /** Overrides only the locale: the rest of the configuration follows the device. */
    fun attach(base: Context): Context {
        val config = Configuration()
        config.setLocale(getLocale(base))
        return base.createConfigurationContext(config)
    }

    /**
     * Sets the locale on the application's resources, which texts outside a screen read: at start,
     * since the host may set their configuration after attach (Robolectric does), and on a change.
     */
    fun apply(app: Context) {
        val res = app.resources
        val config = Configuration(res.configuration)
        config.setLocale(getLocale(app))
        res.updateConfiguration(config, res.displayMetrics)
    }
}
