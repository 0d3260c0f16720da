/*
 * Plays course audio clips one after another for a UI element identified by a key. Each public
 * play call turns its inputs into URLs and passes them to playUrls, which stops current playback,
 * fills the queue and starts the first clip. The player's end callback then pulls the next clip
 * until the queue runs out. onPlayingChanged reports the active key, and null once playback stops,
 * so the UI can mark the element that is sounding.
 */
package top.solriza.yyp.features.zicourse

import android.content.Context
import java.util.Locale
import top.solriza.yyp.R
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.AppMediaPlaybackSource
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.ruby.RubyTokenData

class ZiCoursePlaybackController(
    context: Context,
    private val onPlayingChanged: (String?) -> Unit,
    private val onError: (String) -> Unit
) {
    /**
     * Built on the application context; a playback error clears the queue and the playing key
     * before onError is called.
     */
    private val player = RemoteSpeechAudioPlayer(
        context = context.applicationContext,
        onPlaybackEnded = ::playNext,
        onPlaybackError = { message ->
            stop()
            onError(message)
        }
    )
    private val settingsStore = ZiCourseSettingsStore(context)
    private val queue = ArrayDeque<ZiCoursePlaybackQueueItem>()
    /**
     * Incremented on each accepted playUrls call, so media IDs from successive sequences differ.
     */
    private var playbackGeneration = 0
    private var playingKey: String? = null

    fun playCharacter(key: String, pinyin: String) {
        playUrls(key, listOf(AppConfig.ziCourseCharacterAudioUrl(pinyin)), AppStrings.get(R.string.learning_zi_course_learning_screen_d76910af))
    }

    fun playInitial(key: String, initial: String) {
        playUrls(key, listOf(AppConfig.ziCourseInitialAudioUrl(initial)), AppStrings.get(R.string.learning_zi_course_learning_screen_4b598891))
    }

    fun playFinal(key: String, finalPart: String) {
        playUrls(key, listOf(AppConfig.ziCourseFinalAudioUrl(finalPart)), AppStrings.get(R.string.learning_zi_course_learning_screen_84a76b3c))
    }

    fun playTones(key: String, pinyin: String) {
        playUrls(key, listOf(AppConfig.ziCourseAllTonesAudioUrl(pinyin)), AppStrings.get(R.string.learning_zi_course_learning_screen_650259f0))
    }

    /**
     * Queues the initial, then the final, then the whole syllable, skipping blank parts;
     * background metadata is attached only when more than one clip results.
     */
    fun playSpelling(key: String, pronunciation: ZiCoursePronunciation) {
        val urls = buildList {
            if (pronunciation.initials.isNotBlank()) add(AppConfig.ziCourseInitialAudioUrl(pronunciation.initials))
            if (pronunciation.finals.isNotBlank()) add(AppConfig.ziCourseFinalAudioUrl(pronunciation.finals))
            if (pronunciation.pinyin.isNotBlank()) add(AppConfig.ziCourseCharacterAudioUrl(pronunciation.pinyin))
        }
        playUrls(
            key = key,
            urls = urls,
            emptyMessage = AppStrings.get(R.string.learning_zi_course_learning_screen_187e1299),
            subtitle = pronunciation.pinyin,
            titleResourceId = R.string.learning_zi_course_playback_controller_1adb3e32,
            usesBackground = urls.size > 1
        )
    }

    fun playAnnotatedWord(key: String, word: ZiCourseAnnotatedWord) {
        // Only tokens made of letters and one tone digit from 1 to 9 become URLs; for example
        // "Nei5" lowercases to "nei5" and is kept, while a token with punctuation is dropped. The
        // voice folder is read from settings on every call.
        val urls = RubyTokenData.splitPronunciationTokens(word.jyutping)
            .map { it.lowercase(Locale.ROOT) }
            .filter { it.matches(PlayablePinyinRegex) }
            .map { AppConfig.wordAudioUrl(it, settingsStore.loadVoiceFolder()) }
        playUrls(
            key = key,
            urls = urls,
            emptyMessage = if (word.text.isBlank()) {
                AppStrings.get(R.string.learning_zi_course_playback_controller_a5bef6ae)
            } else {
                AppStrings.get(R.string.learning_zi_course_playback_controller_dd245c83, word.text)
            },
            title = word.text,
            titleResourceId = if (word.text.isBlank()) R.string.learning_zi_course_playback_controller_ab0bd806 else 0,
            subtitleResourceId = R.string.learning_zi_course_playback_controller_c8ee41e9,
            usesBackground = urls.size > 1
        )
    }

    fun playExamOption(pinyin: String) {
        playUrls("exam:$pinyin", listOf(AppConfig.ziCourseCharacterAudioUrl(pinyin)), AppStrings.get(R.string.learning_zi_course_learning_screen_d665b5b6))
    }

    fun stop() {
        queue.clear()
        player.stop()
        // Reports null only when something was playing, so repeated stops do not fire the callback
        // again.
        if (playingKey != null) {
            playingKey = null
            onPlayingChanged(null)
        }
    }

    /**
     * Unlike stop, release does not notify onPlayingChanged.
     */
    fun release() {
        queue.clear()
        playingKey = null
        player.release()
    }

    private fun playUrls(
        key: String,
        urls: List<String>,
        emptyMessage: String,
        title: String = "",
        subtitle: String = "",
        titleResourceId: Int = 0,
        subtitleResourceId: Int = 0,
        usesBackground: Boolean = false
    ) {
        val validUrls = urls.map(String::trim).filter(String::isNotEmpty)
        // With no usable URL, any current playback keeps running and only the error is reported.
        if (validUrls.isEmpty()) {
            onError(emptyMessage)
            return
        }
        // Runs stop first, so the listener sees null for the old key and then the new key.
        stop()
        playbackGeneration += 1
        queue.addAll(
            validUrls.mapIndexed { index, url ->
                ZiCoursePlaybackQueueItem(
                    url = url,
                    source = if (!usesBackground) null else AppMediaPlaybackSource(
                        mediaId = "zicourse-$playbackGeneration-$index-${key.hashCode()}",
                        url = url,
                        title = title,
                        subtitle = subtitle,
                        titleResourceId = when {
                            // An explicit resource wins; otherwise a blank title falls back to the
                            // default title resource, and a given title uses no resource.
                            titleResourceId != 0 -> titleResourceId
                            title.isBlank() -> R.string.learning_zi_course_playback_controller_c8ee41e9
                            else -> 0
                        },
                        subtitleResourceId = subtitleResourceId
                    )
                )
            }
        )
        playingKey = key
        onPlayingChanged(key)
        playNext()
    }

    private fun playNext() {
        val next = queue.removeFirstOrNull()
        // An empty queue means the sequence has finished, so the key is cleared.
        if (next == null) {
            stop()
            return
        }
        // Source items go to the player with their background metadata, and plain items go by URL;
        // if the player fails to start a clip, the rest of the queue is dropped.
        val isStarted = if (next.source == null) player.play(next.url) else player.play(next.source)
        if (!isStarted) stop()
    }

    private companion object {
        val PlayablePinyinRegex = Regex("^[a-z]+[1-9]$")
    }
}
