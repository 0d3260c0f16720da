/*
 * Models one check-in's detail as parsed from a JSON object. fromJson reads each field through the
 * flexible opt helpers, builds the article paragraphs via CheckinSubtitleContent and the
 * vocabulary list via CheckinVocabulary, and derives a one-line notice from the ext field. Derived
 * properties then serve display: a fallback title, ruby lines built once on first use, and the
 * article joined as plain text.
 */
package top.solriza.yyp.features.checkin

import org.json.JSONObject

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString
import top.solriza.yyp.features.audio.AudioSubtitleParagraph

data class CheckinDetail(
    val uuid: String,
    val date: String,
    val overallTranslation: String,
    val title: String,
    val article: List<AudioSubtitleParagraph>,
    val canAddSlowToListening: Boolean,
    val sound: String,
    val slowSound: String,
    val needVip: Boolean,
    val notice: String,
    val isToday: Boolean,
    val earlyCheckIn: Boolean,
    val maxCheckinLimit: Int,
    val maxRecordTimeMilliseconds: Int,
    val mediaEpisodeUuid: String,
    val vocabularies: List<CheckinVocabulary>,
    val isGuest: Boolean,
    val showSubmissionReport: Boolean,
) {
    /**
     * Falls back to a localized string resource when the title is empty or only whitespace, and is
     * recomputed on each access.
     */
    val displayTitle: String
        get() = title.ifBlank { AppStrings.get(R.string.media_c75c75c8bc32) }

    /**
     * Built on first access from article. PUBLICATION lets several threads run the builder at
     * once, but only the first stored result is kept.
     */
    val rubyLines: List<CheckinRubyLine> by lazy(LazyThreadSafetyMode.PUBLICATION) {
        CheckinSubtitleContent.rubyLines(article)
    }

    /**
     * Joins each paragraph's plainText with newlines, so two paragraphs "a" and "b" give "a\nb".
     * It is rebuilt on every access.
     */
    val plainText: String
        get() = article.joinToString(separator = "\n") { paragraph -> paragraph.plainText }

    companion object {
        fun fromJson(json: JSONObject): CheckinDetail {
            // uuid falls back to id when blank, and the paragraphs receive the same fallback
            // identifier. maxCheckinLimit is clamped to zero or above. A zero or negative
            // maxRecordTime is replaced by 60000 ms, while 30000 stays 30000.
            return CheckinDetail(
                uuid = json.optFlexibleString("uuid").ifBlank { json.optFlexibleString("id") },
                date = json.optFlexibleString("date"),
                overallTranslation = json.contentString("overallTranslation"),
                title = json.optFlexibleString("title"),
                article = CheckinSubtitleContent.paragraphs(
                    json.optJSONArray("article"),
                    json.optFlexibleString("uuid").ifBlank { json.optFlexibleString("id") },
                ),
                canAddSlowToListening = json.optFlexibleBoolean("canAddSlowToListening"),
                sound = json.optFlexibleString("sound"),
                slowSound = json.optFlexibleString("slowSound"),
                needVip = json.optFlexibleBoolean("needVip"),
                notice = decodeNotice(json),
                isToday = json.optFlexibleBoolean("isToday"),
                earlyCheckIn = json.optFlexibleBoolean("earlyCheckIn"),
                maxCheckinLimit = json.optFlexibleInt("maxCheckinLimit").coerceAtLeast(0),
                maxRecordTimeMilliseconds = json.optFlexibleInt("maxRecordTime").takeIf { it > 0 } ?: 60000,
                mediaEpisodeUuid = json.optFlexibleString("mediaEpisodeUuid"),
                vocabularies = CheckinVocabulary.listFromJson(json.optJSONArray("vocabularies")),
                isGuest = json.optFlexibleBoolean("isGuest"),
                showSubmissionReport = json.optFlexibleBoolean("showSubmissionReport"),
            )
        }

        // The notice is either "ext.desc" or the first line of "ext" as text.
        private fun decodeNotice(json: JSONObject): String {
            // An absent key and a JSON null both give an empty notice.
            if (!json.has("ext") || json.isNull("ext")) return ""
            val extension = json.opt("ext")
            // An object yields its desc field. A string yields its trimmed first line, so "Note
            // \nmore" gives "Note". Any other value goes through toString and is cut the same way.
            extension.let { value ->
                when (value) {
                    is JSONObject -> return value.optFlexibleString("desc")
                    is String -> return value.lineSequence().firstOrNull().orEmpty().trim()
                    else -> return value?.toString().orEmpty().lineSequence().firstOrNull().orEmpty().trim()
                }
            }
        }
    }
}
