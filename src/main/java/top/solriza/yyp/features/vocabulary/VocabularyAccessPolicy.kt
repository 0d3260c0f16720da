/*
 * Carries one VIP flag, parsed by fromJson with optFlexibleBoolean so loosely typed JSON values
 * still map to a Boolean.
 */
package top.solriza.yyp.features.vocabulary

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean

data class VocabularyAccessPolicy(
    val isVip: Boolean,
) {
    companion object {
        internal fun fromJson(json: JSONObject): VocabularyAccessPolicy = VocabularyAccessPolicy(
            isVip = json.optFlexibleBoolean("isVip"),
        )
    }
}
