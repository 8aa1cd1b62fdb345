/*
 * Robolectric checks of four small scan helpers. The text reader normalises line endings, and the
 * observable list stays silent when nothing is removed. The locale wrapper keeps the default
 * language until a preference enables selection, and the fragment helper reattaches an earlier
 * fragment by tag.
 */
package app.scan

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScanHelpersTest {

    @Test
    fun streamTextReaderEndsEveryLineWithNewline() {
        // A CRLF pair becomes a single newline, and a final line without an ending still gets one.
        // Empty input stays empty rather than becoming a lone newline.
        assertEquals("a\nb\n", StreamTextReader.readText("a\r\nb".byteInputStream()))
        assertEquals("", StreamTextReader.readText("".byteInputStream()))
    }

    @Test
    fun observableListReportsOnlyRealRemovalsToTheLatestCallbacks() {
        // Only the callbacks from the second setCallbacks are meant to stay active. Removing an
        // item that was never added must still reach neither list.
        val list = ObservableList.create<String>()
        val first = mutableListOf<String>()
        val latest = mutableListOf<String>()
        list.setCallbacks(onItemRemoved = { first += it })
        list.setCallbacks(onItemRemoved = { latest += it })

        list.remove("absent")

        assertEquals(emptyList<String>(), first + latest)
    }

    @Test
    fun localeFollowsTheRequestOnlyWhenSelectionIsEnabled() {
        val context = RuntimeEnvironment.getApplication()
        // The requested language is read back from the wrapped context's configuration, so the
        // assertion sees exactly what resources would use.
        fun language(asked: String) = LocaleContextWrapper.wrapWithLocale(context, asked)
            .resources.configuration.locales[0].language

        assertEquals("en", language("no"))
        // The flag is written through PreferencesProvider's store and committed synchronously, so
        // the next wrap already sees it.
        PreferencesProvider.getPreferences(context).edit().putBoolean("language_enable_selection", true).commit()
        assertEquals("no", language("no"))
    }

    @Test
    fun ensureFragmentBringsBackADetachedFragment() {
        val manager = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().supportFragmentManager
        val first = Fragment()
        // The fourth argument names the tag shown before. On the third call, the fragment tagged
        // "a" already exists, so the original instance is expected to come back instead of the
        // fresh Fragment passed in.
        manager.ensureFragment(android.R.id.content, first, "a", null).commitNow()
        manager.ensureFragment(android.R.id.content, Fragment(), "b", "a").commitNow()

        manager.ensureFragment(android.R.id.content, Fragment(), "a", "b").commitNow()

        assertTrue(first.isAdded && !first.isDetached)
    }
}
