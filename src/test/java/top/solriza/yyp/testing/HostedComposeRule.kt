package top.solriza.yyp.testing

import android.content.Context
import android.content.pm.ActivityInfo
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.test.core.app.ApplicationProvider
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/**
 * createComposeRule() for a screen under test: the app's manifest declares no plain ComponentActivity
 * to host it, so the rule declares one to Robolectric's package manager before it starts.
 * [effectContext] is createComposeRule's: a StandardTestDispatcher there makes effects resume on the
 * main thread after a network call, as on a device, rather than on the network thread, where their
 * state writes race the first frame. It suits screens without endless effects (a ticking clock would
 * keep the test's virtual time running).
 */
@OptIn(ExperimentalTestApi::class)
fun createHostedComposeRule(effectContext: CoroutineContext = EmptyCoroutineContext): ComposeContentTestRule {
    val compose = createComposeRule(effectContext)
    return object : ComposeContentTestRule by compose {
        override fun apply(base: Statement, description: Description): Statement {
            val inner = compose.apply(base, description)
            return object : Statement() {
                override fun evaluate() {
                    val context = ApplicationProvider.getApplicationContext<Context>()
                    shadowOf(context.packageManager).addOrUpdateActivity(
                        ActivityInfo().apply {
                            name = ComponentActivity::class.java.name
                            packageName = context.packageName
                        }
                    )
                    inner.evaluate()
                }
            }
        }
    }
}
