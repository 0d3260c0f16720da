/*
 * Builds a course item from loosely typed JSON fields and picks the text for its action button.
 * The button text depends on learningStatus and the lock flag. fromJson reads each field with the
 * flexible helpers. getActionLabel then checks isLearning and isCompleted before it falls back to
 * the lock flag.
 */
package top.solriza.yyp.features.zicourse

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

/**
 * 字与音课程实体类
 * 对应后端接口返回的字与音课程数据
 */
data class ZiCourseItem(
    val uuid: String,
    val name: String,
    val desc: String,
    val lock: Boolean,
    val learningStatus: Int // 10=在学习 20=学习完成
) {
    companion object {
        /**
         * 从 JSONObject 解析字课程，uuid 为空时回退到 id
         */
        fun fromJson(json: JSONObject): ZiCourseItem {
            // A blank uuid falls back to the id field, so a record with neither field ends up with
            // a blank uuid.
            val uuid = json.optFlexibleString("uuid")
            return ZiCourseItem(
                uuid = uuid.ifBlank { json.optFlexibleString("id") },
                name = json.optFlexibleString("name"),
                desc = json.optFlexibleString("desc"),
                lock = json.optFlexibleBoolean("lock"),
                learningStatus = json.optFlexibleInt("learningStatus")
            )
        }
    }

    /**
     * 按钮显示文本
     */
    fun getActionLabel(): String {
        return when {
            // Statuses 10 and 20 are checked before the lock flag, so a locked course with status
            // 10 still shows the learning label.
            learningStatus > 0 && isLearning() -> AppStrings.get(R.string.learning_zi_course_detail_screen_706406fb)
            learningStatus > 0 && isCompleted() -> AppStrings.get(R.string.learning_zi_course_detail_screen_e99b48a2)
            // This branch is reached only when the status is neither 10 nor 20, for example 0 for
            // a course that hasn't been started.
            lock -> AppStrings.get(R.string.learning_zi_course_models_b25a509d)
            else -> AppStrings.get(R.string.learning_zi_course_models_77206140)
        }
    }

    /**
     * 是否正在学习中
     */
    fun isLearning(): Boolean = learningStatus == 10

    /**
     * 是否已完成学习
     */
    fun isCompleted(): Boolean = learningStatus == 20
}
