/*
 * Captures a submission's like state before a toggle, so the toggle can be shown optimistically in
 * a submission list and undone if it fails. fromSubmission records the prior flag and count.
 * applyingOptimistically flips the flag and moves the count by one, and rollingBack restores the
 * recorded values. Both go through update, which replaces only the item whose uuid matches.
 */
package top.solriza.yyp.features.checkin

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

data class CheckinLikeMutation(
    val submissionUuid: String,
    val toOpenid: String,
    val previousLiked: Boolean,
    val previousLikeCount: Int
) {
    /**
     * A mutation adds a like exactly when the item was not liked beforehand, and failureTitle
     * picks its message from this.
     */
    fun isAdding(): Boolean = !previousLiked

    val failureTitle: String
        get() {
            return AppStrings.get(
                if (isAdding()) R.string.media_b11cc4945e51
                else R.string.media_d242067a8674
            )
        }

    fun applyingOptimistically(items: List<CheckinUserSubmission>): List<CheckinUserSubmission> {
        return update(
            items = items,
            hasLiked = !previousLiked,
            likeCount = previousLikeCount + if (previousLiked) -1 else 1
        )
    }

    fun rollingBack(items: List<CheckinUserSubmission>): List<CheckinUserSubmission> {
        return update(items = items, hasLiked = previousLiked, likeCount = previousLikeCount)
    }

    private fun update(
        items: List<CheckinUserSubmission>,
        hasLiked: Boolean,
        likeCount: Int
    ): List<CheckinUserSubmission> {
        // Items are matched by uuid, non-matching items are returned unchanged, and list order is
        // kept.
        return items.map { item ->
            if (item.uuid == submissionUuid) {
                item.updatingLike(hasLiked = hasLiked, likeCount = likeCount)
            } else {
                item
            }
        }
    }

    companion object {
        fun fromSubmission(submission: CheckinUserSubmission): CheckinLikeMutation {
            return CheckinLikeMutation(
                submissionUuid = submission.uuid,
                toOpenid = submission.openid,
                previousLiked = submission.hasLiked,
                previousLikeCount = submission.likeCount
            )
        }
    }
}
