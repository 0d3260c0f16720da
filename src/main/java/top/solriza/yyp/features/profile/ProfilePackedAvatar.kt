/*
 * Carries avatar data as a string together with a file extension that defaults to jpg.
 */
package top.solriza.yyp.features.profile

data class ProfilePackedAvatar(
    val base64Buffer: String,
    val extName: String = "jpg",
)
