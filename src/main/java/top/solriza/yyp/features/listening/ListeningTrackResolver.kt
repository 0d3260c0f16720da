/*
 * Turns a playlist item into a playable track by fetching details, with the caller's session, from
 * the service that matches the item's target uid. Each path first rejects members-only content
 * with MembershipRequired and then rejects a blank trimmed source with Unavailable. It then builds
 * a ListeningResolvedTrack, and each content type mixes fetched details and item fields in its own
 * way. An unknown uid also fails as Unavailable, so callers get every failure as a
 * ListeningTrackResolutionException or as whatever the services throw.
 */
package top.solriza.yyp.features.listening

import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.features.audio.AudioContentService
import top.solriza.yyp.features.audio.AudioSubtitleParagraph
import top.solriza.yyp.features.audio.AudioSubtitleSegment
import top.solriza.yyp.features.audio.AudioSubtitleWord
import top.solriza.yyp.features.checkin.CheckinService
import top.solriza.yyp.features.video.VideoEpisodeService

/**
 * Each service defaults to a new instance unless one is passed in.
 */
class ListeningTrackResolver(
    private val audioContentService: AudioContentService = AudioContentService(),
    private val checkinService: CheckinService = CheckinService(),
    private val videoEpisodeService: VideoEpisodeService = VideoEpisodeService()
) {
    /**
     * Dispatches on an exact match of the target uid string; the item's track variant is read only
     * on the checkin path.
     */
    suspend fun resolve(item: ListeningPlaylistItem, session: AuthSession): ListeningResolvedTrack {
        return when (item.targetUid) {
            ListeningTarget.AudioContentUid -> resolveAudio(item, session)
            ListeningTarget.CheckinUid -> resolveCheckin(item, session)
            ListeningTarget.VideoEpisodeUid -> resolveVideo(item, session)
            else -> throw ListeningTrackResolutionException.Unavailable(AppStrings.get(R.string.media_1d31c176ad6a))
        }
    }

    private suspend fun resolveAudio(
        item: ListeningPlaylistItem,
        session: AuthSession
    ): ListeningResolvedTrack {
        val detail = audioContentService.fetchDetail(session, item.targetUuid)
        // The membership check comes before the source check, so members-only audio fails with the
        // item's title even when a source is present.
        if (detail.needVip) {
            throw ListeningTrackResolutionException.MembershipRequired(item.title)
        }
        // Trimmed so a whitespace-only source counts as missing; the trimmed value is the one
        // stored as the playable source.
        val source = detail.audioSource.trim()
        if (source.isBlank()) {
            throw ListeningTrackResolutionException.Unavailable(AppStrings.get(R.string.media_48f3a4602b84))
        }
        // Fetched title, category label and cover take priority, and the item's values fill in
        // only when the fetched ones are blank; the duration is widened to Long.
        return ListeningResolvedTrack(
            item.uuid,
            detail.title.ifBlank { item.title },
            detail.categoryLabel.ifBlank { item.sourceLabel },
            source,
            detail.coverUrl.ifBlank { item.coverUrl },
            detail.durationMilliseconds.toLong(),
            detail.article
        )
    }

    private suspend fun resolveVideo(
        item: ListeningPlaylistItem,
        session: AuthSession
    ): ListeningResolvedTrack {
        val detail = videoEpisodeService.fetchDetail(session, item.targetUuid)
        if (detail.needVip) {
            throw ListeningTrackResolutionException.MembershipRequired(item.title)
        }
        // Same trimming rule as the audio path: a source of only spaces fails as Unavailable.
        val source = detail.audioSource.trim()
        if (source.isBlank()) {
            throw ListeningTrackResolutionException.Unavailable(AppStrings.get(R.string.media_2be6a64b4657))
        }
        // Unlike audio, the title always comes from the fetched detail and the source label always
        // from the item; the video subtitle tree is copied field by field into the audio
        // paragraph, segment and word types, so every path yields the same subtitle model.
        return ListeningResolvedTrack(
            item.uuid,
            detail.displayTitle,
            item.sourceLabel,
            source,
            detail.coverUrl.ifBlank { item.coverUrl },
            detail.durationMilliseconds.toLong(),
            detail.article.map { paragraph ->
                AudioSubtitleParagraph(
                    id = paragraph.id,
                    lineType = paragraph.lineType,
                    metaType = paragraph.metaType,
                    translation = paragraph.translation,
                    startMilliseconds = paragraph.startMilliseconds,
                    endMilliseconds = paragraph.endMilliseconds,
                    segments = paragraph.segments.map { segment ->
                        AudioSubtitleSegment(
                            id = segment.id,
                            text = segment.text,
                            translation = segment.translation,
                            words = segment.words.map { word ->
                                AudioSubtitleWord(
                                    id = word.id,
                                    text = word.text,
                                    pinyin = word.pinyin,
                                    translation = word.translation,
                                    leadingPunctuation = word.leadingPunctuation,
                                    trailingPunctuation = word.trailingPunctuation
                                )
                            }
                        )
                    }
                )
            },
            // Fallback label resource, used only when the item has no source label
            subtitleResourceId = if (item.sourceLabel.isBlank()) R.string.media_2b2cf47a4513 else 0
        )
    }

    private suspend fun resolveCheckin(
        item: ListeningPlaylistItem,
        session: AuthSession
    ): ListeningResolvedTrack {
        // The item's uuid, not its variant, selects the checkin; the variant only chooses which
        // recording to play below.
        val detail = checkinService.fetchDetail(session, item.targetUuid)
        if (detail.needVip) {
            throw ListeningTrackResolutionException.MembershipRequired(item.title)
        }
        // Slow plays the slow recording, and any other variant, including Default, plays the
        // normal sound.
        val source = when (item.trackVariant) {
            ListeningTrackVariant.Slow -> detail.slowSound
            else -> detail.sound
        }.trim()
        if (source.isBlank()) {
            throw ListeningTrackResolutionException.Unavailable(AppStrings.get(R.string.media_71f327155d02))
        }
        // For checkins the item's own title, cover and duration are used, with the fetched title
        // only when the item title is blank. The source label is empty, the overall translation is
        // added, and the last argument picks a label resource by variant.
        return ListeningResolvedTrack(
            item.uuid,
            item.title.ifBlank { detail.displayTitle },
            "",
            source,
            item.coverUrl,
            item.durationMilliseconds.toLong(),
            detail.article,
            detail.overallTranslation,
            if (item.trackVariant == ListeningTrackVariant.Slow) {
                R.string.media_9bb88d71eaa3
            } else {
                R.string.media_be5e9f2585ac
            }
        )
    }
}
