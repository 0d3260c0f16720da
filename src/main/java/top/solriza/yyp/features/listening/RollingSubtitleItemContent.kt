package top.solriza.yyp.features.listening

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.features.audio.AudioSubtitleParagraph
import top.solriza.yyp.features.audio.AudioSubtitleParagraphCard
import top.solriza.yyp.features.audio.AudioSubtitleVisibility

/**
 * Draws one paragraph card per index, sharing style, scheme and visibility.
 */
class RollingSubtitleItemContent(
    private val items: List<AudioSubtitleParagraph>,
    private val displayStyle: RubyTokenDisplayStyle,
    private val pinyinScheme: RubyPinyinScheme,
    private val visibility: AudioSubtitleVisibility,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items. The rolling subtitle scrolls the current line into
        // view rather than marking it, so every card is compact and drawn inactive.
        AudioSubtitleParagraphCard(
            paragraph = items[index],
            index = index,
            active = false,
            displayStyle = displayStyle,
            pinyinScheme = pinyinScheme,
            compact = true,
            showsActiveBackground = false,
            visibility = visibility,
        )
    }
}
