/*
 * Parses a favorite content category from JSON, lowercasing the slug with Locale.ROOT. isValid is
 * true only when both name and slug are non-blank.
 */
package top.solriza.yyp.features.profile

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleString
import java.util.Locale

data class ProfileFavoriteContentCategory(
    val name: String,
    val slug: String
) {
    val isValid: Boolean
        get() = name.isNotBlank() && slug.isNotBlank()

    companion object {
        fun fromJson(json: JSONObject): ProfileFavoriteContentCategory {
            return ProfileFavoriteContentCategory(
                name = json.optFlexibleString("name"),
                slug = json.optFlexibleString("slug").lowercase(Locale.ROOT)
            )
        }
    }
}
