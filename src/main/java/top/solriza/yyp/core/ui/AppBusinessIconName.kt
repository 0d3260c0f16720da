/*
 * Maps an app entry's identifiers to one icon constant, and each constant pairs a drawable
 * resource with a colour palette. resolve first tries exact keywords from entryID and then from
 * preset. Only if neither matches does it scan the combined product path and title for substrings
 * in a fixed priority order, falling back to DefaultEntry. Palettes are plain data objects, and
 * several constants reuse identical values, so those palettes compare equal as data classes.
 */
package top.solriza.yyp.core.ui

import androidx.annotation.DrawableRes
import java.util.Locale
import top.solriza.yyp.R

/**
 * Each constant carries a dotted "feature." identifier, a drawable resource ID, and the palette
 * used to colour that drawable.
 */
enum class AppBusinessIconName(
    val semanticID: String,
    @DrawableRes val resourceID: Int,
    val palette: AppBusinessIconPalette,
) {
    /**
     * Besides its "default" keyword, this constant is what resolve returns when no keyword or
     * route text matches.
     */
    DefaultEntry(
        semanticID = "feature.default",
        resourceID = R.drawable.app_business_icon_default,
        palette = AppBusinessIconPalette("#3DD2C4", "#0B8F8B", "#168F91", "#E5F6F6", "#F8FCFC"),
    ),
    Checkin(
        semanticID = "feature.checkin",
        resourceID = R.drawable.app_business_icon_checkin,
        palette = AppBusinessIconPalette("#A47BF4", "#5C3CCB", "#6D4BC0", "#F1ECFC", "#FBF9FF"),
    ),
    Crat(
        semanticID = "feature.crat",
        resourceID = R.drawable.app_business_icon_crat,
        palette = AppBusinessIconPalette("#FFAD48", "#F47700", "#EA6B00", "#FFF1E4", "#FFFAF5"),
    ),
    Vocabulary(
        semanticID = "feature.vocabulary",
        resourceID = R.drawable.app_business_icon_vocabulary,
        palette = AppBusinessIconPalette("#54A5EF", "#1768C9", "#2877CF", "#E8F3FF", "#F9FCFF"),
    ),
    JyutpingQuery(
        semanticID = "feature.jyutping-query",
        resourceID = R.drawable.app_business_icon_jyutping_query,
        palette = AppBusinessIconPalette("#F17891", "#CD3E5F", "#D34D6A", "#FDE8EE", "#FFF9FA"),
    ),
    Translate(
        semanticID = "feature.translate",
        resourceID = R.drawable.app_business_icon_translate,
        palette = AppBusinessIconPalette("#A3CF3B", "#61A71B", "#64A51C", "#F0F7E5", "#FBFDF7"),
    ),
    LongText(
        semanticID = "feature.long-text",
        resourceID = R.drawable.app_business_icon_long_text,
        palette = AppBusinessIconPalette("#3DD2C4", "#0B8F8B", "#168F91", "#E5F6F6", "#F8FCFC"),
    ),
    Song(
        semanticID = "feature.song",
        resourceID = R.drawable.app_business_icon_song,
        palette = AppBusinessIconPalette("#A47BF4", "#5C3CCB", "#6D4BC0", "#F1ECFC", "#FBF9FF"),
    ),
    Beginner(
        semanticID = "feature.beginner",
        resourceID = R.drawable.app_business_icon_beginner,
        palette = AppBusinessIconPalette("#FFAD48", "#F47700", "#EA6B00", "#FFF1E4", "#FFFAF5"),
    ),
    JyutpingBasics(
        semanticID = "feature.jyutping-basics",
        resourceID = R.drawable.app_business_icon_jyutping_basics,
        palette = AppBusinessIconPalette("#54A5EF", "#1768C9", "#2877CF", "#E8F3FF", "#F9FCFF"),
    ),
    CommonCharacters(
        semanticID = "feature.common-characters",
        resourceID = R.drawable.app_business_icon_common_characters,
        palette = AppBusinessIconPalette("#F17891", "#CD3E5F", "#D34D6A", "#FDE8EE", "#FFF9FA"),
    ),
    /**
     * DailyListening and Translate are the only constants whose palette values no other constant
     * repeats.
     */
    DailyListening(
        semanticID = "feature.daily-listening",
        resourceID = R.drawable.app_business_icon_daily_listening,
        palette = AppBusinessIconPalette("#79A844", "#3E741F", "#4D7D2A", "#EDF4E7", "#FAFCF8"),
    ),
    Listening(
        semanticID = "feature.listening",
        resourceID = R.drawable.app_business_icon_listening,
        palette = AppBusinessIconPalette("#54A5EF", "#1768C9", "#2877CF", "#E8F3FF", "#F9FCFF"),
    ),
    CantoneseBook(
        semanticID = "feature.cantonese-book",
        resourceID = R.drawable.app_business_icon_cantonese_book,
        palette = AppBusinessIconPalette("#3DD2C4", "#0B8F8B", "#168F91", "#E5F6F6", "#F8FCFC"),
    ),
    Poetry(
        semanticID = "feature.poetry",
        resourceID = R.drawable.app_business_icon_poetry,
        palette = AppBusinessIconPalette("#FFAD48", "#F47700", "#EA6B00", "#FFF1E4", "#FFFAF5"),
    ),
    ShortVideo(
        semanticID = "feature.short-video",
        resourceID = R.drawable.app_business_icon_short_video,
        palette = AppBusinessIconPalette("#A47BF4", "#5C3CCB", "#6D4BC0", "#F1ECFC", "#FBF9FF"),
    ),
    /**
     * Membership shares its palette with Vocabulary, JyutpingBasics and Listening, so an equal
     * palette does not identify a constant.
     */
    Membership(
        semanticID = "feature.membership",
        resourceID = R.drawable.app_business_icon_membership,
        palette = AppBusinessIconPalette("#54A5EF", "#1768C9", "#2877CF", "#E8F3FF", "#F9FCFF"),
    );

    companion object {
        /**
         * Every parameter has a default, so callers pass only what they know. Both explicit keys
         * outrank any route or title match, and entryID outranks preset. Every input yields a
         * non-null constant, DefaultEntry at worst.
         */
        fun resolve(
            entryID: String = "",
            preset: String = "",
            productPath: String = "",
            title: String = "",
        ): AppBusinessIconName {
            // Trimming and lowercasing with Locale.ROOT makes " VIP " match "vip" whatever the
            // device locale is, avoiding locale-specific case rules such as those for the letter
            // i.
            val explicitKeys = listOf(entryID, preset).map { it.trim().lowercase(Locale.ROOT) }
            // The order of keys matters. With entryID "song" and preset "video", the first pass
            // returns Song and preset is never examined. With entryID "foo" and preset "book", the
            // first pass misses and the second returns CantoneseBook.
            for (key in explicitKeys) {
                // Matching is whole-string equality, so a key like "listening-2" matches nothing
                // here and falls through to the route scan. A when statement without else just
                // does nothing on a miss.
                when (key) {
                    "listening-playlist", "listening_playlist", "listening" -> return Listening
                    "cantonese-book", "cantonese_book", "book" -> return CantoneseBook
                    "poetry" -> return Poetry
                    "short-video", "short_video", "video" -> return ShortVideo
                    "membership", "vip" -> return Membership
                    "daily-voice", "daily_voice", "audio" -> return DailyListening
                    "crat", "voice_training" -> return Crat
                    "jyutping-basics", "jyutping_basics", "abc" -> return JyutpingBasics
                    "vocabulary", "vocab", "notebook" -> return Vocabulary
                    "long-text", "long_text", "document_text" -> return LongText
                    "translate" -> return Translate
                    "song", "music_note" -> return Song
                    "beginner", "lesson_list" -> return Beginner
                    "zi-3000", "zi_3000", "character_book" -> return CommonCharacters
                    "search", "dict", "dictionary" -> return JyutpingQuery
                    "checkin" -> return Checkin
                    "default" -> return DefaultEntry
                }
            }

            // Path and title are joined by a space and searched as one text, so a path fragment
            // can match inside the title and the reverse. Lowercasing changes only the Latin
            // letters and leaves the Chinese phrases as they are.
            val routeText = "$productPath $title".lowercase(Locale.ROOT)
            // The first true branch wins, so longer, more specific fragments sit above shorter
            // ones they contain. For example, "/pages/learn/jyutping/index" hits "/learn/jyutping"
            // and returns JyutpingBasics before the "/jyutping" check could return JyutpingQuery.
            // Most path fragments come before the Chinese title phrases, so a matching path
            // usually beats a conflicting title.
            return when {
                "text-to-jyutping" in routeText -> LongText
                "tools/translate" in routeText -> Translate
                "/learn/beginner" in routeText -> Beginner
                "/learn/jyutping" in routeText -> JyutpingBasics
                "cantonese-books" in routeText -> CantoneseBook
                "category=poetry" in routeText -> Poetry
                "/pages/checkin" in routeText -> Checkin
                "/learning/crat" in routeText -> Crat
                "vocab-notebook" in routeText -> Vocabulary
                "tools/jyutping" in routeText -> JyutpingQuery
                "base/beginner" in routeText -> Beginner
                "base/jyutping" in routeText -> JyutpingBasics
                "hambaanglaang" in routeText -> CantoneseBook
                "/pages/voice" in routeText -> DailyListening
                "/pages/video" in routeText -> ShortVideo
                "/profile/vip" in routeText -> Membership
                "/vocabulary" in routeText -> Vocabulary
                "daily_voice" in routeText -> DailyListening
                "/membership" in routeText -> Membership
                "/translate" in routeText -> Translate
                "/course/zi" in routeText -> CommonCharacters
                "lessons/zi" in routeText -> CommonCharacters
                "/listening" in routeText -> Listening
                "/jyutping" in routeText -> JyutpingQuery
                "/checkin" in routeText -> Checkin
                "3000常用字" in routeText -> CommonCharacters
                "/poetry" in routeText -> Poetry
                "/songs" in routeText -> Song
                "/video" in routeText -> ShortVideo
                "/crat" in routeText -> Crat
                "国语转粤语" in routeText -> Translate
                "/song" in routeText -> Song
                "粤语随身听" in routeText -> Listening
                "crat" in routeText -> Crat
                "粤音训练" in routeText -> Crat
                "拼音查询" in routeText -> JyutpingQuery
                "翻译发音" in routeText -> Translate
                "长文注音" in routeText -> LongText
                "粤拼歌词" in routeText -> Song
                "入门必学" in routeText -> Beginner
                "粤语拼音" in routeText -> JyutpingBasics
                "每日粤听" in routeText -> DailyListening
                "粤语鸡汤" in routeText -> DailyListening
                "粤文读本" in routeText -> CantoneseBook
                "会员中心" in routeText -> Membership
                "生词本" in routeText -> Vocabulary
                "查拼音" in routeText -> JyutpingQuery
                "常用字" in routeText -> CommonCharacters
                "古诗词" in routeText -> Poetry
                "短视频" in routeText -> ShortVideo
                "打卡" in routeText -> Checkin
                "歌词" in routeText -> Song
                "听单" in routeText -> Listening
                "读本" in routeText -> CantoneseBook
                "会员" in routeText -> Membership
                else -> DefaultEntry
            }
        }
    }
}
