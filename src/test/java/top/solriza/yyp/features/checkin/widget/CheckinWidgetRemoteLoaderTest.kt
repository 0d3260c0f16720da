/*
 * Tests the widget cache loader and payload parsing. The first test refreshes the cache from the
 * stub server for the medium widget and then for the small one, and reads the stored snapshot. The
 * second test parses a members-only payload directly, without the server.
 */
package top.solriza.yyp.features.checkin.widget

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.testing.StubServerRule

@RunWith(RobolectricTestRunner::class)
class CheckinWidgetRemoteLoaderTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun refreshStoresTodaysCardForBothWidgetSizes() = runBlocking {
        // The first refresh returns true because the cache changed. The second returns false for
        // the small size too, because the snapshot is read without a size and so both sizes share
        // the same stored card.
        assertTrue(CheckinWidgetRemoteLoader.refreshCache(context, CheckinWidgetFamily.Medium))
        // A second refresh brings the same card, so nothing changed.
        assertFalse(CheckinWidgetRemoteLoader.refreshCache(context, CheckinWidgetFamily.Small))

        val snapshot = CheckinWidgetStore.read(context)
        val today = LocalDate.now()
        assertEquals("落雨天", snapshot.displayTitle)
        // Month and day are zero-padded, so May 2 reads "05-02".
        assertEquals("%02d-%02d".format(today.monthValue, today.dayOfMonth), snapshot.displayMonthDay)
        // The primary text holds only the first sentence of the card.
        assertEquals("落雨啦，记得带遮。", snapshot.displayPrimaryText)
        assertEquals(listOf("落雨", "带遮"), snapshot.displayVocabularyNames)
        assertTrue(snapshot.sound.endsWith(".wav"))
    }

    @Test
    fun membersOnlyPayloadKeepsOnlyItsTitleAndDate() {
        // With needVip true, only the date and title survive; translation, sound and the other
        // strings are emptied and the vocabulary list is cleared.
        val payload = CheckinWidgetPayload.fromJson(
            JSONObject("""{"date":"2024-05-02","title":"问路","needVip":true,"overallTranslation":"劳驾","sound":"a.wav","vocabularies":[{"name":"唔该"}]}""")
        )
        assertEquals(CheckinWidgetPayload("2024-05-02", "问路", "", "", "", "", emptyList()), payload)
    }
}
