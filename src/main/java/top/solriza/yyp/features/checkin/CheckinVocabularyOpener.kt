/*
 * Wraps openVocabulary as a (CheckinVocabulary) -> Unit callback, binding the product path opener
 * and the notice title and message states.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.runtime.MutableState

internal class CheckinVocabularyOpener(
    private val onOpenProductPath: (String) -> Unit,
    private val noticeTitle: MutableState<String>,
    private val noticeMessage: MutableState<String>
) : (CheckinVocabulary) -> Unit {

    override fun invoke(vocabulary: CheckinVocabulary) {
        openVocabulary(onOpenProductPath, noticeTitle, noticeMessage, vocabulary)
    }
}
