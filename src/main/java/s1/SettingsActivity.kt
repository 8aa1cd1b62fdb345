package s1

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceDataStore
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import app.scan.PreferencesProvider
import com.app.payangelpro.R

/**
 * The settings screen of the sample: the journey's base URL, the definition chooser, the injected
 * screens and the SDK's language.
 */
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, SettingsFragment())
                .commit()
        }
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            preferenceManager.preferenceDataStore = SettingsStore(requireContext())
            setPreferencesFromResource(R.xml.app_settings, rootKey)
        }
    }

    /**
     * The sample's preferences live in the default file; the language ones in the SDK's file,
     * where LocaleContextWrapper reads them.
     */
    private class SettingsStore(context: Context) : PreferenceDataStore() {
        private val app = PreferenceManager.getDefaultSharedPreferences(context)
        private val sdk = PreferencesProvider.getPreferences(context)

        private fun of(key: String?): SharedPreferences =
            if (key?.startsWith("language_") == true) sdk else app

        override fun getBoolean(key: String?, defValue: Boolean) = of(key).getBoolean(key, defValue)

        override fun putBoolean(key: String?, value: Boolean) {
            of(key).edit().putBoolean(key, value).apply()
        }

        override fun getString(key: String?, defValue: String?) = of(key).getString(key, defValue)

        override fun putString(key: String?, value: String?) {
            of(key).edit().putString(key, value).apply()
        }
    }
}
