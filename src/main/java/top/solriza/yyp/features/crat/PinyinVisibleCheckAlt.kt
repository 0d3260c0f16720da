package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState

/**
 * Reads all three states on every call, so one instance tracks later changes to selection,
 * settings and revealed keys.
 */
internal class PinyinVisibleCheckAlt(
    private val vocabularySelection: MutableState<CratVocabularySelectionState>,
    private val settings: MutableState<CratPlaybackSettings>,
    private val revealedKeys: MutableState<Set<String>>
) : (String) -> Boolean {
    // Pinyin shows while selecting vocabulary, when enabled in settings, or once revealed for the key.
    override fun invoke(key: String): Boolean =
        vocabularySelection.value.isActive ||
            settings.value.showPinyin ||
            revealedKeys.value.contains(key)
}
