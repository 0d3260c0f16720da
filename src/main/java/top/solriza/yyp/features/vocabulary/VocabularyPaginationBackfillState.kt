/*
 * Tracks how far a paged vocabulary list has drifted from the server's page boundaries. A positive
 * balance counts removed items whose places later items must backfill, and a negative balance
 * counts items pushed forward that will come back as duplicates. Each method returns a new state,
 * and a missing next page resets it to zero.
 */
package top.solriza.yyp.features.vocabulary

import kotlin.ranges.coerceAtLeast

internal data class VocabularyPaginationBackfillState(
    private val itemBalance: Int = 0,
) {
    val pendingRemovalCount: Int
        get() = itemBalance.coerceAtLeast(0)

    val needsBackfill: Boolean
        get() = pendingRemovalCount > 0

    fun recordItemCountChange(
        change: Int,
        hasNext: Boolean,
    ): VocabularyPaginationBackfillState =
        if (hasNext) {
            // A removal (negative change) raises the balance. With no next page, nothing can shift
            // in, so the state resets instead.
            copy(itemBalance = itemBalance - change)
        } else {
            reset()
        }

    fun reconcileAfterNewestPageMerge(
        previousItemCount: Int,
        mergedItemCount: Int,
        lastLoadedPage: Int,
        previousHasNext: Boolean,
        pageSize: Int,
    ): Pair<VocabularyPaginationBackfillState, VocabularyPaginationPosition> {
        if (pageSize <= 0) {
            return reset() to VocabularyPaginationPosition(
                page = lastLoadedPage.coerceAtLeast(1),
                hasNext = false,
            )
        }

        val currentItemCount = mergedItemCount.coerceAtLeast(0)
        if (!previousHasNext) {
            // Ceiling division: 45 items at page size 20 give page 3.
            val page = ((currentItemCount + pageSize - 1) / pageSize).coerceAtLeast(1)
            return reset() to VocabularyPaginationPosition(page = page, hasNext = false)
        }

        val previousPage = lastLoadedPage.coerceAtLeast(1)
        val page = maxOf(previousPage, currentItemCount / pageSize)
        val insertedItemCount = (currentItemCount - previousItemCount.coerceAtLeast(0)).coerceAtLeast(0)
        // Inserted items push as many older items onto later pages, which lowers the balance. Each
        // page the position advances adds pageSize back. For example, 40 items on page 2, page
        // size 20, merged to 65 give page 3 and a balance of 0 - 25 + 20 = -5.
        val nextItemBalance = itemBalance - insertedItemCount + (page - previousPage) * pageSize
        return copy(itemBalance = nextItemBalance) to VocabularyPaginationPosition(page = page, hasNext = true)
    }

    fun requestPage(
        lastLoadedPage: Int,
        pageSize: Int,
    ): Int? {
        if (pendingRemovalCount <= 0 || pageSize <= 0) return null
        // Steps back one page per full page of pending removals. With 25 pending at size 20, it
        // reloads the page before the last loaded one.
        val pagesBack = (pendingRemovalCount - 1) / pageSize
        return (lastLoadedPage - pagesBack).coerceAtLeast(1)
    }

    fun recordBackfill(
        uniqueItemCount: Int,
        hasNext: Boolean,
    ): VocabularyPaginationBackfillState =
        if (hasNext) {
            copy(itemBalance = (itemBalance - uniqueItemCount.coerceAtLeast(0)).coerceAtLeast(0))
        } else {
            reset()
        }

    fun recordNextPage(
        uniqueItemCount: Int,
        pageSize: Int,
        hasNext: Boolean,
    ): VocabularyPaginationBackfillState =
        when {
            !hasNext -> reset()
            itemBalance >= 0 -> this
            else -> {
                // Duplicates in a next page pay off a surplus. A balance of -5, page size 20 and
                // 15 unique items give 0, and the result never rises above 0.
                val deficit = (pageSize.coerceAtLeast(0) - uniqueItemCount.coerceAtLeast(0))
                copy(itemBalance = minOf(0, itemBalance + deficit))
            }
        }

    fun reset(): VocabularyPaginationBackfillState = VocabularyPaginationBackfillState()
}
