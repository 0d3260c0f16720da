/*
 * Lists the voice choices. Each one pairs a stored preference value with label and description
 * resources and an audio folder name.
 */
package top.solriza.yyp.features.profile

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

enum class ProfileVoiceScheme(
    val storageValue: String,
    private val labelResource: Int,
    private val descriptionResource: Int,
    val audioFolder: String
) {
    Female("female", R.string.shell_0df730279650, R.string.shell_b51ca86b538b, "neoi"),
    Male("male", R.string.shell_3c689400b438, R.string.shell_542e3618a287, "jyutnet");

    val label: String
        get() = AppStrings.get(labelResource)

    val description: String
        get() = AppStrings.get(descriptionResource)

    companion object {
        const val StorageKey = "voice_scheme"

        // Trims and lower-cases the input before matching. So " Male " maps to Male, and unknown
        // or blank input falls back to Female.
        fun fromStorageValue(value: String): ProfileVoiceScheme {
            return entries.firstOrNull { it.storageValue == value.trim().lowercase() } ?: Female
        }
    }
}
