/*
 * Binds openVocabulary to a product-path opener and to the notice title and message state, and
 * returns a per-vocabulary callback.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.runtime.MutableState

internal fun vocabularyHandler(
    onOpenProductPath: (String) -> Unit,
    noticeTitle: MutableState<String>,
    noticeMessage: MutableState<String>
): (CheckinVocabulary) -> Unit = { vocabulary ->
    openVocabulary(onOpenProductPath, noticeTitle, noticeMessage, vocabulary)
}
