package top.solriza.yyp.features.listening

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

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
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        // Mark the scope and index as changed or unchanged unless the caller already knows.
        var dirty = if ((changed and 6) == 0) {
            changed or (if (composer.changed(scope)) 4 else 2)
        } else {
            changed
        }
        // Index state fills bits 0x30 only if the caller left them unset: 32 if changed, 16 if
        // not.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // 146 is 0x92. The body is skipped only when bit 0 is clear and bits 0x2, 0x10 and 0x80
        // are all set.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(2039820996, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
            }
            // Throws if index is outside items.
            val item = items[index]
            // Must stay paired with endReplaceGroup even when the card draws nothing.
            composer.startReplaceGroup(1133388930)
            sourceInformation(composer, "CN(index,paragraph)*456@20538L353:ListeningMiniPlayer.kt#x4od0i")
            // Of dirty, only the index bits (and 0x70) reach the card; the rest of the mask is
            // constant.
            AudioSubtitleParagraphCard(
                item,
                index,
                false,
                displayStyle,
                pinyinScheme,
                null,
                true,
                false,
                visibility,
                null,
                null,
                false,
                null,
                null,
                null,
                false,
                composer,
                0xd80180 or
                    AudioSubtitleParagraph.`$stable` or
                    (dirty and 0x70) or
                    (AudioSubtitleVisibility.`$stable` shl 24),
                0,
                65056,
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping keeps the composer's groups aligned with the previous pass.
            composer.skipToGroupEnd()
        }
    }
}
