package top.solriza.yyp.features.song

/** 功能：定义点歌反馈跨类型共享数据。 */
/** 协作链：由同包点歌反馈页面读取或返回，并在 UI 层使用。 */
enum class SongFeedbackSubmitStatus {
    /**
     * Either status comes with a uuid in SongFeedbackSubmitResult.
     */
    Created,
    Duplicated
}
