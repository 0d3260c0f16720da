package top.solriza.yyp.features.profile

/**
 * 更新日志条目模型。
 */
data class ProfileUpdateLogItem(
    val version: String,
    val date: String,
    val description: String,
)
