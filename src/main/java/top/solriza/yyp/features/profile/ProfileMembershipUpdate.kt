/*
 * Describes one membership change: a sequence number, the user's openid and rights.
 */
package top.solriza.yyp.features.profile

data class ProfileMembershipUpdate(
    val serial: Long = 0L,
    val openid: String = "",
    val userRight: ProfileUserRightInfo = ProfileUserRightInfo.empty,
)
