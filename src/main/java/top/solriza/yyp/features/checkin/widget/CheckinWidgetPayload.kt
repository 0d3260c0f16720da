/*
 * Turns an API response into the flat text and audio fields a check-in widget displays.
 * fromResponse checks success first, treats missing data as an all-empty payload, rejects
 * non-object data, and hands objects to fromJson. fromJson always copies date and title, blanks
 * every content field when needVip is set, and otherwise flattens the nested article into the
 * single cantonese string and keeps only non-blank vocabulary names.
 */
package top.solriza.yyp.features.checkin.widget

import org.json.JSONObject

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiInvalidResponseException
import top.solriza.yyp.core.network.ApiResponse

data class CheckinWidgetPayload(
    val date: String,
    val title: String,
    val chinese: String,
    val cantonese: String,
    val sound: String,
    val slowSound: String,
    val vocabularyNames: List<String>
) {
    companion object {
        fun fromResponse(response: ApiResponse): CheckinWidgetPayload {
            response.requireSuccess(AppStrings.get(R.string.locale_ed1bb19fe5f9))
            val data = response.data
            // Both Kotlin null and org.json's NULL sentinel count as no data, giving blank fields
            // instead of an error.
            if (data == null || data == JSONObject.NULL) {
                return CheckinWidgetPayload(
                    date = "",
                    title = "",
                    chinese = "",
                    cantonese = "",
                    sound = "",
                    slowSound = "",
                    vocabularyNames = emptyList()
                )
            }
            // Data that is present but not an object, such as an array or a string, is an invalid
            // response.
            val root = data as? JSONObject
                ?: throw ApiInvalidResponseException(AppStrings.get(R.string.locale_59e7aa0303e8))
            return fromJson(root)
        }

        fun fromJson(json: JSONObject): CheckinWidgetPayload {
            // Content fields stay empty when the entry requires a VIP membership.
            val needVip = json.optBoolean("needVip", false)
            // In cantonese, paragraphs are joined with newlines, while segments and words
            // concatenate with no separator; each word is its leading punctuation, text and
            // trailing punctuation (read under several alternative keys), and each segment then
            // adds its own punctuation. Example: words 你 and 好 (trailing ！) in a segment with
            // punctuation 。 give 你好！。
            return CheckinWidgetPayload(
                date = json.widgetString("date"),
                title = json.widgetString("title"),
                chinese = if (needVip) "" else json.widgetString("overallTranslation"),
                cantonese = if (needVip) "" else json
                    .widgetObjects("article")
                    .joinToString("\n") { paragraph ->
                        paragraph.widgetObjects("segments").joinToString("") { segment ->
                            segment.widgetObjects("words").joinToString("") { word ->
                                word.widgetPunctuation(
                                    "leadingPunctuation",
                                    "punctuationBefore",
                                    "beforePunctuation"
                                ) + word.widgetString("text") +
                                    word.widgetPunctuation(
                                        "trailingPunctuation",
                                        "punctuationAfter",
                                        "afterPunctuation",
                                        "punctuation"
                                    )
                            } + segment.widgetString("punctuation")
                        }
                    },
                sound = if (needVip) "" else json.widgetString("sound"),
                slowSound = if (needVip) "" else json.widgetString("slowSound"),
                vocabularyNames = if (needVip) {
                    emptyList()
                } else {
                    // Names are mapped first and blanks dropped afterwards, so entries without a
                    // usable name disappear rather than leaving empty items.
                    json.widgetObjects("vocabularies")
                        .map { it.widgetString("name") }
                        .filter { it.isNotBlank() }
                }
            )
        }
    }
}
