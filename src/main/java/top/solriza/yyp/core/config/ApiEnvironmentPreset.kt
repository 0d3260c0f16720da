/*
 * Lists the API environments, each with a string key and a localized title and subtitle. The text
 * is looked up through AppStrings on every read rather than stored in the constant.
 */
package top.solriza.yyp.core.config

import androidx.annotation.StringRes
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

enum class ApiEnvironmentPreset(
    val key: String,
    @StringRes private val titleResource: Int,
    @StringRes private val subtitleResource: Int
) {
    BuildDefault(
        key = "build_default",
        titleResource = R.string.shell_9706949c562d,
        subtitleResource = R.string.shell_2eca7a483e16
    ),
    Production(
        key = "production",
        titleResource = R.string.shell_62638884bf12,
        subtitleResource = R.string.shell_0331607f0965
    ),
    Local(
        key = "local",
        titleResource = R.string.shell_94affe6d041d,
        subtitleResource = R.string.shell_ae8a0c182bc4
    ),
    ;

    /**
     * Not cached, so each access returns whatever AppStrings yields for the resource at that
     * moment.
     */
    val title: String
        get() = AppStrings.get(titleResource)

    val subtitle: String
        get() = AppStrings.get(subtitleResource)
}
