/*
 * Models one user's check-in recording as read from JSON through the optFlexible readers, along
 * with values derived for display. fromJson first decides whether the entry belongs to the current
 * user. It then passes that flag, together with the approved and pending nickname and avatar, to
 * checkinSubmissionProfileField. Counts and durations are kept non-negative both when parsing and
 * when a like is updated.
 */
package top.solriza.yyp.features.checkin

import org.json.JSONObject

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class CheckinUserSubmission(
    val uuid: String,
    val openid: String,
    val nickname: String,
    val avatar: String,
    val sound: String,
    val displayTime: String,
    val likeCount: Int,
    val checkinDays: Int,
    val durationMilliseconds: Int,
    val isGood: Boolean,
    val hasLiked: Boolean,
    val isCurrentUser: Boolean,
    val isVip: Boolean
) {
    /**
     * A blank nickname shows a localized placeholder instead.
     */
    val displayName: String
        get() = nickname.ifBlank { AppStrings.get(R.string.media_35563060dc88) }

    val avatarUrl: String
        get() = normalizeCheckinSubmissionAvatarUrl(avatar)

    /**
     * Only non-blank parts are joined, and the day count appears only when it is above zero. An
     * empty displayTime with 3 days therefore yields just the days text, with no separator.
     */
    val metaText: String
        get() = listOf(
            displayTime,
            if (checkinDays > 0) AppStrings.get(R.string.media_4e847f3beb91, checkinDays) else ""
        )
            .filter { it.isNotBlank() }
            .joinToString(" · ")

    /**
     * Negative values count as 0, and 2500 ms gives 2.5.
     */
    val durationSeconds: Double
        get() = durationMilliseconds.coerceAtLeast(0) / 1000.0

    /**
     * Returns a new copy rather than changing this one, and a negative count is stored as 0.
     */
    fun updatingLike(hasLiked: Boolean, likeCount: Int): CheckinUserSubmission =
        copy(hasLiked = hasLiked, likeCount = likeCount.coerceAtLeast(0))

    companion object {
        fun fromJson(json: JSONObject): CheckinUserSubmission {
            // Any one of the three flags, including "checkined", marks the submission as the
            // current user's.
            val checkined = json.optFlexibleBoolean("checkined")
            val currentUser = checkined ||
                    json.optFlexibleBoolean("isCurrentUser") ||
                    json.optFlexibleBoolean("is_current_user")
            return CheckinUserSubmission(
                uuid = json.optFlexibleString("uuid"),
                openid = json.optFlexibleString("openid"),
                nickname = checkinSubmissionProfileField(
                    approvedValue = json.optFlexibleString("nickname"),
                    pendingValue = json.optFlexibleString("newNickname").ifBlank {
                        // The pending nickname uses the camelCase key when it is non-blank,
                        // otherwise the snake_case key.
                        json.optFlexibleString("new_nickname")
                    },
                    isCurrentUser = currentUser
                ),
                avatar = checkinSubmissionProfileField(
                    approvedValue = json.optFlexibleString("avatar"),
                    pendingValue = json.optFlexibleString("newAvatar").ifBlank {
                        // The pending avatar keys are tried in order, and the first non-blank one
                        // wins.
                        json.optFlexibleString("nweAvatar")
                    }.ifBlank {
                        json.optFlexibleString("new_avatar")
                    },
                    isCurrentUser = currentUser
                ),
                sound = json.optFlexibleString("sound"),
                displayTime = json.optFlexibleString("displayTime"),
                likeCount = json.optFlexibleInt("like").coerceAtLeast(0),
                checkinDays = json.optFlexibleInt("checkinNum").coerceAtLeast(0),
                durationMilliseconds = json.optFlexibleInt("duration").coerceAtLeast(0),
                isGood = json.optFlexibleBoolean("isGood"),
                hasLiked = json.optFlexibleBoolean("hasLiked"),
                isCurrentUser = currentUser,
                isVip = json.optFlexibleBoolean("isVip")
            )
        }
    }
}
