/*
 * Builds SettingsActivity under Robolectric, checks that its single preference fragment holds
 * every expected key, and changes three preferences through that fragment. It then checks that
 * LocaleContextWrapper.wrapWithLocale applies the chosen language, and where the values were
 * stored: the language choice is absent from the default shared preferences, while the journey
 * switch is there.
 */
package s1

import android.preference.PreferenceManager
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import app.scan.LocaleContextWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    @Test
    fun showsThePreferencesAndTheLanguageReachesLocaleContextWrapper() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // single() throws when the activity hosts no fragment or more than one.
        val screen = activity.supportFragmentManager.fragments.single() as PreferenceFragmentCompat
        // The key doubles as the assertNotNull message, so a failure names the missing preference.
        listOf(
            "customer_journey_base_url", "customer_journey_definition", "screen_injection_front_side",
            "screen_injection_back_side", "screen_injection_selfie", "screen_injection_liveness",
            "screen_injection_passive_liveness", "screen_injection_front_poa", "screen_injection_nfc",
            "screen_injection_loading", "language_enable_selection", "language_selection",
        ).forEach { assertNotNull(it, screen.findPreference(it)) }

        screen.findPreference<SwitchPreferenceCompat>("language_enable_selection")!!.isChecked = true
        screen.findPreference<ListPreference>("language_selection")!!.value = "no"
        screen.findPreference<SwitchPreferenceCompat>("customer_journey_definition")!!.isChecked = true

        val wrapped = LocaleContextWrapper.wrapWithLocale(activity)
        // locales[0] is the wrapped configuration's primary locale, so "no" must become its
        // language.
        assertEquals("no", wrapped.resources.configuration.locales[0].language)
        val app = PreferenceManager.getDefaultSharedPreferences(activity)
        assertFalse(app.contains("language_selection"))
        // The default is false, so this passes only when true was actually stored.
        assertTrue(app.getBoolean("customer_journey_definition", false))
    }
}
