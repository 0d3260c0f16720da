/*
 * Immutable value holding a notice's title, message and membership flag.
 */
package top.solriza.yyp.features.profile

/**
 * Callers may omit opensMembership, which then defaults to false.
 */
internal data class ProfileFavoriteNotice(
    val title: String,
    val message: String,
    val opensMembership: Boolean = false
)
