package top.solriza.yyp.testing

import android.content.Context
import android.content.pm.ActivityInfo
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.onAllNodesWithText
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
/**
 * Sets [content] and waits until [text] shows. Under the test's effect context a first load's state
 * writes come back on a network thread, and after an earlier test in the same JVM the screen now and
 * then misses them and keeps its spinner (on a device they come back on the main thread): a fresh
 * screen then loads again, twice at most.
 */
fun ComposeContentTestRule.setContentShowing(text: String, content: @Composable () -> Unit) {
    val attempt = mutableIntStateOf(0)
    setContent { key(attempt.intValue) { content() } }
    for (left in 2 downTo 0) {
        try {
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
            return
        } catch (timeout: ComposeTimeoutException) {
            if (left == 0) throw timeout
            runOnIdle { attempt.intValue++ }
        }
    }
}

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
