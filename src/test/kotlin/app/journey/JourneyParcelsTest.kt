/*
 * Checks that journey models come back equal from a Parcel round trip under Robolectric, and how
 * their creators handle input that is null or bad. roundTrip writes a value and reads it back with
 * the creator it is given. parcelOf writes fields by hand, in the order the creators read them, to
 * supply input that writeToParcel would never produce.
 */
package app.journey

import android.os.Parcel
import android.os.Parcelable
import app.journey2.JourneyError
import app.journey3.Credentials
import identity.scanner.ScanError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JourneyParcelsTest {

    private fun <T> roundTrip(value: Parcelable, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        // Rewinding to 0 is needed because reading would otherwise start where the writing ended.
        parcel.setDataPosition(0)
        // The parcel is recycled only after the value has been read from it.
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    private fun parcelOf(write: Parcel.() -> Unit): Parcel =
        Parcel.obtain().apply { write(); setDataPosition(0) }

    @Test
    fun journeyDefinitionKeepsItsEntriesInOrder() {
        val entries = listOf(
            EntryDefinition("e1", "j1", 1, 0, false),
            EntryDefinition("e2", "j1", 3, 1, true)
        )
        val definition = JourneyDefinition("j1", "Passport", 2, 1, "2024-01-01", true, entries)

        assertEquals(definition, roundTrip(definition, JourneyDefinition.CREATOR))
        // An empty entry list and empty strings must round trip to an equal definition too.
        assertEquals(
            JourneyDefinition("j1", "Empty", 0, 0, "", false, emptyList()),
            roundTrip(JourneyDefinition("j1", "Empty", 0, 0, "", false, emptyList()), JourneyDefinition.CREATOR)
        )
    }

    @Test
    fun enterpriseJourneyStepRoundTripsAndRejectsUnknownResultLabels() {
        val step = EnterpriseJourneyStep("Passport", null, 2, "Passed")
        assertEquals(step, roundTrip(step, EnterpriseJourneyStep.CREATOR))
        assertEquals(EnterpriseJourneyStep(), roundTrip(EnterpriseJourneyStep(), EnterpriseJourneyStep.CREATOR))

        // These are the four fields the creator reads, in its order; "Maybe" is not a known result
        // label, so the creator must throw NoSuchElementException.
        val unknown = parcelOf { writeString(null); writeString(null); writeInt(0); writeString("Maybe") }
        try {
            EnterpriseJourneyStep.CREATOR.createFromParcel(unknown)
            // Only NoSuchElementException is caught, so this AssertionError, or any other
            // exception, fails the test.
            throw AssertionError("an unknown high-level result must not parse")
        } catch (expected: NoSuchElementException) {
        }
    }

    @Test
    fun credentialsKeepTokenAndDefaults() {
        val plain = roundTrip(Credentials("user", "secret"), Credentials.CREATOR)
        // Without a token, the defaults for area and grantType survive the round trip and the
        // token stays null.
        assertEquals("scanning", plain.area)
        assertEquals("password", plain.grantType)
        assertNull(plain.token)

        // The token set by withToken must come back alongside the unchanged username and password.
        val withToken = roundTrip(Credentials("user", "secret").withToken("t-1"), Credentials.CREATOR)
        assertEquals("user", withToken.username)
        assertEquals("secret", withToken.password)
        assertEquals("t-1", withToken.token)
    }

    @Test
    fun errorsRoundTripAndReadNullStringsAsEmpty() {
        val error = roundTrip(JourneyError(9997, "unreachable", "j-7"), JourneyError.CREATOR)
        assertEquals(listOf<Any>(9997, "unreachable", "j-7"), listOf(error.code, error.message, error.journeyId))
        // Null strings written where message and journeyId are read come back as empty strings,
        // not null.
        val nulls = JourneyError.CREATOR.createFromParcel(parcelOf { writeInt(1); writeString(null); writeString(null) })
        assertEquals(listOf<Any>("", ""), listOf(nulls.message, nulls.journeyId))

        val scan = roundTrip(ScanError(21, "no camera"), ScanError.CREATOR)
        assertEquals(listOf<Any>(21, "no camera"), listOf(scan.code, scan.message))
        // ScanError reads a null message back as an empty string in the same way.
        assertEquals("", ScanError.CREATOR.createFromParcel(parcelOf { writeInt(5); writeString(null) }).message)
    }
}
