/*
 * Holds the profile home screen's state, defaulting to the default entry configuration, empty
 * rights, nothing loading and an empty favorites summary.
 */
package top.solriza.yyp.features.profile

data class ProfileHomeUiState(
    val entryConfiguration: ProfileEntryConfiguration = ProfileEntryConfiguration.Default,
    val userRight: ProfileUserRightInfo = ProfileUserRightInfo.empty,
    val loadingProfile: Boolean = false,
    val audioFavoriteSummary: String = "",
    val loadingAudioFavoriteSummary: Boolean = false,
)
