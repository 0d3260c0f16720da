/*
 * Looks up the entry at a grid index in items and asks the span function for that entry's
 * GridItemSpan, passing the span scope through unchanged.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class AdaptiveVocabularySpan(
    private val span: (LazyGridItemSpanScope, VocabularyEntry) -> GridItemSpan,
    private val items: List<VocabularyEntry>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
