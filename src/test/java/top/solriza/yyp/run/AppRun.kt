package top.solriza.yyp.run

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import top.solriza.yyp.MainActivity
import top.solriza.yyp.testing.MediaSessionServiceRule

/**
 * The app's start for scripts/run (not part of `mvn test`: its name does not end in Test). It points
 * the app at the running stub whose base URL is in YYP_API_BASE_URL, and opens the route or yyp://
 * link in YYP_RUN_ROUTE, if any. It launches MainActivity, taps Agree on the privacy consent, waits
 * until the screen settles, prints the texts on screen and saves target/run/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {
    // The media screens play through the app's media session, which Robolectric binds only through this rule.
    @get:Rule(order = 0)
    val mediaSession = MediaSessionServiceRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun run() {
        val base = System.getenv("YYP_API_BASE_URL") ?: error("YYP_API_BASE_URL is not set")
        System.setProperty("yyp.apiBaseUrl", base)
        System.setProperty("yyp.staticBaseUrl", "$base/files")
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        System.getenv("YYP_RUN_ROUTE")?.takeIf { it.isNotBlank() }?.let { intent.data = Uri.parse(it) }
        val scenario = ActivityScenario.launch<MainActivity>(intent)
        compose.waitUntil(timeoutMillis = 30_000) { compose.onAllNodesWithText("同意").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("同意").performClick()
        // Settled: the texts on screen stay the same for two seconds.
        var texts = emptyList<String>()
        var stableSince = System.currentTimeMillis()
        compose.waitUntil(timeoutMillis = 60_000) {
            val now = screenTexts()
            if (now != texts) {
                texts = now
                stableSince = System.currentTimeMillis()
            }
            System.currentTimeMillis() - stableSince > 2_000
        }
        texts.forEach(::println)
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/run/screen.png").apply { parentFile?.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screen: ${file.absolutePath}")
        }
    }

    private fun screenTexts(): List<String> {
        val texts = mutableListOf<String>()
        fun visit(node: androidx.compose.ui.semantics.SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += it.text }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { texts += "[$it]" }
            node.children.forEach(::visit)
        }
        visit(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        return texts.filter { it.isNotBlank() }
    }
}
