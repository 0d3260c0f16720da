/*
 * Defines the fixed beginner lesson catalog of six groups, each with a display index, a localized
 * name resource and its list of lesson items. Callers look up a group through groupAt, which sends
 * any out-of-range index to the first group. They then read name, title and mediaTitleResourceId,
 * which are resolved from string resources on each access. audioUrl passes a playback speed's
 * audio directory and an item's j value to AppConfig to build the clip address. The companion also
 * holds a check-in uuid and a path built from it.
 */
package top.solriza.yyp.features.learningbasics

import top.solriza.yyp.R
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.localization.AppStrings

data class BeginnerLessonGroup(
    val index: Int,
    private val nameResource: Int,
    val items: List<BeginnerLessonItem>
) {

    /**
     * Looked up through AppStrings on every read rather than stored, so the group keeps only the
     * resource id.
     */
    val name: String
        get() = AppStrings.get(nameResource)

    /**
     * Passes the resolved name to AppStrings.get along with the title resource, so the title
     * embeds the group name.
     */
    val title: String
        get() = AppStrings.get(R.string.learning_beginner_models_44ce2dc7, name)

    /**
     * Indexes 0 to 4 each get their own media title. Every other value, including 5, negatives and
     * anything above, falls through to title 5, so index 5 and index 9 both yield
     * learning_beginner_media_title_5.
     */
    val mediaTitleResourceId: Int
        get() = when (index) {
            0 -> R.string.learning_beginner_media_title_0
            1 -> R.string.learning_beginner_media_title_1
            2 -> R.string.learning_beginner_media_title_2
            3 -> R.string.learning_beginner_media_title_3
            4 -> R.string.learning_beginner_media_title_4
            else -> R.string.learning_beginner_media_title_5
        }

    /**
     * The group's own fields are not used. The URL depends only on the speed's audioDirectory and
     * the item's j value, both handed to AppConfig.beginnerAudioUrl; with Slow, the directory
     * passed is "0.5".
     */
    fun audioUrl(item: BeginnerLessonItem, speed: BeginnerPlaybackSpeed): String {
        return AppConfig.beginnerAudioUrl(speed.audioDirectory, item.j)
    }

    companion object {
        const val checkinUuid = "b03cc868-2993-88ff-c4f0-d068cf3df274"
        /**
         * Built at compile time from checkinUuid by a string template, so changing the uuid also
         * changes the path.
         */
        const val checkinProductPath = "/checkin/detail?uuid=$checkinUuid"

        /**
         * Each entry's index equals its list position, so groupAt(n) returns the group whose index
         * is n for n in 0..5. Some items repeat a first value with different second and third
         * values, such as the two 谢谢 entries in group 5. Their ids still differ.
         */
        val all = listOf(
            BeginnerLessonGroup(
                index = 0,
                nameResource = R.string.learning_group_numbers,
                items = listOf(
                    BeginnerLessonItem("零", "零", "ling4"),
                    BeginnerLessonItem("一", "一", "jat1"),
                    BeginnerLessonItem("二", "二", "ji6"),
                    BeginnerLessonItem("三", "三", "saam1"),
                    BeginnerLessonItem("四", "四", "sei3"),
                    BeginnerLessonItem("五", "五", "ng5"),
                    BeginnerLessonItem("六", "六", "luk6"),
                    BeginnerLessonItem("七", "七", "cat1"),
                    BeginnerLessonItem("八", "八", "baat3"),
                    BeginnerLessonItem("九", "九", "gau2"),
                    BeginnerLessonItem("十", "十", "sap6"),
                )
            ),
            BeginnerLessonGroup(
                index = 1,
                nameResource = R.string.learning_group_address_one,
                items = listOf(
                    BeginnerLessonItem("你", "你", "nei5"),
                    BeginnerLessonItem("我", "我", "ngo5"),
                    BeginnerLessonItem("他/她", "佢", "keoi5"),
                    BeginnerLessonItem("你们", "你哋", "nei5 dei6"),
                    BeginnerLessonItem("我们", "我哋", "ngo5 dei6"),
                    BeginnerLessonItem("他们/她们", "佢哋", "keoi5 dei6"),
                    BeginnerLessonItem("妈妈", "媽媽", "maa4 maa1"),
                    BeginnerLessonItem("爸爸", "爸爸", "baa4 baa1"),
                    BeginnerLessonItem("爸爸", "老豆", "lou5 dau6"),
                    BeginnerLessonItem("姐姐", "家姐", "gaa1 ze1"),
                )
            ),
            BeginnerLessonGroup(
                index = 2,
                nameResource = R.string.learning_group_address_two,
                items = listOf(
                    BeginnerLessonItem("哥哥", "大佬", "daai6 lou2"),
                    BeginnerLessonItem("弟弟", "細佬", "sai3 lou2"),
                    BeginnerLessonItem("妹妹", "細妹", "sai3 mui2"),
                    BeginnerLessonItem("爷爷", "阿爺", "aa3 je4"),
                    BeginnerLessonItem("奶奶", "阿嫲", "aa3 maa4"),
                    BeginnerLessonItem("外公", "公公", "gung1 gung1"),
                    BeginnerLessonItem("外婆", "婆婆", "po4 po4"),
                    BeginnerLessonItem("丈母娘", "外母", "ngoi6 mou5"),
                    BeginnerLessonItem("老丈人", "外父佬", "ngoi6 fu2 lou2"),
                    BeginnerLessonItem("姑姑", "姑姐", "gu1 ze2"),
                    BeginnerLessonItem("叔叔", "叔仔", "suk1 zai2"),
                )
            ),
            BeginnerLessonGroup(
                index = 3,
                nameResource = R.string.learning_group_address_three,
                items = listOf(
                    BeginnerLessonItem("小姨子", "姨仔", "ji1 zai2"),
                    BeginnerLessonItem("小舅子", "舅父仔", "kau5 fu2 zai2"),
                    BeginnerLessonItem("大姨妈", "姨妈", "ji4 maa1"),
                    BeginnerLessonItem("大舅子", "大舅父", "daai6 kau5 fu2"),
                    BeginnerLessonItem("舅妈", "舅母", "kau5 mou5"),
                    BeginnerLessonItem("大伯", "大伯", "daai6 baak3"),
                    BeginnerLessonItem("大伯娘", "大姆", "daai6 mou5"),
                    BeginnerLessonItem("表哥", "表哥", "biu2 go1"),
                    BeginnerLessonItem("表姐", "表姐", "biu2 ze2"),
                    BeginnerLessonItem("表弟", "表弟", "biu2 dai6"),
                    BeginnerLessonItem("表妹", "表妹", "biu2 mui6"),
                )
            ),
            BeginnerLessonGroup(
                index = 4,
                nameResource = R.string.learning_group_greetings_one,
                items = listOf(
                    BeginnerLessonItem("你好", "你好", "nei5 hou2"),
                    BeginnerLessonItem("大家好", "大家好", "daai6 gaa1 hou2"),
                    BeginnerLessonItem("早上好", "早上好", "zou2 soeng6 hou2"),
                    BeginnerLessonItem("中午好", "中午好", "zung1 ng5 hou2"),
                    BeginnerLessonItem("下午好", "下午好", "haa6 ng5 hou2"),
                    BeginnerLessonItem("晚上好", "晚上好", "maan5 soeng6 hou2"),
                    BeginnerLessonItem("好久不见", "好耐冇見", "hou2 noi6 mou5 gin3"),
                    BeginnerLessonItem("晚安", "早唞", "zou2 tau2"),
                    BeginnerLessonItem("再见", "拜拜", "baai1 baai3"),
                )
            ),
            BeginnerLessonGroup(
                index = 5,
                nameResource = R.string.learning_group_greetings_two,
                items = listOf(
                    BeginnerLessonItem("谢谢", "多谢晒", "do1 ze6 saai3"),
                    BeginnerLessonItem("谢谢", "唔该", "m4 goi1"),
                    BeginnerLessonItem("对不起", "对唔住", "deoi3 m4 zyu6"),
                    BeginnerLessonItem("不好意思", "唔好意思", "m4 hou2 ji3 si1"),
                    BeginnerLessonItem("吃饭了吗", "食咗飯未", "sik6 zo2 faan6 mei6"),
                    BeginnerLessonItem("吃饭", "食飯", "sik6 faan6"),
                    BeginnerLessonItem("什么事", "咩事", "me1 si6"),
                    BeginnerLessonItem("什么啊", "咩啊", "me1 aa3"),
                    BeginnerLessonItem("睡觉", "訓覺", "fan3 gaau3"),
                    BeginnerLessonItem("为什么", "点解", "dim2 gaai2"),
                )
            )
        )

        /**
         * Returns the index unchanged when it lies in all.indices, which is 0..5 here, and 0
         * otherwise. For example, normalizeIndex(3) is 3, while normalizeIndex(6) and
         * normalizeIndex(-1) are both 0.
         */
        fun normalizeIndex(index: Int): Int {
            return index.takeIf { it in all.indices } ?: 0
        }

        /**
         * Because the index is normalized first, this does not throw for an out-of-range index; an
         * invalid value yields the first group.
         */
        fun groupAt(index: Int): BeginnerLessonGroup {
            return all[normalizeIndex(index)]
        }
    }
}
