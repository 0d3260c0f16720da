/*
 * Holds the upload policy values read from a JSON response and turns them into the ordered form
 * fields for a multipart POST to the storage host. fromJson fills every field through
 * optFlexibleString; callers can check isValid before building fields for a given object key.
 */
package top.solriza.yyp.features.checkin

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleString

internal data class CheckinOssPostPolicy(
    val host: String,
    val dir: String,
    val policy: String,
    val accessKeyId: String,
    val signature: String,
    val securityToken: String
) {
    /**
     * securityToken is not checked, so a policy without a token still counts as valid; dir is
     * required although formFields never sends it.
     */
    val isValid: Boolean
        get() = host.isNotBlank() &&
            dir.isNotBlank() &&
            policy.isNotBlank() &&
            accessKeyId.isNotBlank() &&
            signature.isNotBlank()

    /**
     * The key is sent exactly as given; nothing here joins it with dir, so the caller supplies the
     * full object key.
     */
    fun formFields(key: String): List<Pair<String, String>> =
        buildList {
            add("key" to key)
            add("policy" to policy)
            add("OSSAccessKeyId" to accessKeyId)
            add("signature" to signature)
            add("success_action_status" to "200")
            // The token field is added only when present, so a blank token adds no empty field.
            if (securityToken.isNotBlank()) {
                add("x-oss-security-token" to securityToken)
            }
        }

    companion object {
        fun fromJson(json: JSONObject): CheckinOssPostPolicy =
            CheckinOssPostPolicy(
                host = json.optFlexibleString("host"),
                dir = json.optFlexibleString("dir"),
                policy = json.optFlexibleString("policy"),
                accessKeyId = json.optFlexibleString("OSSAccessKeyId"),
                signature = json.optFlexibleString("signature"),
                securityToken = json.optFlexibleString("x-oss-security-token")
            )
    }
}
