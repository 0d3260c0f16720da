package top.solriza.yyp.features.audio

import androidx.compose.runtime.Composable
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle

/** 单首古诗播放页：直接展示单篇详情信息并支持在线播放。 */
@Composable
fun PoetryContentDetailScreen(
    session: AuthSession?,
    uuid: String,
    accessToken: String,
    rubyDisplayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    readingSizeSettings: RubyReadingSizeSettings = RubyReadingSizeSettings.default,
    onBack: () -> Unit,
    onRequireVip: () -> Unit,
    onRequireLogin: () -> Unit,
) {
    // Every argument is forwarded unchanged, and only the fixed Poetry presentation style sets
    // this screen apart, so layout or playback changes belong in the shared
    // AudioContentDetailScreen rather than here.
    AudioContentDetailScreen(
        session = session,
        uuid = uuid,
        accessToken = accessToken,
        onBack = onBack,
        onRequireVip = onRequireVip,
        onRequireLogin = onRequireLogin,
        rubyDisplayStyle = rubyDisplayStyle,
        pinyinScheme = pinyinScheme,
        readingSizeSettings = readingSizeSettings,
        style = AudioContentDetailPresentationStyle.Poetry,
    )
}
