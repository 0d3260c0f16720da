/*
 * Defines the fixed Jyutping lesson groups and works out each group's display text and audio URLs.
 * A group's name and title are looked up through AppStrings on every read, so they follow the
 * current localisation and are not cached. audioUrl joins the group's audio directory with an
 * item's roman spelling through AppConfig. Callers pick a group by position through groupAt, which
 * falls back to the first group for any out-of-range index.
 */
package top.solriza.yyp.features.learningbasics

import top.solriza.yyp.R
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.localization.AppStrings

/**
 * index is expected to equal the group's position in all, because mediaTitleResourceId and groupAt
 * both rely on that position. nameResource is private and is exposed only through name.
 */
internal data class JyutpingLessonGroup(
    val index: Int,
    private val nameResource: Int,
    val audioDirectory: String,
    val items: List<JyutpingLessonItem>
) {
    /**
     * This is a getter, so the string is resolved again on each access.
     */
    val name: String
        get() = AppStrings.get(nameResource)
    /**
     * Formats a string resource with the localised group name as its argument.
     */
    val title: String
        get() = AppStrings.get(R.string.learning_jyutping_basics_models_377692ea, name)
    /**
     * Any index other than 0 or 1, including a negative one, maps to the third media title.
     */
    val mediaTitleResourceId: Int
        get() = when (index) {
            0 -> R.string.learning_jyutping_media_title_0
            1 -> R.string.learning_jyutping_media_title_1
            else -> R.string.learning_jyutping_media_title_2
        }

    /**
     * For example, the group with directory "initials" and the item with roman "b" pass
     * ("initials", "b"). AppConfig decides the final URL format.
     */
    fun audioUrl(item: JyutpingLessonItem): String {
        return AppConfig.cantoneseAsiaAudioUrl(
            audioDirectory = audioDirectory,
            roman = item.roman
        )
    }

    companion object {
        /**
         * List order sets each group's index. Items given only two arguments use the same hanzi
         * for both forms. The same roman can appear in two groups: ("ng", "鸦") among the initials
         * and ("ng", "吴") among the finals have different ids, and their different audio
         * directories give them different URLs.
         */
        val all: List<JyutpingLessonGroup> = listOf(
            JyutpingLessonGroup(
                index = 0,
                nameResource = R.string.learning_group_initials,
                audioDirectory = "initials",
                items = listOf(
                    JyutpingLessonItem("b", "巴"),
                    JyutpingLessonItem("p", "趴"),
                    JyutpingLessonItem("m", "妈", "媽"),
                    JyutpingLessonItem("f", "花"),
                    JyutpingLessonItem("d", "打"),
                    JyutpingLessonItem("t", "他"),
                    JyutpingLessonItem("n", "那"),
                    JyutpingLessonItem("l", "啦"),
                    JyutpingLessonItem("g", "家"),
                    JyutpingLessonItem("k", "卡"),
                    JyutpingLessonItem("ng", "鸦", "鴉"),
                    JyutpingLessonItem("h", "虾", "蝦"),
                    JyutpingLessonItem("gw", "瓜"),
                    JyutpingLessonItem("kw", "夸", "誇"),
                    JyutpingLessonItem("w", "蛙"),
                    JyutpingLessonItem("z", "渣"),
                    JyutpingLessonItem("c", "叉"),
                    JyutpingLessonItem("s", "沙"),
                    JyutpingLessonItem("j", "吔")
                )
            ),
            JyutpingLessonGroup(
                index = 1,
                nameResource = R.string.learning_group_finals,
                audioDirectory = "vowels",
                items = listOf(
                    JyutpingLessonItem("aa", "鸦", "鴉"),
                    JyutpingLessonItem("aai", "挨"),
                    JyutpingLessonItem("aau", "坳"),
                    JyutpingLessonItem("aam", "岩"),
                    JyutpingLessonItem("aan", "山"),
                    JyutpingLessonItem("aang", "罂", "罌"),
                    JyutpingLessonItem("aap", "鸭", "鴨"),
                    JyutpingLessonItem("aat", "压", "壓"),
                    JyutpingLessonItem("aak", "握"),
                    JyutpingLessonItem("ai", "矮"),
                    JyutpingLessonItem("au", "欧", "歐"),
                    JyutpingLessonItem("am", "庵"),
                    JyutpingLessonItem("an", "奀"),
                    JyutpingLessonItem("ang", "莺", "鶯"),
                    JyutpingLessonItem("ap", "噏"),
                    JyutpingLessonItem("at", "侄", "姪"),
                    JyutpingLessonItem("ak", "则", "則"),
                    JyutpingLessonItem("e", "爹"),
                    JyutpingLessonItem("ei", "菲"),
                    JyutpingLessonItem("eu", "掉"),
                    JyutpingLessonItem("em", "舔"),
                    JyutpingLessonItem("eng", "厅", "廳"),
                    JyutpingLessonItem("ep", "夹", "夾"),
                    JyutpingLessonItem("ek", "叻"),
                    JyutpingLessonItem("i", "衣"),
                    JyutpingLessonItem("iu", "腰"),
                    JyutpingLessonItem("im", "验", "驗"),
                    JyutpingLessonItem("in", "烟", "煙"),
                    JyutpingLessonItem("ing", "英"),
                    JyutpingLessonItem("ip", "叶", "葉"),
                    JyutpingLessonItem("it", "必"),
                    JyutpingLessonItem("ik", "式"),
                    JyutpingLessonItem("o", "呵"),
                    JyutpingLessonItem("oi", "开", "開"),
                    JyutpingLessonItem("ou", "好"),
                    JyutpingLessonItem("on", "看"),
                    JyutpingLessonItem("ong", "康"),
                    JyutpingLessonItem("ot", "喝"),
                    JyutpingLessonItem("ok", "学", "學"),
                    JyutpingLessonItem("oe", "锯", "鋸"),
                    JyutpingLessonItem("oeng", "疆"),
                    JyutpingLessonItem("oek", "脚", "腳"),
                    JyutpingLessonItem("eoi", "居"),
                    JyutpingLessonItem("eon", "津"),
                    JyutpingLessonItem("eot", "卒"),
                    JyutpingLessonItem("u", "乌", "烏"),
                    JyutpingLessonItem("ui", "煨"),
                    JyutpingLessonItem("un", "搬"),
                    JyutpingLessonItem("ung", "瓮", "甕"),
                    JyutpingLessonItem("ut", "阔", "闊"),
                    JyutpingLessonItem("uk", "喔"),
                    JyutpingLessonItem("yu", "于", "於"),
                    JyutpingLessonItem("yun", "冤"),
                    JyutpingLessonItem("yut", "月"),
                    JyutpingLessonItem("m", "唔"),
                    JyutpingLessonItem("ng", "吴", "吳")
                )
            ),
            JyutpingLessonGroup(
                index = 2,
                nameResource = R.string.learning_group_tones,
                audioDirectory = "tones",
                items = listOf(
                    JyutpingLessonItem("fan1", "婚"),
                    JyutpingLessonItem("fan2", "粉"),
                    JyutpingLessonItem("fan3", "训", "訓"),
                    JyutpingLessonItem("fan4", "坟", "墳"),
                    JyutpingLessonItem("fan5", "愤", "憤"),
                    JyutpingLessonItem("fan6", "份"),
                    JyutpingLessonItem("fat7", "忽"),
                    JyutpingLessonItem("faat8", "发", "發"),
                    JyutpingLessonItem("fat9", "佛")
                )
            )
        )

        const val checkinUuid = "ff6ddc63-6954-b8fb-f701-d9f71f853fcc"
        /**
         * Builds a path that carries checkinUuid as its uuid query parameter.
         */
        const val checkinProductPath = "/checkin/detail?uuid=$checkinUuid"

        /**
         * With three groups, normalizeIndex(2) is 2, while normalizeIndex(3) and
         * normalizeIndex(-1) both return 0.
         */
        fun normalizeIndex(index: Int): Int {
            return index.takeIf { it in all.indices } ?: 0
        }

        /**
         * This never throws, because the index is normalised first.
         */
        fun groupAt(index: Int): JyutpingLessonGroup {
            return all[normalizeIndex(index)]
        }
    }
}
