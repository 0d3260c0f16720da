package top.solriza.yyp.features.song

/**
 * A dialog the song detail screen shows over its content: a plain message, or a prompt whose
 * button leads to the login or to the membership page.
 */
sealed class SongDetailNotice {
    data class Message(val title: String, val message: String) : SongDetailNotice()

    data class LoginRequired(val message: String) : SongDetailNotice()

    data class VipRequired(val message: String) : SongDetailNotice()
}
