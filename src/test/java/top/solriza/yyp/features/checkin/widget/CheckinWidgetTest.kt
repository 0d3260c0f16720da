/*
 * Refreshes the widget cache from the stub server, builds the medium widget's RemoteViews from the
 * snapshot and inflates them. The test checks the primary text, then clicks the play button and
 * reads the started activity from Robolectric's shadow application.
 */
package top.solriza.yyp.features.checkin.widget

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.solriza.yyp.MainActivity
import top.solriza.yyp.R
import top.solriza.yyp.testing.StubServerRule

@RunWith(RobolectricTestRunner::class)
class CheckinWidgetTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun theMediumWidgetShowsTodaysCardAndItsPlayButtonOpensTheApp() {
        assertTrue(runBlocking { CheckinWidgetRemoteLoader.refreshCache(context, CheckinWidgetFamily.Medium) })
        val snapshot = CheckinWidgetStore.read(context)
        // Applying the RemoteViews inflates a real view hierarchy under a FrameLayout, so views
        // can be found by id and clicked.
        val views = CheckinWidgetRemoteViewsFactory.create(context, snapshot, CheckinWidgetFamily.Medium)
            .apply(context, FrameLayout(context))

        val primary = views.findViewById<TextView>(R.id.widget_primary_text)!!.text.toString()
        assertTrue(primary.isNotBlank())
        assertEquals(snapshot.displayPrimaryText, primary)
        views.findViewById<TextView>(R.id.widget_action_play)!!.performClick()
        val started = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        assertEquals("yyp://checkin?action=play", started.dataString)
    }
}
