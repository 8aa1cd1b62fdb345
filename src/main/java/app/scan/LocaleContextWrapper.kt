package app.scan

import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import java.util.Locale

object LocaleContextWrapper {

    /**
     * Applies the specified locale to the given [context], or English when
     * language selection is disabled.
     *
     * @param context The original [Context].
     * @param language The language code (e.g., "en", "no") to apply.
     * @return A new [ContextWrapper] with the locale applied.
     */
    private fun applyLocale(context: Context, language: String): ContextWrapper {
        val config = context.resources.configuration
        val languageEnabled =
            PreferencesProvider.getPreferences(context).getBoolean("language_enable_selection", false)
        // The given language is ignored unless selection is enabled in preferences. Otherwise
        // English is always used.
        val lang = if (!languageEnabled) "en" else language
        val locale = Locale(lang)
        val sdkInt = Build.VERSION.SDK_INT
        config.setLocale(locale)
        // Before API 25 the original context's resources are also updated in place. From API 25
        // only the returned context carries the locale.
        if (sdkInt < Build.VERSION_CODES.N_MR1) {
            context.resources.updateConfiguration(config, context.resources.displayMetrics)
        }
        val wrappedContext = context.createConfigurationContext(config)
        return ContextWrapper(wrappedContext)
    }

    /**
     * Retrieves the saved language preference from shared preferences.
     *
     * @param context The [Context] to access shared preferences.
     * @return The language code (default is "en").
     */
    private fun getSavedLanguage(context: Context): String {
        // Falls back to "en" both when the key is absent and when null is stored.
        return PreferencesProvider.getPreferences(context).getString("language_selection", "en") ?: "en"
    }

    /**
     * Wraps a [Context] with the saved language preference.
     *
     * @param context The base [Context].
     * @param language The language code to apply (default is the saved language).
     * @return A new [ContextWrapper] with the specified locale.
     */
    fun wrapWithLocale(
        context: Context,
        language: String = getSavedLanguage(context)
    ): ContextWrapper {
        // The default argument reads preferences again on every call.
        return applyLocale(context, language)
    }
}
