/*
 * Shows VideoEpisodeListScreen to a guest with the default query, against a stub server shared by
 * the whole class. It checks that tapping a free episode opens its detail path through
 * onOpenProductPath, while tapping a locked one leads to a membership action that calls
 * onRequireVip.
 */
package top.solriza.yyp.features.video

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.testing.StubServerRule
import top.solriza.yyp.testing.createHostedComposeRule

/** The episode list screen as the /video/list route shows it, against the stub. */
@RunWith(RobolectricTestRunner::class)
class VideoEpisodeListScreenTest {
    @get:Rule
    val compose = createHostedComposeRule()

    @Test
    fun listOpensFreeEpisodesAndSendsLockedOnesToMembership() {
        val opened = mutableListOf<String>()
        var vipPrompts = 0
        compose.setContent {
            VideoEpisodeListScreen(
                session = null,
                query = VideoEpisodeListQuery(),
                onBack = {},
                onOpenProductPath = { opened += it },
                onRequireVip = { vipPrompts++ },
                onRequireLogin = {},
            )
        }
        // Allows 30 s for the first page to load from the stub.
        compose.waitUntil(timeoutMillis = 30_000) { compose.onAllNodes(hasText("饮茶点心")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("饮茶点心").performClick()
        // A free episode gives exactly one /video/detail path, carrying its uuid.
        assertEquals(listOf("/video/detail?uuid=ep-jam-caa"), opened)
        // The first scrollable container is scrolled until 搭小巴 exists, since it may be off-screen
        // at first.
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("搭小巴"))
        compose.onNodeWithText("搭小巴").performClick()
        compose.onNodeWithText(AppStrings.get(R.string.media_1ad0763dcadf)).performClick()
        // The locked episode calls onRequireVip only after its action is clicked, exactly once.
        assertEquals(1, vipPrompts)
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val server = StubServerRule()
    }
}
