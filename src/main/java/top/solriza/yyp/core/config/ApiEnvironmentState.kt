/*
 * A snapshot of the chosen preset and its candidate base URLs. Any preset other than BuildDefault
 * counts as overridden.
 */
package top.solriza.yyp.core.config

data class ApiEnvironmentState(
    val preset: ApiEnvironmentPreset,
    val currentBaseUrl: String,
    val buildDefaultBaseUrl: String,
    val productionBaseUrl: String,
    val localBaseUrl: String
) {
    val isOverridden: Boolean
        get() = preset != ApiEnvironmentPreset.BuildDefault
}
