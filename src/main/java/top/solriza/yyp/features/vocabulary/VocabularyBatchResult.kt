/*
 * Turns a batch add-words response into a result object and builds a multi-line user message from
 * it. fromJson takes the response code and message plus an optional JSON payload; when the payload
 * or a field is missing, counts become zero and word lists become empty, and negative counts are
 * clamped to zero. displayMessage puts the translated server message first. It then adds one line
 * for each non-empty word list and a line for remaining words when that count is positive.
 */
package top.solriza.yyp.features.vocabulary

import org.json.JSONArray
import org.json.JSONObject

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class VocabularyBatchResult(
    val code: Int,
    val message: String,
    val successCount: Int,
    val failedWords: List<String>,
    val invalidWords: List<String>,
    val duplicateWords: List<String>,
    val existingWords: List<String>,
    val remaining: Int
) {
    /**
     * Ignores successCount and remaining, so a zero-code response that lists any existing,
     * duplicate, invalid or failed word is not a success.
     */
    val isSuccess: Boolean
        get() = code == 0 &&
            failedWords.isEmpty() &&
            invalidWords.isEmpty() &&
            duplicateWords.isEmpty() &&
            existingWords.isEmpty()

    fun displayMessage(): String {
        val hasIssue = existingWords.isNotEmpty() ||
            duplicateWords.isNotEmpty() ||
            invalidWords.isNotEmpty() ||
            failedWords.isNotEmpty()
        // hasIssue checks the same four lists as isSuccess but not code, and is passed on so the
        // server message can be rendered differently when words were rejected.
        val translatedMessage = message.toReadableBatchValidationMessage(hasIssue)
        val parts = buildList {
            if (translatedMessage.isNotBlank()) {
                add(translatedMessage)
            }
            // Lines go in a fixed order: existing, duplicate, invalid, failed, then remaining.
            // Words in a list are joined with "、", so ["a","b"] becomes "a、b".
            if (existingWords.isNotEmpty()) {
                add(AppStrings.get(R.string.learning_vocabulary_models_0e81f06a, existingWords.joinToString("、")))
            }
            if (duplicateWords.isNotEmpty()) {
                add(AppStrings.get(R.string.learning_vocabulary_models_a2b427c7, duplicateWords.joinToString("、")))
            }
            if (invalidWords.isNotEmpty()) {
                add(AppStrings.get(R.string.learning_vocabulary_models_d1fc349d, invalidWords.joinToString("、")))
            }
            if (failedWords.isNotEmpty()) {
                add(AppStrings.get(R.string.learning_vocabulary_models_a88e2675, failedWords.joinToString("、")))
            }
            if (remaining > 0) {
                add(AppStrings.get(R.string.learning_vocabulary_models_46bf2357, remaining))
            }
        }
        // If no part was added, the joined text is blank and the default string is shown.
        return parts.joinToString("\n").ifBlank { AppStrings.get(R.string.learning_vocabulary_models_26aab30b) }
    }

    companion object {
        internal fun fromJson(code: Int, message: String, json: JSONObject?): VocabularyBatchResult = VocabularyBatchResult(
            code = code,
            message = message,
            successCount = json?.optFlexibleInt("successCount")?.coerceAtLeast(0) ?: 0,
            failedWords = objectWords(json?.optJSONArray("failed")),
            invalidWords = stringList(json?.optJSONArray("invalid")),
            duplicateWords = stringList(json?.optJSONArray("duplicates")),
            existingWords = stringList(json?.optJSONArray("existing")),
            remaining = json?.optFlexibleInt("remaining")?.coerceAtLeast(0) ?: 0
        )

        /**
         * Failed entries are objects, and only their "word" field is kept. Non-object entries and
         * blank words are dropped.
         */
        private fun objectWords(array: JSONArray?): List<String> = (0 until (array?.length() ?: 0)).mapNotNull { index ->
            array?.optJSONObject(index)?.optFlexibleString("word")?.takeIf { item -> item.isNotBlank() }
        }

        /**
         * Plain string entries are trimmed and blanks removed, so ["  cat ", ""] yields ["cat"].
         */
        private fun stringList(array: JSONArray?): List<String> = (0 until (array?.length() ?: 0)).mapNotNull { index ->
            array?.optString(index)?.trim()?.takeIf { item -> item.isNotBlank() }
        }
    }
}
