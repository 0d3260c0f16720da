package top.solriza.yyp.features.zicourse

/**
 * 字与音学习页面的返回参数
 */
data class ZiCourseLearningReturnState(
    val courseID: String,
    val lastLearnedIndex: Int,
    val learningStatus: Int
)
