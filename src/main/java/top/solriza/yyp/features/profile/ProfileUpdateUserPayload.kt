/*
 * Builds the JSON body for a nickname update, with an optional avatar.
 */
package top.solriza.yyp.features.profile

import org.json.JSONObject

data class ProfileUpdateUserPayload(
    val nickname: String,
    val avatarBase64: String = "",
    val avatarExtName: String = "jpg"
) {
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("nickname", nickname)
            // A blank avatarBase64 leaves out both avatar keys, so ProfileUpdateUserPayload("a")
            // yields {"nickname":"a"}.
            if (avatarBase64.isNotBlank()) {
                put("base64Buffer", avatarBase64)
                put("extName", avatarExtName)
            }
        }
    }
}
